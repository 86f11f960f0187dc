// Stand-in for Simply Light: the light bulb.
package com.flanks255.simplylight.blocks;

public class LightBulb extends RotatableLamp {
    public LightBulb() {
        super(6, 8);
    }
}
