// Stand-in for Minecraft 1.21.1: creative tabs; buildContents runs the tab's generator, getDisplayItems lists the result.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = List.of();
    private CreativeModeTab(Builder b) {
        displayName = b.displayName;
        iconGenerator = b.iconGenerator;
        displayItemsGenerator = b.displayItemsGenerator;
    }
    public static Builder builder() { return new Builder(); }
    public Component getDisplayName() { return displayName; }
    /**
     * Calls the supplier on every call, whereas Minecraft computes the icon once and keeps it.
     */
    public ItemStack getIconItem() { return iconGenerator.get(); }
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> items = new ArrayList<>();
        // Accepts any stack, duplicates included, whereas Minecraft's builder throws on a stack
        // already added or one whose count is not 1.
        displayItemsGenerator.accept(parameters, items::add);
        displayItems = List.copyOf(items);
    }
    public List<ItemStack> getDisplayItems() { return displayItems; }

    public interface Output {
        void accept(ItemStack stack);
        default void accept(ItemLike item) { accept(new ItemStack(item)); }
    }
    @FunctionalInterface public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public record ItemDisplayParameters(boolean hasPermissions, HolderLookup.Provider holders) {
    }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {
        };
        public Builder title(Component title) {
            displayName = title;
            return this;
        }
        public Builder icon(Supplier<ItemStack> icon) {
            iconGenerator = icon;
            return this;
        }
        public Builder displayItems(DisplayItemsGenerator generator) {
            displayItemsGenerator = generator;
            return this;
        }
        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }
}
