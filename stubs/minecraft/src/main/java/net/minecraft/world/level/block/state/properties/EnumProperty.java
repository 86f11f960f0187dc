// Stand-in for Minecraft 1.21.1: enum block state properties (values named by getSerializedName).
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    /**
     * Two values with the same serialized name are accepted here; the game's constructor throws.
     */
    protected EnumProperty(String name, Class<T> clazz, List<T> values) { super(name, clazz, values); }
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, List.of(clazz.getEnumConstants()));
    }
    @Override public String getName(T value) { return value.getSerializedName(); }
}
