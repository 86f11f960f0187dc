/*
 * Places a smart switch and lamps in a fresh world and checks how power moves between them. The
 * switch stores its redstone signal in the saved data, and linked lamps take it on the following
 * tick through their mode's curve. Unlinked lamps dim with their own redstone, and breaking a
 * switch or any post section removes links. The last test reloads the switch's chunk and checks
 * that a neighbour update in the same tick still lets the queued refresh restore the rod.
 */
package com.talrovio.simplylightsmart;

import static com.talrovio.simplylightsmart.original.OriginalLightAdapter.SMART_MODE;
import static com.talrovio.simplylightsmart.original.OriginalLightAdapter.SMART_POWER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.flanks255.simplylight.blocks.LampBlock;
import com.talrovio.simplylightsmart.original.OriginalLightAdapter;
import com.talrovio.simplylightsmart.original.OriginalLightAdapter.DimmerMode;
import com.talrovio.simplylightsmart.registry.ModBlocks;
import com.talrovio.simplylightsmart.smart.SmartLinkSavedData;
import com.talrovio.simplylightsmart.smart.SmartSwitchBlockEntity;
import com.talrovio.simplylightsmart.smart.SmartTargetAddress;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The switch reads redstone, linked lamps follow it, unlinked ones dim locally, breaking unlinks. */
class SwitchAndLampTest {
    private static final BlockPos SWITCH = new BlockPos(0, 64, 0);
    private static final BlockPos ROD = new BlockPos(4, 64, 0);
    private static final BlockPos ILLUMINANT = new BlockPos(8, 64, 0);
    private static final BlockPos POST = new BlockPos(12, 64, 0);

    @TempDir
    Path folder;
    private TestHost host;

    @BeforeEach
    void start() throws Exception {
        // Each test places the blocks it needs in its own new world.
        host = TestHost.start(folder);
    }

    private SmartSwitchBlockEntity switchEntity() {
        return (SmartSwitchBlockEntity) host.level.getBlockEntity(SWITCH);
    }

    private SmartTargetAddress address(BlockPos pos) {
        return SmartSwitchBlockEntity.address(host.level, pos);
    }

    private BlockState state(BlockPos pos) {
        return host.level.getBlockState(pos);
    }

    @Test
    void switchStoresItsSignalAndDropsLinksWhenBroken() {
        host.place(ModBlocks.SMART_SWITCH.get(), SWITCH);
        host.place("simplylight:rodlamp", ROD);
        host.link(SWITCH, ROD);
        host.ticks(2);
        // The signal comes from the switch's north neighbour.
        host.power(SWITCH.relative(Direction.NORTH), 9);
        host.ticks(1);
        assertEquals(9, switchEntity().signal());
        assertEquals(9, SmartLinkSavedData.get(host.level).signalOf(address(SWITCH)));
        // The lamp is refreshed on the tick after the switch read its signal.
        assertEquals(15, state(ROD).getValue(SMART_POWER));
        host.ticks(1);
        // A linked rod dims inversely: 15 − 9 = 6.
        assertEquals(6, state(ROD).getValue(SMART_POWER));

        // Breaking the switch removes its links at once, and one tick later the rod is back at
        // full power.
        host.player.breakBlock(SWITCH);
        assertTrue(SmartLinkSavedData.get(host.level).ownerOf(address(ROD)).isEmpty());
        host.ticks(1);
        assertEquals(15, state(ROD).getValue(SMART_POWER));
    }

    @Test
    void linkedLampsFollowTheSwitchThroughTheirCurves() {
        host.place(ModBlocks.SMART_SWITCH.get(), SWITCH);
        host.place("simplylight:rodlamp", ROD);
        host.place("simplylight:illuminant_block", ILLUMINANT);
        host.place("simplylight:lamp_post_red", POST);
        BlockPos defaultOff = new BlockPos(16, 64, 0);
        host.place("simplylight:illuminant_slab", defaultOff);
        // DEFAULT_OFF makes the slab follow the signal directly, as the illuminant block does.
        host.level.setBlockAndUpdate(defaultOff, state(defaultOff).setValue(SMART_MODE, DimmerMode.DEFAULT_OFF));
        // POST.above() selects the post through its middle section, so the four positions give
        // four targets.
        host.link(SWITCH, ROD, ILLUMINANT, POST.above(), defaultOff);
        assertEquals("Linked 4 targets", host.lastActionBar());
        host.power(SWITCH.relative(Direction.NORTH), 4);
        // A linked lamp ignores its own redstone.
        host.power(ROD.relative(Direction.NORTH), 15);
        host.ticks(3);

        // 15 − 4 = 11 for both the power property and the emitted light.
        assertEquals(11, state(ROD).getValue(SMART_POWER));
        assertEquals(11, state(ROD).getLightEmission());
        // A non-default illuminant block follows the signal, and is on while its power is above 0.
        assertEquals(4, state(ILLUMINANT).getValue(SMART_POWER));
        assertTrue(state(ILLUMINANT).getValue(LampBlock.ON));
        // The DEFAULT_OFF slab takes the signal 4 directly.
        assertEquals(4, state(defaultOff).getValue(SMART_POWER));
        // Out-of-range signals are clamped to 0-15.
        BlockState defaultOn = state(ROD).setValue(SMART_MODE, DimmerMode.DEFAULT_ON);
        // 20 clamps to 15 and gives 15 − 15 = 0; −3 clamps to 0 and gives 15.
        assertEquals(0, OriginalLightAdapter.emissionForSignal(defaultOn, 20));
        assertEquals(15, OriginalLightAdapter.emissionForSignal(defaultOn, -3));
        // The post is refreshed as one column and only its top gives light.
        for (int section = 0; section < 3; section++) {
            assertEquals(11, state(POST.above(section)).getValue(SMART_POWER));
        }
        assertEquals(0, state(POST).getLightEmission());
        assertEquals(11, state(POST.above(2)).getLightEmission());

        // At signal 0 the illuminant block goes to 0 and switches off, and the rod returns to 15.
        host.power(SWITCH.relative(Direction.NORTH), 0);
        host.ticks(3);
        assertEquals(0, state(ILLUMINANT).getValue(SMART_POWER));
        assertFalse(state(ILLUMINANT).getValue(LampBlock.ON));
        assertEquals(15, state(ROD).getValue(SMART_POWER));
    }

    @Test
    void unlinkedLampDimsWithLocalRedstoneOneTickLater() {
        host.place("simplylight:rodlamp", ROD);
        host.power(ROD.relative(Direction.EAST), 5);
        // Local redstone takes effect only on the next tick, so the rod is still at 15.
        assertEquals(15, state(ROD).getValue(SMART_POWER));
        host.ticks(1);
        // 15 − 5 = 10, for both power and light.
        assertEquals(10, state(ROD).getValue(SMART_POWER));
        assertEquals(10, state(ROD).getLightEmission());
    }

    @Test
    void breakingAnyPostSectionUnlinksThePost() {
        host.place(ModBlocks.SMART_SWITCH.get(), SWITCH);
        host.place("simplylight:lamp_post", POST);
        host.place("simplylight:rodlamp", ROD);
        host.link(SWITCH, POST, ROD);
        // The post is listed once, by its base address.
        assertEquals(Set.of(address(POST), address(ROD)), switchEntity().linkedTargets());

        // Breaking only the middle section is enough to unlink the whole post.
        host.player.breakBlock(POST.above());
        assertTrue(SmartLinkSavedData.get(host.level).ownerOf(address(POST)).isEmpty());
        assertEquals(Set.of(address(ROD)), switchEntity().linkedTargets());
    }

    @Test
    void reloadedSwitchRefreshesItsTargetsWhenANeighbourRefreshMergesIn() {
        BlockPos rod = new BlockPos(20, 64, 0);
        host.place(ModBlocks.SMART_SWITCH.get(), SWITCH);
        host.place("simplylight:rodlamp", rod);
        host.link(SWITCH, rod);
        host.ticks(2);
        // Flag 0 writes the state without updates, so the rod keeps power 3 although its switch
        // reads 0; only a refresh from the switch restores it.
        host.level.setBlock(rod, state(rod).setValue(SMART_POWER, 3), 0);
        // Unloading and reloading the switch's chunk queues the switch's initialization.
        host.level.unloadChunk(new ChunkPos(SWITCH));
        host.level.loadChunk(0, 0);
        // The load queues the switch's initialization; a neighbour change in the same tick must not downgrade it.
        host.level.setBlockAndUpdate(SWITCH.above(), Blocks.STONE.defaultBlockState());
        host.ticks(2);
        // Signal 0 gives 15, so the queued initialization refreshed the rod despite the neighbour
        // update.
        assertEquals(15, state(rod).getValue(SMART_POWER));
    }
}
