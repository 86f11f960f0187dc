// Stand-in for Simply Light: the wall lamp.
package com.flanks255.simplylight.blocks;

public class Fixture extends RotatableLamp {
    public Fixture() {
        super(8, 4);
    }
}
