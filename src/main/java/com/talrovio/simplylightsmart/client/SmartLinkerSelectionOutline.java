/*
 * Each frame after translucent blocks, draws green boxes around the targets stored on a Smart
 * Linker held in either hand, and lines between each lamp and switch pair the server reports.
 * While a selection is shown, it asks the server for fresh pairs at most every 250 ms. The reply
 * arrives through setLinkedTargets and replaces the shared list that the render pass reads. Boxes
 * and line ends go through SableOutlineProjection so that they follow moving sub-levels.
 */
package com.talrovio.simplylightsmart.client;

import com.talrovio.simplylightsmart.item.SmartLinkerItem;
import com.talrovio.simplylightsmart.network.LinkerHighlightsPayload;
import com.talrovio.simplylightsmart.network.RequestLinkerHighlightsPayload;
import com.talrovio.simplylightsmart.original.OriginalLightAdapter;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Outlines the held Smart Linker's selected targets and draws lines between linked lamps and switches. */
@EventBusSubscriber(modid = "simply_light_smart", value = Dist.CLIENT)
public final class SmartLinkerSelectionOutline {
    /**
     * Minimum gap between highlight requests, so the server is asked about four times a second and
     * not every frame.
     */
    private static final long HIGHLIGHT_REFRESH_MILLIS = 250L;
    private static final float RED = 0.25F;
    private static final float GREEN = 1.0F;
    private static final float BLUE = 0.25F;
    private static final float ALPHA = 1.0F;

    /**
     * Last pairs received from the server. It is emptied whenever nothing is selected, so pairs
     * from an old selection are not drawn when a new one appears.
     */
    private static List<LinkerHighlightsPayload.LinkPair> linkedTargets = List.of();
    /**
     * Starts at 0, so the first frame with a selection sends a request right away.
     */
    private static long lastHighlightRequest;

    private SmartLinkerSelectionOutline() {
    }

    @SubscribeEvent
    public static void renderSelectedTargets(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;

        if (player == null || level == null) {
            return;
        }

        ItemStack linker = player.getMainHandItem();
        List<BlockPos> targets = SmartLinkerItem.selectedTargets(linker);

        // The off hand is used only when the main hand's stack has no targets. The stack chosen
        // here also supplies the dimension below.
        if (targets.isEmpty()) {
            linker = player.getOffhandItem();
            targets = SmartLinkerItem.selectedTargets(linker);
        }

        ResourceKey<Level> selectionDimension = SmartLinkerItem.selectedDimension(linker);

        // Targets saved in another dimension are not drawn, because their positions would point at
        // unrelated blocks in this level.
        if (targets.isEmpty() || !level.dimension().equals(selectionDimension)) {
            linkedTargets = List.of();
            return;
        }

        long now = System.currentTimeMillis();

        // For example, after a request at 1000 ms, a frame at 1200 ms sends nothing and a frame at
        // 1250 ms sends the next one.
        if (now - lastHighlightRequest >= HIGHLIGHT_REFRESH_MILLIS) {
            PacketDistributor.sendToServer(new RequestLinkerHighlightsPayload());
            lastHighlightRequest = now;
        }

        PoseStack poseStack = event.getPoseStack();
        Vec3 camera = event.getCamera().getPosition();
        MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lines());

        poseStack.pushPose();
        // Vertices are given in world coordinates, so the pose is shifted by the camera position
        // to make them camera-relative. popPose below undoes the shift.
        poseStack.translate(-camera.x, -camera.y, -camera.z);

        for (BlockPos target : targets) {
            // Positions in unloaded chunks are skipped because their block state is not known
            // here.
            if (!level.hasChunkAt(target)) {
                continue;
            }

            BlockState state = level.getBlockState(target);
            // Enabled SimplyLight blocks use the adapter's selection shape; other blocks use their
            // normal shape.
            VoxelShape shape = OriginalLightAdapter.isLocallyEnabled(state)
                    ? OriginalLightAdapter.selectionShape(level, target, state)
                    : state.getShape(level, target);

            if (shape.isEmpty()) {
                continue;
            }

            // The small inflation keeps the outline just outside the block faces so it does not
            // flicker against them.
            AABB bounds = shape.bounds().move(target).inflate(0.002);
            bounds = SableOutlineProjection.projectBounds(level, bounds,
                    event.getPartialTick().getGameTimeDeltaPartialTick(false));
            LevelRenderer.renderLineBox(poseStack, consumer, bounds, RED, GREEN, BLUE, ALPHA);
        }

        // Each pair is drawn as one segment between the visual centres of its lamp and its switch.
        for (LinkerHighlightsPayload.LinkPair link : linkedTargets) {
            float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
            Vec3 lamp = visualCenter(level, link.lamp(), partialTick);
            Vec3 smartSwitch = visualCenter(level, link.smartSwitch(), partialTick);
            drawLine(consumer, poseStack, lamp, smartSwitch);
        }

        poseStack.popPose();
        // The lines buffer is flushed right away so these lines are drawn in this stage and not
        // deferred.
        bufferSource.endBatch(RenderType.lines());
    }

    /**
     * The list is copied immutably so later changes to the payload's list cannot alter what is
     * rendered.
     */
    public static void setLinkedTargets(List<LinkerHighlightsPayload.LinkPair> links) {
        linkedTargets = List.copyOf(links);
    }

    /**
     * Adds the two vertices of one segment in the lines render type, with a fixed upward normal
     * and a translucent green colour.
     */
    private static void drawLine(VertexConsumer consumer, PoseStack poseStack, Vec3 from, Vec3 to) {
        PoseStack.Pose pose = poseStack.last();
        consumer.addVertex(pose, (float) from.x, (float) from.y, (float) from.z)
                .setColor(0.35F, 1.0F, 0.35F, 0.9F)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
        consumer.addVertex(pose, (float) to.x, (float) to.y, (float) to.z)
                .setColor(0.35F, 1.0F, 0.35F, 0.9F)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    private static Vec3 visualCenter(ClientLevel level, BlockPos pos, float partialTick) {
        // When the chunk is unloaded, the block centre is projected as a zero-size box, so a line
        // can still reach positions that are not loaded.
        if (!level.hasChunkAt(pos)) {
            return SableOutlineProjection.projectBounds(level,
                    new AABB(Vec3.atCenterOf(pos), Vec3.atCenterOf(pos)), partialTick).getCenter();
        }

        BlockState state = level.getBlockState(pos);
        VoxelShape shape = OriginalLightAdapter.isLocallyEnabled(state)
                ? OriginalLightAdapter.selectionShape(level, pos, state)
                : state.getShape(level, pos);
        // Uses the centre of the block's visible shape, so a line meets small lamps at their body
        // and not at the middle of the block cell. An empty shape falls back to the cell centre.
        Vec3 center = shape.isEmpty() ? Vec3.atCenterOf(pos) : shape.bounds().move(pos).getCenter();
        return SableOutlineProjection.projectBounds(level,
                new AABB(center, center), partialTick).getCenter();
    }
}
