// Stand-in for the launcher blackboard that sponge-mixin keeps its global properties in.
package net.neoforged.fml.loading.mixin;

import java.util.HashMap;
import java.util.Map;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

@SuppressWarnings("unchecked")
public final class StandInGlobalProperties implements IGlobalPropertyService {
    private record Key(String name) implements IPropertyKey {}
    private final Map<IPropertyKey, Object> values = new HashMap<>();

    public IPropertyKey resolveKey(String name) { return new Key(name); }
    public synchronized <T> T getProperty(IPropertyKey key) { return (T) values.get(key); }
    public synchronized void setProperty(IPropertyKey key, Object value) { values.put(key, value); }
    public synchronized <T> T getProperty(IPropertyKey key, T def) { return (T) values.getOrDefault(key, def); }
    public String getPropertyString(IPropertyKey key, String def) {
        Object v = getProperty(key);
        return v == null ? def : v.toString();
    }
}
