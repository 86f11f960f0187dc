/*
 * Starts the test host and checks what loading registers: the registry holders resolve, the dimmer
 * block and item counts are as expected, the creative tab lists exactly the switch, linker and
 * debugger in that order with the switch as its icon, and the linker payloads are registered for
 * each direction. It then walks the whole block registry to confirm that every lamp in the
 * simplylight namespace carries the added smart mode and power properties with their native
 * defaults.
 */
package com.talrovio.simplylightsmart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrovio.simplylightsmart.original.OriginalLightAdapter;
import com.talrovio.simplylightsmart.registry.ModAttachments;
import com.talrovio.simplylightsmart.registry.ModBlockEntities;
import com.talrovio.simplylightsmart.registry.ModBlocks;
import com.talrovio.simplylightsmart.registry.ModDataComponents;
import com.talrovio.simplylightsmart.registry.ModItems;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading on the client: the loader constructs the mod, its content resolves and the mixins shape the lamps. */
class LoadTest {
    @TempDir
    Path folder;

    @Test
    void modContentResolvesAndLampsCarrySmartState() throws Exception {
        // The holders are read only after start, once registration has run.
        TestHost.start(folder);
        assertNotNull(ModBlockEntities.SMART_SWITCH.get());
        assertNotNull(ModDataComponents.LINKER_SELECTION.get());
        assertNotNull(ModAttachments.ORIGINAL_LIGHT_INDEX.get());
        assertEquals(96, ModBlocks.dimmerBlocks().length);
        assertEquals(48, ModBlocks.invertedDimmerItems().length);
        assertEquals("1.0.0", SimplyLightSmart.version());

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse("simply_light_smart:main"));
        // The tab fills its display list only when it is built, so it is built before its items
        // are read.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, null));
        List<Item> items = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
        // The order is part of the check, so adding or reordering a tab entry changes this list.
        assertEquals(List.of(ModBlocks.SMART_SWITCH.get().asItem(), ModItems.SMART_LINKER.get(), ModItems.SMART_DEBUGGER.get()), items);
        assertEquals("Simply Light - Smart!", tab.getDisplayName().getString());
        assertEquals(ModBlocks.SMART_SWITCH.get().asItem(), tab.getIconItem().getItem());

        // containsAll allows other server-bound payloads to be registered as well.
        assertTrue(PayloadRegistrar.TO_SERVER.keySet().containsAll(List.of(
                ResourceLocation.parse("simply_light_smart:clear_linker_selection"),
                ResourceLocation.parse("simply_light_smart:request_linker_highlights"))));
        assertTrue(PayloadRegistrar.TO_CLIENT.containsKey(ResourceLocation.parse("simply_light_smart:linker_highlights")));

        // Every block in the simplylight namespace is checked, so any lamp the mixins shape must
        // default to NATIVE mode.
        for (var block : BuiltInRegistries.BLOCK) {
            if (BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals("simplylight")) {
                assertEquals(OriginalLightAdapter.DimmerMode.NATIVE, block.defaultBlockState().getValue(OriginalLightAdapter.SMART_MODE));
            }
        }
        // Native defaults: the plain illuminant block is dark, every other lamp starts at full power.
        Map<String, Integer> defaults = Map.of("illuminant_block", 0, "illuminant_red_block_on", 15, "lightbulb", 15,
                "illuminant_slab_blue", 15, "wall_lamp", 15, "rodlamp_lime", 15, "edge_light_top", 15, "lamp_post", 15);
        // The id is passed as the assertion message, so a failure names the lamp.
        defaults.forEach((id, power) -> {
            BlockState state = TestHost.block("simplylight:" + id).defaultBlockState();
            assertEquals(power, state.getValue(OriginalLightAdapter.SMART_POWER), id);
            assertEquals(OriginalLightAdapter.DimmerMode.NATIVE, state.getValue(OriginalLightAdapter.SMART_MODE), id);
        });
    }
}
