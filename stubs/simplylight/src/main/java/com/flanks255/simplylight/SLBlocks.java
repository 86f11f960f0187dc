// Stand-in for Simply Light: the block list, 16 colours of each lamp family.
package com.flanks255.simplylight;

import com.flanks255.simplylight.blocks.*;
import java.util.ArrayList;
import java.util.List;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SLBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(SimplyLight.MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(SimplyLight.MODID);
    public static final List<SLBlockReg<LightBulb>> BULBS = new ArrayList<>();

    static {
        // White has no colour suffix.
        for (String colour : List.of("", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
                "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black")) {
            String s = colour.isEmpty() ? "" : "_" + colour;
            BULBS.add(new SLBlockReg<>("lightbulb" + s, LightBulb::new));
            new SLBlockReg<>("illuminant_slab" + s, () -> new ThinLamp(8));
            new SLBlockReg<>("illuminant_panel" + s, () -> new ThinLamp(2));
            new SLBlockReg<>("wall_lamp" + s, Fixture::new);
            new SLBlockReg<>("rodlamp" + s, RodLamp::new);
            new SLBlockReg<>("edge_light" + s, EdgeLight::new);
            new SLBlockReg<>("edge_light_top" + s, EdgeLight::new);
            new SLBlockReg<>("lamp_post" + s, LampPost::new);
            String illuminant = colour.isEmpty() ? "illuminant_block" : "illuminant_" + colour + "_block";
            new SLBlockReg<>(illuminant, () -> new LampBlock(false));
            new SLBlockReg<>(illuminant + "_on", () -> new LampBlock(true));
        }
    }

    private SLBlocks() {
    }
}
