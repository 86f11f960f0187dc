// Stand-in for Minecraft 1.21.1: registry lookups handed to (de)serialisers; the stand-in's registries are global.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
