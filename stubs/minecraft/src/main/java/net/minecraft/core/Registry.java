// Stand-in for Minecraft 1.21.1: a registry of ids to values, in registration order.
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }
    /**
     * Accepts registrations at any time, unlike Minecraft, which freezes its built-in registries
     * after start-up and then throws.
     */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key);
        registry.ids.put(value, id);
        return value;
    }
    public ResourceKey<? extends Registry<T>> key() { return key; }
    public ResourceLocation getKey(T value) { return ids.get(value); }
    public T get(ResourceLocation id) { return byId.get(id); }
    public Set<ResourceLocation> keySet() { return byId.keySet(); }
    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
}
