/*
 * Tests the chat report that the debugger item prints when used on a block. For a switch it lists
 * the targets and compares each one with the saved link index; for a lamp it gives mode, power,
 * owner and whether the owner lists it. report clears the chat, equips the debugger and uses it,
 * so each call returns only the lines from that one use. The second test edits SmartLinkSavedData
 * directly so the index and a switch's target list disagree.
 */
package com.talrovio.simplylightsmart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrovio.simplylightsmart.registry.ModBlocks;
import com.talrovio.simplylightsmart.registry.ModItems;
import com.talrovio.simplylightsmart.smart.SmartLinkSavedData;
import com.talrovio.simplylightsmart.smart.SmartSwitchBlockEntity;
import com.talrovio.simplylightsmart.smart.SmartTargetAddress;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The debugger's reports on a switch, on a lamp and on anything else, with their statuses. */
class DebuggerTest {
    private static final BlockPos SWITCH = new BlockPos(0, 64, 0);
    private static final BlockPos LAMP = new BlockPos(20, 64, 0);

    @TempDir
    Path folder;
    private TestHost host;

    private List<String> report(BlockPos pos) {
        host.player.chat.clear();
        host.hold(new ItemStack(ModItems.SMART_DEBUGGER.get()));
        host.use(pos, false);
        return host.player.chat.stream().map(Component::getString).toList();
    }

    @Test
    void reportsSwitchesLampsAndTheirStatuses() throws Exception {
        host = TestHost.start(folder);
        host.place(ModBlocks.SMART_SWITCH.get(), SWITCH);
        host.place("simplylight:illuminant_block", LAMP);
        // Targets are numbered in the order they were selected.
        List<Integer> order = List.of(3, -2, 5, -4, 1, -6);
        order.forEach(z -> host.place("simplylight:rodlamp", LAMP.offset(0, 0, z)));
        host.link(SWITCH, order.stream().map(z -> LAMP.offset(0, 0, z)).toArray(BlockPos[]::new));
        // indexOf gives the selection number because the offsets are distinct.
        assertEquals(order.stream().map(z -> "Target " + (order.indexOf(z) + 1) + ": minecraft:overworld @ 20, 64, " + z).toList(),
                report(SWITCH).stream().filter(line -> line.startsWith("Target")).toList());
        // Linking again replaces the six earlier targets, so the report shows "1 targets".
        host.link(SWITCH, LAMP);
        // Signal 6 reaches the switch from the block above it; after the ticks the lamp shows
        // power 6 from its owner while its own local signal is 0.
        host.power(SWITCH.above(), 6);
        host.ticks(3);

        assertEquals(List.of("Smart Switch at 0, 64, 0", "Signal 6, 1 targets", "Address: minecraft:overworld @ 0, 64, 0",
                "Target 1: minecraft:overworld @ 20, 64, 0",
                "minecraft:overworld @ 20, 64, 0: matches (minecraft:overworld @ 20, 64, 0); index: owned by this switch"),
                report(SWITCH));
        assertEquals(List.of("Light simplylight:illuminant_block at 20, 64, 0", "Mode native, power 6, local signal 0",
                "Address: minecraft:overworld @ 20, 64, 0", "Owner: minecraft:overworld @ 0, 64, 0, stored signal 6",
                "Owner switch: loaded, signal 6, 1 targets", "Owner's target list holds this light",
                "Effective signal 6, expected emission 6"), report(LAMP));
        // A block with no light role gets a single "not supported" line.
        assertEquals(List.of("minecraft:stone is not supported"), report(LAMP.below()));

        // A lamp replaced without a player's break keeps its link: the switch lists an invalid target.
        host.level.setBlockAndUpdate(LAMP, Blocks.STONE.defaultBlockState());
        // Replacing the lamp with setBlockAndUpdate, rather than a player's break, leaves the
        // index entry in place, so the switch reports an invalid target.
        assertEquals("minecraft:overworld @ 20, 64, 0: invalid target (now minecraft:overworld @ 20, 64, 0); index: owned by this switch",
                report(SWITCH).getLast());
        host.level.unloadChunk(new ChunkPos(LAMP));
        assertEquals("minecraft:overworld @ 20, 64, 0: chunk not loaded; index: owned by this switch", report(SWITCH).getLast());

        // An owner whose chunk is unloaded, or whose position holds no switch, is reported as such.
        BlockPos rod = new BlockPos(40, 64, 0);
        host.place("simplylight:rodlamp", rod);
        host.link(SWITCH, rod);
        host.level.unloadChunk(new ChunkPos(SWITCH));
        assertEquals("Owner switch: chunk not loaded", report(rod).get(4));
        BlockPos stale = new BlockPos(60, 64, 0);
        host.place("simplylight:rodlamp", stale);
        // The owner address recorded here is the position above the lamp, where no switch was
        // placed.
        SmartLinkSavedData.get(host.level).replaceTargets(SmartSwitchBlockEntity.address(host.level, stale.above()), Set.of(),
                Set.of(SmartSwitchBlockEntity.address(host.level, stale)));
        assertEquals("Owner switch: missing at its position", report(stale).get(4));
    }

    @Test
    void reportsLinkRecordsThatDisagree() throws Exception {
        host = TestHost.start(folder);
        BlockPos listedElsewhere = LAMP.offset(3, 0, 0);
        BlockPos subLevelOwned = LAMP.offset(6, 0, 0);
        host.place(ModBlocks.SMART_SWITCH.get(), SWITCH);
        for (BlockPos pos : List.of(LAMP, listedElsewhere, subLevelOwned)) {
            host.place("simplylight:rodlamp", pos);
        }
        assertEquals("Owner: none", report(LAMP).get(3));
        host.link(SWITCH, LAMP);
        SmartLinkSavedData links = SmartLinkSavedData.get(host.level);
        SmartTargetAddress lamp = SmartSwitchBlockEntity.address(host.level, LAMP);
        // Removing the lamp from the index while the switch still lists it gives "index: missing".
        links.removeTarget(lamp);
        assertTrue(report(SWITCH).getLast().endsWith("; index: missing"));
        // The index now names a switch at z 5, whose address appears in the report.
        links.replaceTargets(SmartSwitchBlockEntity.address(host.level, SWITCH.offset(0, 0, 5)), Set.of(), Set.of(lamp));
        assertTrue(report(SWITCH).getLast().endsWith("; index: owned by minecraft:overworld @ 0, 64, 5"));

        links.replaceTargets(SmartSwitchBlockEntity.address(host.level, SWITCH), Set.of(), Set.of(SmartSwitchBlockEntity.address(host.level, listedElsewhere)));
        assertEquals(List.of("Owner switch: loaded, signal 0, 1 targets", "Owner's target list lacks this light"),
                report(listedElsewhere).subList(4, 6));
        // Without Sable an owner on a sub-level does not resolve.
        var subLevelSwitch = new SmartTargetAddress(GlobalPos.of(Level.OVERWORLD, SWITCH),
                Optional.of(new SmartTargetAddress.SubLevelReference(UUID.randomUUID(), SWITCH)));
        links.replaceTargets(subLevelSwitch, Set.of(), Set.of(SmartSwitchBlockEntity.address(host.level, subLevelOwned)));
        assertEquals("Owner switch: unresolved", report(subLevelOwned).get(4));
    }
}
