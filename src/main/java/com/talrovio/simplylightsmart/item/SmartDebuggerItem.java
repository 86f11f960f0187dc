/*
 * Item that, when used on a block, asks SmartLinkDiagnostics to send the player a report about the
 * clicked position.
 */
package com.talrovio.simplylightsmart.item;

import com.talrovio.simplylightsmart.smart.SmartLinkDiagnostics;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/** Sends a server-side diagnostic report for the clicked block to the player. */
public final class SmartDebuggerItem extends Item {

    public SmartDebuggerItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only a server-side player in a server level gets a report. The client side returns
        // SUCCESS, so the use still counts as handled there but sends nothing.
        if (!(context.getPlayer() instanceof ServerPlayer player)
                || !(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }

        // The report is built from server state for the clicked position, not from the clicked
        // face or the player's position.
        SmartLinkDiagnostics.sendReport(player, level, context.getClickedPos());
        return InteractionResult.CONSUME;
    }
}
