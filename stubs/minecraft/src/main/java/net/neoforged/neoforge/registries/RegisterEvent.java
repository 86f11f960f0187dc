// Stand-in for NeoForge 21.1: posted on each mod bus once per registry, in registration order.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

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
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, Supplier<T> value) {
        if (key == registryKey) Registry.register((Registry<T>) registry, id, value.get());
    }
}
