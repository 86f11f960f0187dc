// Stand-in for NeoForge 21.1: posted on each mod bus once per registry, in registration order.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

/**
 * Unlike NeoForge's RegisterEvent, this stub has no register methods; it only exposes the key and
 * registry.
 */
public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;
    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        NeoForgeRegistries.ATTACHMENT_TYPES.key();
        this.registryKey = registryKey;
        this.registry = BuiltInRegistries.REGISTRY.get(registryKey.location());
    }
    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }
    public Registry<?> getRegistry() { return registry; }
}
