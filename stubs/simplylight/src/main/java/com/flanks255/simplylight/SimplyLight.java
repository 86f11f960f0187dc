// Stand-in for Simply Light: the mod class, registering its blocks and block items.
package com.flanks255.simplylight;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(SimplyLight.MODID)
public class SimplyLight {
    public static final String MODID = "simplylight";

    public SimplyLight(IEventBus modBus) {
        SLBlocks.BLOCKS.register(modBus);
        SLBlocks.ITEMS.register(modBus);
    }
}
