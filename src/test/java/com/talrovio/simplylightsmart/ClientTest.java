/*
 * Client-side tests run a TestHost server together with a Minecraft client, ticking each so
 * payloads pass between them. They check three things: a sneaking attack with the linker in the
 * main hand clears its selection, selected targets and linked pairs are drawn as vertices in the
 * lines render type, and block and item tints follow power.
 */
package com.talrovio.simplylightsmart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrovio.simplylightsmart.block.DimmerLight;
import com.talrovio.simplylightsmart.item.SmartLinkerItem;
import com.talrovio.simplylightsmart.original.OriginalLightAdapter;
import com.talrovio.simplylightsmart.registry.ModBlocks;
import com.talrovio.simplylightsmart.registry.ModItems;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On the client: the clear packet, the highlight round trip with outlines and lines, the tints. */
class ClientTest {
    private static final BlockPos SWITCH = new BlockPos(0, 64, 0);
    private static final BlockPos POST = new BlockPos(6, 64, 0);
    private static final BlockPos ROD = new BlockPos(9, 64, 3);

    @TempDir
    Path folder;
    private TestHost host;
    private Minecraft minecraft;

    @BeforeEach
    void start() throws Exception {
        host = TestHost.start(folder);
        // The client is attached to the host's server and player, so both sides see the same
        // world.
        minecraft = Minecraft.start(host.server, host.player, folder);
    }

    /** Runs a server tick and a client tick, so payloads and their queued work arrive. */
    private void roundTrip() {
        host.ticks(1);
        minecraft.tick();
    }

    /**
     * The frame is rendered at partial tick 0.5. Only the vertices of the lines render type are
     * returned, so the tests count vertices.
     */
    private List<MultiBufferSource.Vertex> frame() {
        minecraft.renderFrame(0.5f);
        return minecraft.renderBuffers().bufferSource().drawn(RenderType.lines());
    }

    @Test
    void sneakingLeftClickOnAirClearsTheSelection() {
        host.place("simplylight:rodlamp", ROD);
        ItemStack linker = host.link(SWITCH, ROD);
        minecraft.tick();
        // Attacks without sneaking; the one selected target stays selected.
        minecraft.startAttack();
        roundTrip();
        assertEquals(1, SmartLinkerItem.selectedTargets(linker).size());

        host.player.setShiftKeyDown(true);
        // The linker moves to the off hand and the main hand empties, so the sneaking attack is
        // made without the linker in the main hand, and the selection is kept.
        host.player.setItemInHand(InteractionHand.OFF_HAND, linker);
        host.hold(ItemStack.EMPTY);
        minecraft.tick();
        minecraft.startAttack();
        roundTrip();
        assertEquals(1, SmartLinkerItem.selectedTargets(linker).size());

        host.hold(linker);
        minecraft.tick();
        minecraft.startAttack();
        roundTrip();
        assertEquals(0, SmartLinkerItem.selectedTargets(linker).size());
        assertEquals("Selection cleared", host.lastActionBar());
    }

    @Test
    void selectionIsOutlinedAndLinkedPairsAreJoinedByLines() {
        // Counts the highlight requests that reach the server.
        ResourceLocation id = ResourceLocation.parse("simply_light_smart:request_linker_highlights");
        // The double cast through the raw type turns the map's wildcard registration into one
        // whose handler accepts any payload.
        @SuppressWarnings({"unchecked", "rawtypes"})
        var request = (PayloadRegistrar.Registration<CustomPacketPayload>) (PayloadRegistrar.Registration) PayloadRegistrar.TO_SERVER.get(id);
        AtomicInteger requests = new AtomicInteger();
        // The wrapper counts each request and then calls the original handler, so the server still
        // answers.
        PayloadRegistrar.TO_SERVER.put(id, new PayloadRegistrar.Registration<>(request.codec(), (payload, context) -> {
            requests.incrementAndGet();
            request.handler().handle(payload, context);
        }));
        host.place(ModBlocks.SMART_SWITCH.get(), SWITCH);
        host.place("simplylight:lamp_post", POST);
        host.place("simplylight:rodlamp", ROD);
        host.link(SWITCH, POST, ROD);
        minecraft.tick();

        // Two boxes, one of them round the whole post, before the server's answer arrives.
        List<MultiBufferSource.Vertex> drawn = frame();
        // 48 vertices are two outline boxes of 12 edges, each edge drawn with 2 vertices (24 per
        // box).
        assertEquals(48, drawn.size());
        // The first 24 vertices belong to the first box; a height above 2 shows it spans the whole
        // post rather than one block.
        double postHeight = drawn.subList(0, 24).stream().mapToDouble(v -> v.y).max().getAsDouble()
                - drawn.subList(0, 24).stream().mapToDouble(v -> v.y).min().getAsDouble();
        assertTrue(postHeight > 2.0, "post box height " + postHeight);
        // A second frame drawn before any answer still leaves the request count at 1, so a frame
        // does not resend the request.
        frame();
        assertEquals(1, requests.get());
        roundTrip();
        // 52 = 48 + 4, the two boxes plus one 2-vertex line for each of the two linked pairs.
        assertEquals(52, frame().size());

        // Another dimension draws nothing and drops the old lines.
        host.player.setLevel(host.server.getLevel(Level.NETHER));
        minecraft.tick();
        assertEquals(0, frame().size());
        host.player.setLevel(host.level);
        minecraft.tick();
        // Back in the overworld the boxes return but the lines do not, since they were dropped and
        // no round trip has fetched them again.
        assertEquals(48, frame().size());
    }

    @Test
    void tintsFollowPowerStagesAndSmartPower() {
        var colors = minecraft.getBlockColors();
        var dimmer = TestHost.block("simply_light_smart:red_dimmer_fixture").defaultBlockState();
        // Power 0 tints 0x242424 and power 15 tints 0xFFFFFF; between them the stages mostly span
        // three powers each.
        int[] expected = {0x242424, 0x484848, 0x484848, 0x686868, 0x686868, 0x686868, 0x909090, 0x909090, 0x909090,
                0xB0B0B0, 0xB0B0B0, 0xB0B0B0, 0xD0D0D0, 0xD0D0D0, 0xD0D0D0, 0xFFFFFF};
        for (int power = 0; power <= 15; power++) {
            assertEquals(expected[power], colors.getColor(dimmer.setValue(DimmerLight.POWER, power), null, null, 0));
        }
        // Tint index 1 stays white whatever the power.
        assertEquals(0xFFFFFF, colors.getColor(dimmer, null, null, 1));
        var items = minecraft.getItemColors();
        assertEquals(0x606060, items.getColor(new ItemStack(TestHost.block("simply_light_smart:red_inverted_dimmer_fixture")), 0));
        // -1 means the linker item is not tinted.
        assertEquals(-1, items.getColor(new ItemStack(ModItems.SMART_LINKER.get()), 0));

        var bulb = TestHost.block("simplylight:lightbulb_red").defaultBlockState();
        // A Simply Light bulb is tinted by SMART_POWER: 8 gives 0x939393 and 0 gives 0x181818.
        assertEquals(0x939393, colors.getColor(bulb.setValue(OriginalLightAdapter.SMART_POWER, 8), null, null, 0));
        assertEquals(0x181818, colors.getColor(bulb.setValue(OriginalLightAdapter.SMART_POWER, 0), null, null, 0));
    }
}
