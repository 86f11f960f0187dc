/*
 * Creates a sub-level whose plot begins at chunk (100, 0), or x = 1600, shifted by −1590 in x, so
 * a rod placed in the plot at x = 1606 appears at x = 16 beside the switch. The rod is linked, and
 * its address keeps the sub-level id and plot-local position next to the world fallback. The test
 * then renders the client outline, reads the debugger's report, lists a dimmer under a switch in
 * the plot, and moves the plot to check that the addresses follow and both lights still track
 * their switches.
 */
package com.talrovio.simplylightsmart;

import static com.talrovio.simplylightsmart.original.OriginalLightAdapter.SMART_POWER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.talrovio.simplylightsmart.block.DimmerLight;
import com.talrovio.simplylightsmart.item.SmartLinkerItem;
import com.talrovio.simplylightsmart.registry.ModBlocks;
import com.talrovio.simplylightsmart.registry.ModItems;
import com.talrovio.simplylightsmart.smart.SmartLinkSavedData;
import com.talrovio.simplylightsmart.smart.SmartSwitchBlockEntity;
import com.talrovio.simplylightsmart.smart.SmartTargetAddress;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With the Sable stand-in on the class path: a lamp on a sub-level is linked, followed, outlined and reported. */
class SableTest {
    private static final BlockPos SWITCH = new BlockPos(0, 64, 0);
    // The lamp stands in the sub-level's plot, far away, and appears next to the switch.
    private static final BlockPos LAMP = new BlockPos(1606, 64, 5);

    @TempDir
    Path folder;

    @Test
    void subLevelTargetsAreCapturedResolvedMeasuredAndProjected() throws Exception {
        TestHost host = TestHost.start(folder);
        Minecraft minecraft = Minecraft.start(host.server, host.player, folder);
        // The plot's chunk 100 starts at x = 1600, and the −1590 offset shows x = 1606 at x = 16.
        SubLevel subLevel = SubLevelContainer.getContainer(host.level).createSubLevel(new ChunkPos(100, 0), new Vec3(-1590, 0, 0));
        host.place(ModBlocks.SMART_SWITCH.get(), SWITCH);
        host.place("simplylight:rodlamp", LAMP);
        ItemStack linker = host.link(SWITCH, LAMP);
        assertEquals("Linked 1 targets", host.lastActionBar());
        SmartTargetAddress address = SmartLinkerItem.selectedTargetsWithAddresses(linker).getFirst();
        // The local position is 1606 − 1600 = 6 in x; y and z are unchanged.
        assertEquals(Optional.of(new SmartTargetAddress.SubLevelReference(subLevel.getUniqueId(), new BlockPos(6, 64, 5))), address.subLevel());
        // The plain address at the same world position is another address, as its hash says.
        assertNotEquals(new SmartTargetAddress(address.fallback(), Optional.empty()), address);

        // One client tick and one frame produce the linker outline in the line buffer.
        minecraft.tick();
        minecraft.renderFrame(0f);
        // The first 24 line vertices are one box: 12 edges of two vertices each.
        var box = minecraft.renderBuffers().bufferSource().drawn(RenderType.lines()).subList(0, 24);
        // Vertices are relative to the camera, so adding the player's x gives world x; 16.5 is the
        // centre of block x = 16, the rod as projected out of the plot.
        double centreX = box.stream().mapToDouble(vertex -> vertex.x).average().orElseThrow() + host.player.getX();
        assertEquals(16.5, centreX, 0.01);

        host.hold(new ItemStack(ModItems.SMART_DEBUGGER.get()));
        host.use(LAMP, false);
        // The third chat line is the debugger's address report: the world fallback, followed by
        // the sub-level id and local position.
        assertEquals("Address: minecraft:overworld @ 1606, 64, 5 [Sable " + subLevel.getUniqueId() + " / 6, 64, 5]",
                host.player.chat.get(2).getString());

        // A dimmer light listed under a switch on the sub-level.
        BlockPos dimmer = new BlockPos(5, 64, 10);
        host.place("simply_light_smart:red_dimmer_illuminant_block", dimmer);
        // The switch at x = 1600 lies in the plot and is linked directly through the saved data.
        SmartLinkSavedData.get(host.level).replaceTargets(SmartSwitchBlockEntity.address(host.level, new BlockPos(1600, 64, 0)),
                Set.of(), Set.of(SmartSwitchBlockEntity.address(host.level, dimmer)));

        // The plot moves with its blocks; the addresses follow it and both lights still follow their switches.
        subLevel.movePlot(new ChunkPos(200, 0));
        // Chunk 200 starts at x = 3200, so the rod keeps its local position (6, 64, 5) at x =
        // 3206.
        BlockPos moved = new BlockPos(3206, 64, 5);
        // The blocks are moved by hand: the old rod is removed, and a rod and a switch are placed
        // at their new plot positions.
        host.level.setBlockAndUpdate(LAMP, Blocks.AIR.defaultBlockState());
        host.place("simplylight:rodlamp", moved);
        host.place(ModBlocks.SMART_SWITCH.get(), new BlockPos(3200, 64, 0));
        // The stored address resolves through the sub-level reference to the moved position.
        assertEquals(Optional.of(GlobalPos.of(Level.OVERWORLD, moved)), address.resolve(host.level));
        host.power(SWITCH.above(), 6);
        host.power(new BlockPos(3200, 65, 0), 4);
        host.ticks(3);
        // The moved rod still follows the first switch: 15 − 6 = 9.
        assertEquals(9, host.level.getBlockState(moved).getValue(SMART_POWER));
        host.power(dimmer.above(), 15);
        // The dimmer follows the moved switch, 15 − 4 = 11, and its own neighbour's 15 has no
        // effect.
        assertEquals(11, host.level.getBlockState(dimmer).getValue(DimmerLight.POWER));
    }
}
