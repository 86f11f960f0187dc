// Stand-in for Minecraft 1.21.1: items.
package net.minecraft.world.item;

import java.util.*;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** Block to its item; filled by BlockItem's constructor. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final int maxStackSize;
    public Item(Properties properties) { this.maxStackSize = properties.maxStackSize; }
    @Override public Item asItem() { return this; }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) { }
    public String getDescriptionId() { return BuiltInRegistries.ITEM.getKey(this).toLanguageKey("item"); }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        int maxStackSize = 64;
        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }

    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;
        HolderLookup.Provider registries();
        static TooltipContext of(Level level) { return level::registryAccess; }
    }
}
