// Stand-in for Simply Light: the illuminant slab and panel.
package com.flanks255.simplylight.blocks;

public class ThinLamp extends RotatableLamp {
    public ThinLamp(double thickness) {
        super(16, thickness);
    }
}
