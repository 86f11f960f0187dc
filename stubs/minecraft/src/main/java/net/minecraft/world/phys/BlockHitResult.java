// Stand-in for Minecraft 1.21.1: where a block was clicked.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * No hit location, miss or inside flag here.
 */
public class BlockHitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    public BlockHitResult(Direction direction, BlockPos blockPos) {
        this.direction = direction;
        this.blockPos = blockPos;
    }
    public Direction getDirection() { return direction; }
    public BlockPos getBlockPos() { return blockPos; }
}
