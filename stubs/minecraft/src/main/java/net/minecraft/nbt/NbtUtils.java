// Stand-in for Minecraft 1.21.1: block states as NBT ({Name, Properties}).
package net.minecraft.nbt;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() { }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        CompoundTag props = new CompoundTag();
        state.getValues().forEach((p, v) -> props.putString(p.getName(), ((Property) p).getName(v)));
        if (!props.isEmpty()) tag.put("Properties", props);
        return tag;
    }

    /** Unknown blocks read as air; unknown properties or values keep the default. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState readBlockState(CompoundTag tag) {
        // Unlike Minecraft, whose readBlockState takes a HolderGetter of blocks to look the name
        // up in, this stub always looks it up in BuiltInRegistries.BLOCK.
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(tag.getString("Name")));
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        CompoundTag props = tag.getCompound("Properties");
        for (String name : props.getAllKeys()) {
            Property p = block.getStateDefinition().getProperty(name);
            Optional<Comparable> value = p == null ? Optional.empty() : p.getValue(props.getString(name));
            if (value.isPresent()) state = state.setValue(p, value.get());
        }
        return state;
    }
}
