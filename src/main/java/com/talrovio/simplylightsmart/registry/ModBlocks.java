/*
 * Queues the blocks and their block items in the mod namespace: the smart switch, and for each dye
 * colour three dimmer kinds, each normal and inverted. The static block runs at class load, so
 * every entry is queued before register attaches both registers to the bus. The dimmer holders,
 * and the items of the inverted ones, are kept in lists that dimmerBlocks and invertedDimmerItems
 * resolve later. Those getters call get() on the holders, so they work only after registration has
 * happened.
 */
package com.talrovio.simplylightsmart.registry;

import com.talrovio.simplylightsmart.block.DimmerFixture;
import com.talrovio.simplylightsmart.block.DimmerIlluminantBlock;
import com.talrovio.simplylightsmart.block.DimmerThinLamp;
import com.talrovio.simplylightsmart.smart.SmartSwitchBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("simply_light_smart");
    private static final DeferredRegister.Items BLOCK_ITEMS = DeferredRegister.createItems("simply_light_smart");

    /**
     * This is declared above the static block, so it is already set when the block registers its
     * item.
     */
    public static final DeferredBlock<SmartSwitchBlock> SMART_SWITCH = BLOCKS.register("smart_switch",
            () -> new SmartSwitchBlock(BlockBehaviour.Properties.of().strength(1.0f)));

    /**
     * These lists are declared before the static block; static initializers run in textual order,
     * so the lists exist when registerDimmer fills them.
     */
    private static final List<DeferredBlock<? extends Block>> DIMMER_BLOCKS = new ArrayList<>();
    private static final List<DeferredItem<BlockItem>> INVERTED_DIMMER_ITEMS = new ArrayList<>();

    static {
        BLOCK_ITEMS.registerSimpleBlockItem(SMART_SWITCH);
        // Each colour gets the three dimmer lights, normal and inverted; a thin lamp is a slab, 8 sixteenths thick.
        for (DyeColor color : DyeColor.values()) {
            for (boolean inverted : new boolean[]{false, true}) {
                // Example: RED with inverted gives "red_inverted", hence
                // "red_inverted_dimmer_fixture", while the normal one is "red_dimmer_fixture".
                // Sixteen colours times two times three give 96 dimmer blocks.
                String prefix = color.getSerializedName() + (inverted ? "_inverted" : "");
                // The suppliers capture color and inverted; the blocks are built only when the
                // register fires.
                registerDimmer(prefix + "_dimmer_illuminant_block", () -> new DimmerIlluminantBlock(color, inverted), inverted);
                registerDimmer(prefix + "_dimmer_thin_lamp", () -> new DimmerThinLamp(8.0, color, inverted), inverted);
                registerDimmer(prefix + "_dimmer_fixture", () -> new DimmerFixture(color, inverted), inverted);
            }
        }
    }

    private ModBlocks() {
    }

    /**
     * Every dimmer block gets a plain block item with the same name, but only the inverted ones'
     * items are tracked.
     */
    private static void registerDimmer(String name, Supplier<? extends Block> block, boolean inverted) {
        DeferredBlock<? extends Block> holder = BLOCKS.register(name, block);
        DIMMER_BLOCKS.add(holder);
        DeferredItem<BlockItem> item = BLOCK_ITEMS.registerSimpleBlockItem(holder);
        if (inverted) {
            INVERTED_DIMMER_ITEMS.add(item);
        }
    }

    public static ItemStack creativeTabIcon() {
        return new ItemStack(SMART_SWITCH.get());
    }

    /** The control blocks of the creative tab: the smart switch. */
    public static void addControlItems(CreativeModeTab.Output output) {
        output.accept(SMART_SWITCH.get());
    }

    public static Block[] dimmerBlocks() {
        return DIMMER_BLOCKS.stream().map(DeferredBlock::get).toArray(Block[]::new);
    }

    public static ItemLike[] invertedDimmerItems() {
        // The order follows registration: colour by colour, normal before inverted, and illuminant
        // block, thin lamp, then fixture.
        return INVERTED_DIMMER_ITEMS.stream().map(DeferredItem::get).toArray(ItemLike[]::new);
    }

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        BLOCK_ITEMS.register(modEventBus);
    }
}
