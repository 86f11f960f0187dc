/*
 * Tints the first tint layer of the SimplyLight bulb blocks by their smart power level, and leaves
 * other layers and unpowered-capable states white. Registration happens once on the client's mod
 * bus, and the tint is worked out again from the block state each time the renderer asks.
 */
package com.talrovio.simplylightsmart.client;

import com.flanks255.simplylight.SLBlockReg;
import com.flanks255.simplylight.SLBlocks;
import com.talrovio.simplylightsmart.original.OriginalLightAdapter;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

/** Tints the glow layer of SimplyLight bulbs according to their smart power level. */
@EventBusSubscriber(modid = "simply_light_smart", bus = EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class OriginalLightColorHandler {
    private OriginalLightColorHandler() {
    }

    @SubscribeEvent
    public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        // Only tint index 0 is shaded by power. Every other layer gets 0xFFFFFF, which leaves its
        // texture unchanged.
        event.register((state, level, pos, tintIndex) -> tintIndex == 0
                        ? glowTint(state) : 0xFFFFFF,
                originalBulbs());
    }

    /**
     * The bulb blocks are resolved from their registry holders here, so this must run after block
     * registration.
     */
    private static Block[] originalBulbs() {
        return SLBlocks.BULBS.stream().map(SLBlockReg::get)
                .toArray(Block[]::new);
    }

    /**
     * States without the smart power property stay untinted. Otherwise a grey level from 24 to 255
     * is built and copied into red, green and blue.
     */
    private static int glowTint(BlockState state) {
        if (!OriginalLightAdapter.hasSmartPower(state)) {
            return 0xFFFFFF;
        }

        int power = state.getValue(OriginalLightAdapter.SMART_POWER);
        // The value 15 maps power 0 to 15 onto 24 to 255. For example, power 15 gives 24 + 231 =
        // 255 (0xFFFFFF), power 0 gives 24 (0x181818), and power 7 gives 24 + round(1617 / 15.0) =
        // 24 + 108 = 132.
        int channel = 24 + Math.round(power * 231 / 15.0f);
        return channel << 16 | channel << 8 | channel;
    }
}
