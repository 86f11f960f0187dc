// Stand-in for Minecraft 1.21.1: canonical states (each combination of property values is one shared instance).
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private StateDefinition<O, ?> definition;
    private int index;
    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }
    void bind(StateDefinition<O, ?> definition, int index) {
        this.definition = definition;
        this.index = index;
    }
    public Map<Property<?>, Comparable<?>> getValues() { return values; }
    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(v);
    }

    /** The shared state that differs from this one in the given value only; this very state when unchanged. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (current.equals(value)) return (S) this;
        int to = property.getPossibleValues().indexOf(value);
        if (to < 0) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        int from = property.getPossibleValues().indexOf(current);
        return (S) definition.getPossibleStates().get(index + (to - from) * definition.stride(property));
    }
    /**
     * Prints the raw map, with each property's own toString; the game prints owner[name=value,...]
     * using value names, and only the owner when there are no properties.
     */
    @Override public String toString() { return owner + values.toString(); }
}
