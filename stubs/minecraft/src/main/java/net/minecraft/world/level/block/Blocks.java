// Stand-in for Minecraft 1.21.1: the vanilla blocks a run needs.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.*;

public final class Blocks {
    public static final Block AIR = register("air", new Shapeless(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5f, 6f)));
    /**
     * A plain block reporting a water source, where Minecraft uses a liquid block.
     */
    public static final Block WATER = register("water", new Shapeless(Properties.of().replaceable()) {
        @Override protected FluidState getFluidState(BlockState state) { return Fluids.WATER.getSource(false); }
    });
    public static final Block REDSTONE_WIRE = register("redstone_wire", new RedStoneWireBlock(Properties.of().noCollission()));
    private Blocks() { }
    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    private static class Shapeless extends Block {
        Shapeless(Properties properties) { super(properties); }
        @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.empty(); }
    }
}
