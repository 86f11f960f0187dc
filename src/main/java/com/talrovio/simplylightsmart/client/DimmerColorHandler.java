/*
 * Registers client-side color handlers that darken dimmer blocks according to their POWER and give
 * inverted dimmer items a fixed grey tint. Only tint layer 0 is colored; every other layer gets
 * white, which leaves it untinted.
 */
package com.talrovio.simplylightsmart.client;

import com.talrovio.simplylightsmart.block.DimmerLight;
import com.talrovio.simplylightsmart.registry.ModBlocks;

import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

@EventBusSubscriber(modid = "simply_light_smart", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class DimmerColorHandler {
    /**
     * Seven steps from dark to full white, indexed by stageTint.
     */
    private static final int[] STAGE_TINTS = {
            0x242424,
            0x484848,
            0x686868,
            0x909090,
            0xB0B0B0,
            0xD0D0D0,
            0xFFFFFF
    };
    private static final int INVERTED_ITEM_TINT = 0x606060;

    private DimmerColorHandler() {
    }

    @SubscribeEvent
    public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        event.register((state, level, pos, tintIndex) -> tintIndex == 0 ? stageTint(state) : 0xFFFFFF, ModBlocks.dimmerBlocks());
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        event.register((stack, tintIndex) -> tintIndex == 0 ? INVERTED_ITEM_TINT : 0xFFFFFF, ModBlocks.invertedDimmerItems());
    }

    // Power 0 and 1-2 get their own tints; above that, one tint per three power levels.
    private static int stageTint(BlockState state) {
        int power = state.getValue(DimmerLight.POWER);
        if (power <= 2) {
            return STAGE_TINTS[power == 0 ? 0 : 1];
        }
        // Example: power 3–5 maps to index 2, and power 15 gives 2 + 12/3 = 6, the final white
        // entry.
        return STAGE_TINTS[2 + ((power - 3) / 3)];
    }
}
