// Stand-in for Minecraft 1.21.1: fluids (only their still source state is modelled).
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.level.block.Block;

public class Fluid {
    private final FluidState state;
    final Supplier<Block> legacyBlock;
    public Fluid(Supplier<Block> legacyBlock) {
        this.state = new FluidState(this);
        this.legacyBlock = legacyBlock;
    }
    public FluidState defaultFluidState() { return state; }
    public FluidState getSource(boolean falling) { return state; }
}
