// Stand-in for Minecraft 1.21.1: items.
package net.minecraft.world.item;

import java.util.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** Block to its item; filled by BlockItem's constructor. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    public Item(Properties properties) { }
    @Override public Item asItem() { return this; }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) { }
    public String getDescriptionId() { return BuiltInRegistries.ITEM.getKey(this).toLanguageKey("item"); }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        /**
         * The size is ignored here, unlike Minecraft, where it sets the item's maximum stack size.
         */
        public Properties stacksTo(int maxStackSize) { return this; }
    }

    public interface TooltipContext { }
}
