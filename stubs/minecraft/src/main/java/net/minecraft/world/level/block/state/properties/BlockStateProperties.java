// Stand-in for Minecraft 1.21.1: the game's shared block state properties.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final IntegerProperty POWER = IntegerProperty.create("power", 0, 15);
    public static final DirectionProperty FACING = DirectionProperty.create("facing");
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.create("facing", Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    public static final BooleanProperty WATERLOGGED = BooleanProperty.create("waterlogged");
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    private BlockStateProperties() { }
}
