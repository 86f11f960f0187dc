/*
 * Tests dimmer lights against redstone: normal ones fall as the signal rises and inverted ones
 * rise with it. A thin lamp copies the facing of the thin lamp it is placed against unless the
 * player sneaks. A dimmer in the link index follows its switch's signal instead of its own
 * redstone, including after its chunk reloads.
 */
package com.talrovio.simplylightsmart;

import static com.talrovio.simplylightsmart.block.DimmerLight.POWER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talrovio.simplylightsmart.block.AbstractDimmerRotatableLamp;
import com.talrovio.simplylightsmart.registry.ModBlocks;
import com.talrovio.simplylightsmart.smart.SmartLinkSavedData;
import com.talrovio.simplylightsmart.smart.SmartSwitchBlockEntity;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dimmer lights follow redstone, thin lamps copy their neighbour's facing, listed ones take their switch's signal. */
class DimmerLightTest {
    private static final BlockPos LAMP = new BlockPos(0, 64, 0);

    @TempDir
    Path folder;

    @Test
    void dimmersFollowRedstoneNormalAndInverted() throws Exception {
        TestHost host = TestHost.start(folder);
        BlockState normal = host.place("simply_light_smart:red_dimmer_illuminant_block", LAMP);
        // With no signal a normal dimmer emits the full 15.
        assertEquals(15, normal.getLightEmission());
        host.power(LAMP.relative(Direction.EAST), 6);
        // Signal 6 gives POWER 15 - 6 = 9, and for this light the emission equals POWER.
        assertEquals(9, host.level.getBlockState(LAMP).getValue(POWER));
        assertEquals(9, host.level.getBlockState(LAMP).getLightEmission());

        BlockPos inverted = new BlockPos(4, 64, 0);
        // An inverted fixture emits 0 with no signal and 6 with signal 6.
        assertEquals(0, host.place("simply_light_smart:cyan_inverted_dimmer_fixture", inverted).getLightEmission());
        host.power(inverted.relative(Direction.EAST), 6);
        assertEquals(6, host.level.getBlockState(inverted).getLightEmission());
    }

    @Test
    void thinLampCopiesTheFacingOfTheThinLampItIsPlacedAgainstUnlessSneaking() throws Exception {
        TestHost host = TestHost.start(folder);
        host.level.setBlockAndUpdate(LAMP, Blocks.STONE.defaultBlockState());
        host.hold(new ItemStack(TestHost.block("simply_light_smart:white_dimmer_thin_lamp")));
        // Clicking the east face of the stone gives the first lamp FACING EAST; the second lamp
        // clicks the first lamp's top face yet copies EAST.
        host.player.placeBlock(LAMP, Direction.EAST);
        BlockPos first = LAMP.relative(Direction.EAST);
        host.player.placeBlock(first, Direction.UP);
        assertEquals(Direction.EAST, host.level.getBlockState(first.above()).getValue(AbstractDimmerRotatableLamp.FACING));
        host.player.setShiftKeyDown(true);
        host.player.placeBlock(first, Direction.DOWN);
        // While sneaking, the clicked DOWN face is kept instead of being copied.
        assertEquals(Direction.DOWN, host.level.getBlockState(first.below()).getValue(AbstractDimmerRotatableLamp.FACING));
    }

    @Test
    void listedDimmerTakesItsSwitchSignalOnNeighbourChangeAndChunkLoad() throws Exception {
        TestHost host = TestHost.start(folder);
        BlockPos switchPos = new BlockPos(40, 64, 0);
        host.place(ModBlocks.SMART_SWITCH.get(), switchPos);
        host.place("simply_light_smart:lime_dimmer_thin_lamp", LAMP);
        SmartLinkSavedData.get(host.level).replaceTargets(SmartSwitchBlockEntity.address(host.level, switchPos), Set.of(),
                Set.of(SmartSwitchBlockEntity.address(host.level, LAMP)));
        host.power(switchPos.above(), 4);
        host.ticks(2);
        // Its own redstone is a neighbour change; the light reads the switch instead.
        host.power(LAMP.relative(Direction.WEST), 15);
        // Its own signal of 15 would give POWER 0, but the light takes the switch's signal 4: 15 -
        // 4 = 11.
        assertEquals(11, host.level.getBlockState(LAMP).getValue(POWER));

        host.level.unloadChunk(new ChunkPos(LAMP));
        // The switch's signal changes to 10 while the lamp's chunk is unloaded.
        host.power(switchPos.above(), 10);
        host.ticks(2);
        host.level.loadChunk(0, 0);
        host.ticks(1);
        // After chunk 0, 0 (the one holding LAMP) is loaded and ticked, the lamp reads POWER 15 -
        // 10 = 5.
        assertEquals(5, host.level.getBlockState(LAMP).getValue(POWER));
    }
}
