/*
 * Lets a sneaking player clear the Smart Linker's selection by left-clicking empty air while
 * holding it in the main hand. The click is seen only on the client, so the client asks the server
 * to do the clearing.
 */
package com.talrovio.simplylightsmart.client;

import com.talrovio.simplylightsmart.item.SmartLinkerItem;
import com.talrovio.simplylightsmart.network.ClearLinkerSelectionPayload;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "simply_light_smart", value = Dist.CLIENT)
public final class SmartLinkerClientEvents {
    private SmartLinkerClientEvents() {}

    @SubscribeEvent
    public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        // Only the main hand is checked here, so a linker in the off hand does not trigger the
        // clear. The empty payload carries no data, and the server decides what to clear.
        if (event.getEntity().isShiftKeyDown()
                && event.getEntity().getMainHandItem().getItem() instanceof SmartLinkerItem) {
            PacketDistributor.sendToServer(new ClearLinkerSelectionPayload());
        }
    }
}
