/*
 * Item whose stack carries a SmartLinkerSelection data component of captured light addresses.
 * Using it on a locally enabled original light toggles that light's control position in the
 * selection. Sneak-using it on a smart switch passes the whole selection to the switch's
 * applyLinks and shows the result in the action bar. The static accessors let other code read or
 * clear the same component, and a stack without it acts as an empty selection.
 */
package com.talrovio.simplylightsmart.item;

import com.talrovio.simplylightsmart.original.OriginalLightAdapter;
import com.talrovio.simplylightsmart.registry.ModDataComponents;
import com.talrovio.simplylightsmart.smart.SmartLinkerSelection;
import com.talrovio.simplylightsmart.smart.SmartSwitchBlock;
import com.talrovio.simplylightsmart.smart.SmartSwitchBlockEntity;
import com.talrovio.simplylightsmart.smart.SmartTargetAddress;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Accumulates smart-light targets or applies the accumulated selection to a smart switch. */
public final class SmartLinkerItem extends Item {

    public SmartLinkerItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    /**
     * Maps each stored address to its fallback position and keeps the selection's order.
     */
    public static List<BlockPos> selectedTargets(ItemStack stack) {
        return selection(stack).targets().stream()
                .map(target -> target.fallback().pos())
                .toList();
    }

    public static List<SmartTargetAddress> selectedTargetsWithAddresses(ItemStack stack) {
        return selection(stack).targets();
    }

    /**
     * Only the first target's fallback dimension is read, and the result is null when nothing is
     * selected, so callers must check for null.
     */
    public static ResourceKey<Level> selectedDimension(ItemStack stack) {
        return selection(stack).targets().isEmpty()
                ? null
                : selection(stack).targets().getFirst().fallback().dimension();
    }

    /**
     * An empty selection is left untouched and reported as false, so the return value tells
     * callers whether anything was cleared.
     */
    public static boolean clearSelection(ItemStack stack) {
        if (selection(stack).targets().isEmpty()) {
            return false;
        }

        stack.set(ModDataComponents.LINKER_SELECTION.get(), SmartLinkerSelection.EMPTY);
        return true;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        var stack = context.getItemInHand();
        var pos = context.getClickedPos();
        var state = context.getLevel().getBlockState(pos);

        // The light check comes first, so clicking a light toggles it even while sneaking.
        if (OriginalLightAdapter.isLocallyEnabled(state)) {
            // On the client nothing changes and SUCCESS is returned. The selection is edited only
            // on the server.
            if (!(context.getPlayer() instanceof ServerPlayer)
                    || !(context.getLevel() instanceof ServerLevel level)) {
                return InteractionResult.SUCCESS;
            }

            // The stored target is the adapter's control position for this light, which need not
            // be the clicked block.
            var target = OriginalLightAdapter.controlPosition(pos, state);
            // Because the selection toggles, clicking a light that is already selected removes it
            // again.
            toggleTarget(stack, SmartTargetAddress.capture(level, target));
            return InteractionResult.CONSUME;
        }

        // Linking needs a player who is sneaking (secondary use) while clicking a
        // SmartSwitchBlock.
        if (context.getPlayer() != null && context.isSecondaryUseActive()
                && context.getLevel().getBlockState(pos).getBlock() instanceof SmartSwitchBlock) {
            if (!(context.getPlayer() instanceof ServerPlayer player)
                    || !(context.getLevel() instanceof ServerLevel level)) {
                return InteractionResult.SUCCESS;
            }

            var blockEntity = level.getBlockEntity(pos);

            // If there is no block entity at the position, or it is of another type, the code
            // falls through to PASS.
            if (blockEntity instanceof SmartSwitchBlockEntity switchBlockEntity) {
                // The selection is not cleared after applying, so the same selection can be
                // applied to several switches in turn.
                var result = switchBlockEntity.applyLinks(player, selection(stack).targets());

                if (result.success()) {
                    // A successful apply with a linked count of zero is reported as cleared, and
                    // any other count is shown in the applied message.
                    player.displayClientMessage(result.linkedCount() == 0
                            ? Component.translatable("message.simply_light_smart.linker.cleared")
                            : Component.translatable("message.simply_light_smart.linker.applied", result.linkedCount()), true);
                } else {
                    // The failure reason is appended to a fixed translation key prefix. Each
                    // reason value therefore needs its own language entry, or the raw key is
                    // shown.
                    player.displayClientMessage(
                            Component.translatable("message.simply_light_smart.linker.failed",
                                    Component.translatable("message.simply_light_smart.linker.reason."
                                    + result.reason())),
                            true
                    );
                }

                return InteractionResult.CONSUME;
            }
        }

        // PASS lets the normal block interaction run for any other block or use.
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            List<Component> tooltipComponents,
            TooltipFlag tooltipFlag
    ) {
        // The tooltip shows only the number of selected targets.
        tooltipComponents.add(Component.translatable("tooltip.simply_light_smart.smart_linker.selected", selection(stack).targets().size())
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * getOrDefault makes a stack without the component behave like SmartLinkerSelection.EMPTY.
     */
    private static SmartLinkerSelection selection(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.LINKER_SELECTION.get(), SmartLinkerSelection.EMPTY);
    }

    private static void toggleTarget(ItemStack stack, SmartTargetAddress target) {
        // The component value is replaced rather than edited in place: toggle returns a new
        // selection, which is written back to the stack.
        stack.set(ModDataComponents.LINKER_SELECTION.get(), selection(stack).toggle(target));
    }
}
