// Stand-in for Simply Light: a block registration (the block and its block item).
package com.flanks255.simplylight;

import java.util.function.Supplier;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;

public class SLBlockReg<B extends Block> {
    private final DeferredBlock<B> block;

    public SLBlockReg(String name, Supplier<B> factory) {
        block = SLBlocks.BLOCKS.register(name, factory);
        SLBlocks.ITEMS.registerSimpleBlockItem(block);
    }

    public B get() {
        return block.get();
    }
}
