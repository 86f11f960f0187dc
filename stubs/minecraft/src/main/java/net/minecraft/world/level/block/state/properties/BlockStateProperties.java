// Stand-in for Minecraft 1.21.1: the game's shared block state properties.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    public static final IntegerProperty POWER = IntegerProperty.create("power", 0, 15);
    public static final DirectionProperty FACING = DirectionProperty.create("facing");
    public static final BooleanProperty WATERLOGGED = BooleanProperty.create("waterlogged");
    private BlockStateProperties() { }
}
