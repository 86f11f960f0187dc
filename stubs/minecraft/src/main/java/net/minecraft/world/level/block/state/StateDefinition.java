// Stand-in for Minecraft 1.21.1: all states of a block, built from its properties.
package net.minecraft.world.level.block.state;

import java.util.*;
import java.util.function.Function;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final Map<Property<?>, Integer> strides = new LinkedHashMap<>();
    private final List<S> states = new ArrayList<>();
    private StateDefinition(O owner, Map<String, Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = properties;
        // Properties stay in the order they were added; the game sorts them by name.
        List<Property<?>> props = new ArrayList<>(properties.values());
        int stride = 1;
        for (int i = props.size() - 1; i >= 0; i--) {
            strides.put(props.get(i), stride);
            stride *= props.get(i).getPossibleValues().size();
        }
        for (int i = 0; i < stride; i++) {
            Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
            for (Property<?> p : props) values.put(p, p.getPossibleValues().get(i / strides.get(p) % p.getPossibleValues().size()));
            S state = factory.create(owner, values);
            state.bind(this, i);
            states.add(state);
        }
    }
    int stride(Property<?> property) { return strides.get(property); }
    public List<S> getPossibleStates() { return states; }
    public S any() { return states.getFirst(); }
    public Property<?> getProperty(String name) { return properties.get(name); }

    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();
        public Builder(O owner) { this.owner = owner; }
        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                // Only duplicate names are rejected; the game's builder also throws for property
                // or value names outside lowercase letters, digits and underscores, and for
                // properties with fewer than two values.
                if (properties.putIfAbsent(p.getName(), p) != null) throw new IllegalArgumentException(owner + " has duplicate property " + p.getName());
            }
            return this;
        }

        /** The default-state getter is kept for the game's signature; states come from the factory. */
        public StateDefinition<O, S> create(Function<O, S> defaultState, Factory<O, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
