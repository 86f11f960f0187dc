/*
 * Defines a small, non-colliding dimmer fixture with a fixed color whose placed shape depends on
 * which way it faces; power and orientation handling come from the rotatable-lamp base class.
 */
package com.talrovio.simplylightsmart.block;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class DimmerFixture extends AbstractDimmerRotatableLamp {
    private final DyeColor color;

    public DimmerFixture(DyeColor color, boolean inverted) {
        super(BlockBehaviour.Properties.of().noCollission().strength(1.0f), 15, inverted);
        this.color = color;
        // Each facing's box sits against the face opposite its name; for example, UP is a 4×2×4
        // pad on the block's floor, and EAST hugs the west side at x 0–3.
        this.UP = Block.box(6.0, 0.0, 6.0, 10.0, 2.0, 10.0);
        this.DOWN = Block.box(6.0, 14.0, 6.0, 10.0, 16.0, 10.0);
        this.EAST = Block.box(0.0, 6.0, 4.0, 3.0, 10.0, 12.0);
        this.WEST = Block.box(13.0, 6.0, 4.0, 16.0, 10.0, 12.0);
        this.NORTH = Block.box(4.0, 6.0, 13.0, 12.0, 10.0, 16.0);
        this.SOUTH = Block.box(4.0, 6.0, 0.0, 12.0, 10.0, 3.0);
    }

    public DyeColor color() {
        return this.color;
    }
}
