// Stand-in for Minecraft 1.21.1: the vanilla fluids.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;

/**
 * Lacks lava and flowing fluids.
 */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid(() -> Blocks.AIR);
    public static final Fluid WATER = new Fluid(() -> Blocks.WATER);
    private Fluids() { }
}
