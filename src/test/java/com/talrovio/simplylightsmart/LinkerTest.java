/*
 * Exercises the linker item in a fresh world with a smart switch at the origin and a blue lamp
 * post three blocks east, with the switch already linked to an empty selection. The toggle test
 * uses the item on blocks and reads the selection back from the stack. The refusal test bypasses
 * toggling: it writes selections straight into the stack's data component, uses the switch, and
 * reads the verdict from the action bar. Its checks run in sequence, and each one changes the
 * world that the next relies on.
 */
package com.talrovio.simplylightsmart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talrovio.simplylightsmart.item.SmartLinkerItem;
import com.talrovio.simplylightsmart.registry.ModBlocks;
import com.talrovio.simplylightsmart.registry.ModDataComponents;
import com.talrovio.simplylightsmart.smart.SmartLinkerSelection;
import com.talrovio.simplylightsmart.smart.SmartSwitchBlockEntity;
import com.talrovio.simplylightsmart.smart.SmartTargetAddress;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The linker toggles lamps in its selection and applies it to a switch, or refuses with a reason. */
class LinkerTest {
    private static final BlockPos SWITCH = new BlockPos(0, 64, 0);
    private static final BlockPos LAMP = new BlockPos(3, 64, 0);

    @TempDir
    Path folder;
    private TestHost host;
    private ItemStack linker;

    @BeforeEach
    void start() throws Exception {
        // Each test gets its own world in a new temporary folder, so nothing carries over between
        // tests.
        host = TestHost.start(folder);
        host.place(ModBlocks.SMART_SWITCH.get(), SWITCH);
        host.place("simplylight:lamp_post_blue", LAMP);
        // Linking with no targets clears the switch, so the test starts from an empty, linked
        // state; the returned stack is the linker the tests work on.
        linker = host.link(SWITCH);
        assertEquals("Links cleared", host.lastActionBar());
    }

    @Test
    void usingTheLinkerTogglesTheControlPosition() {
        // The post's top is two blocks above its base, and using it selects the base position, so
        // a post is selected as one light wherever it is clicked.
        assertEquals(InteractionResult.CONSUME, host.use(LAMP.above(2), false));
        assertEquals(List.of(LAMP), SmartLinkerItem.selectedTargets(linker));
        List<Component> tooltip = linker.getTooltipLines(null, host.player, TooltipFlag.NORMAL);
        assertEquals(List.of("Smart Linker", "Selected targets: 1"), tooltip.stream().map(Component::getString).toList());

        // A second use of the same light removes it instead of adding it twice.
        host.use(LAMP, false);
        assertEquals(List.of(), SmartLinkerItem.selectedTargets(linker));
        // A block that is not a light leaves the selection unchanged and returns PASS.
        assertEquals(InteractionResult.PASS, host.use(SWITCH.below(), false));
    }

    /**
     * Setting the component directly lets selections that toggling could never build, such as
     * duplicates or 65 entries, reach the switch's checks; using the switch with the flag set
     * applies the held selection, and the resulting message is returned.
     */
    private String apply(List<SmartTargetAddress> selection) {
        linker.set(ModDataComponents.LINKER_SELECTION.get(), new SmartLinkerSelection(selection));
        host.use(SWITCH, true);
        return host.lastActionBar();
    }

    private SmartTargetAddress lampAt(BlockPos pos) {
        host.place("simplylight:rodlamp", pos);
        return SmartSwitchBlockEntity.address(host.level, pos);
    }

    @Test
    void badSelectionsAreRefusedWithTheirReason() throws Exception {
        SmartTargetAddress lamp = SmartSwitchBlockEntity.address(host.level, LAMP);
        // 65 copies are one over the cap of 64, and the count is rejected before the duplicate
        // rule is reported.
        assertEquals("Linking failed: too many targets (at most 64)", apply(Collections.nCopies(65, lamp)));
        assertEquals("Linking failed: a target is selected twice", apply(List.of(lamp, lamp)));
        // The same coordinates as the switch, addressed in the nether, give an equal position in
        // another dimension.
        var nether = host.server.getLevel(Level.NETHER);
        assertEquals("Linking failed: a target is in another dimension",
                apply(List.of(SmartSwitchBlockEntity.address(nether, SWITCH))));
        // x = 129 is 129 blocks from the switch at x = 0, one past the limit; the last check shows
        // that x = 128 is still accepted.
        assertEquals("Linking failed: a target is out of range (128 blocks)", apply(List.of(lampAt(new BlockPos(129, 64, 0)))));

        SmartTargetAddress unloaded = lampAt(new BlockPos(100, 64, 0));
        // x = 100 lies in chunk 100 >> 4 = 6, so unloading chunk (6, 0) leaves that target
        // unloaded.
        host.level.unloadChunk(new ChunkPos(6, 0));
        assertEquals("Linking failed: a target is no complete, loaded light", apply(List.of(unloaded)));
        // Breaking the post's top section leaves its base without a complete light, which is
        // refused with the same reason as an unloaded one.
        host.player.breakBlock(LAMP.above(2));
        assertEquals("Linking failed: a target is no complete, loaded light", apply(List.of(lamp)));

        BlockPos otherSwitch = new BlockPos(0, 64, 10);
        SmartTargetAddress rod = lampAt(new BlockPos(6, 64, 0));
        host.place(ModBlocks.SMART_SWITCH.get(), otherSwitch);
        // The rod at x = 6 is now owned by the other switch.
        host.link(otherSwitch, rod.fallback().pos());
        // apply writes to this stack, so it must be the one in hand when the switch is used.
        host.hold(linker);
        assertEquals("Linking failed: a target is linked to another switch", apply(List.of(rod)));
        // A lamp exactly 128 blocks away is the only one in this test that links.
        assertEquals("Linked 1 targets", apply(List.of(lampAt(new BlockPos(128, 64, 0)))));
    }
}
