/*
 * Collects shader-pack patch results as translatable chat messages and shows them to the local
 * player. created and failed put messages on a concurrent queue, so they can be called from a
 * thread other than the client tick. deliverMessages runs after every client tick and empties the
 * queue only once a player exists, so results produced before a world is joined wait until then.
 */
package com.talrovio.simplylightsmart.client.shader;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Queues shader patch results and shows them in chat once a client player exists. */
@EventBusSubscriber(modid = "simply_light_smart", value = Dist.CLIENT)
final class SmartShaderPatchNotifications {

    /**
     * Shared by the producers and the tick handler. It has no size limit, and entries stay in it
     * until a player is present to receive them.
     */
    private static final Queue<Component> PENDING_MESSAGES = new ConcurrentLinkedQueue<>();
    private static final Component MOD_PREFIX = Component.literal("[Simply Light - Smart!]")
            .withStyle(ChatFormatting.LIGHT_PURPLE);

    private SmartShaderPatchNotifications() {
    }

    static void created(String packName) {
        PENDING_MESSAGES.add(Component.translatable(
                "message.simply_light_smart.shader.created", MOD_PREFIX, packName));
    }

    static void failed(String packName, String reason) {
        PENDING_MESSAGES.add(Component.translatable(
                "message.simply_light_smart.shader.failed", MOD_PREFIX, packName, reason));
    }

    @SubscribeEvent
    public static void deliverMessages(ClientTickEvent.Post event) {
        // Returning early keeps queued messages for a later tick instead of losing them.
        if (Minecraft.getInstance().player == null) {
            return;
        }

        // poll removes each message as it is read and returns null once the queue is empty, which
        // ends the loop, so no message is shown twice.
        for (Component message; (message = PENDING_MESSAGES.poll()) != null; ) {
            Minecraft.getInstance().player.displayClientMessage(message, false);
        }
    }
}
