// Stand-in for Minecraft 1.21.1: entities with two hands.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Hands are plain fields here; Minecraft keeps them as equipment slots.
 */
public abstract class LivingEntity extends Entity {
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    protected LivingEntity(Level level) { super(level); }
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }
    public ItemStack getMainHandItem() { return mainHand; }
    public ItemStack getOffhandItem() { return offHand; }
}
