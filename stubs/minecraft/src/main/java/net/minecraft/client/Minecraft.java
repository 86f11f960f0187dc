// Stand-in for Minecraft 1.21.1: the client. Made by the loader (FMLLoader.boot on the client); Minecraft.start joins
// an in-process server as one of its players. Runs drive it through tick(), renderFrame() and startAttack().
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import io.netty.buffer.Unpooled;
import java.io.File;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class Minecraft {
    private static Minecraft instance;
    public File gameDirectory;
    public LocalPlayer player;
    public ClientLevel level;
    private MinecraftServer server;
    private ServerPlayer serverPlayer;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockColors blockColors = new BlockColors();
    private final ItemColors itemColors = new ItemColors();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    /** Host op: the client joins the in-process server as serverPlayer, seeing the level of its dimension. */
    public static Minecraft start(MinecraftServer server, ServerPlayer serverPlayer, Path gameDirectory) {
        Minecraft mc = instance != null ? instance : new Minecraft(gameDirectory.toFile());
        mc.gameDirectory = gameDirectory.toFile();
        mc.server = server;
        mc.serverPlayer = serverPlayer;
        mc.level = new ClientLevel(serverPlayer.serverLevel());
        mc.player = new LocalPlayer(mc.level, serverPlayer.getScoreboardName());
        PacketDistributor.client = new PacketDistributor.ClientConnection(serverPlayer, mc.player, mc::execute);
        mc.sync();
        return mc;
    }

    /**
     * Always queues the task until the next tick(), whereas Minecraft's execute runs it at once
     * when called on the client thread outside queued work.
     */
    public void execute(Runnable task) { tasks.add(task); }

    /** Host op: one client tick: follow the server player, run queued client work, post ClientTickEvent.Post. */
    public void tick() {
        sync();
        for (Runnable t; (t = tasks.poll()) != null; ) t.run();
        // Posts only ClientTickEvent.Post, never the Pre event, and runs none of the game logic of
        // Minecraft's own tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void sync() {
        if (level.dimension() != serverPlayer.level().dimension()) {
            level = new ClientLevel(serverPlayer.serverLevel());
            player.setLevel(level);
        }
        player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        player.setShiftKeyDown(serverPlayer.isShiftKeyDown());
        for (InteractionHand hand : InteractionHand.values()) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), serverPlayer.registryAccess());
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, serverPlayer.getItemInHand(hand));
            player.setItemInHand(hand, ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
        }
    }

    /** Host op: renders one frame: RenderLevelStageEvent for each stage; drawn lines are kept in renderBuffers(). */
    public void renderFrame(float partialTick) {
        renderBuffers.bufferSource().clear();
        Camera camera = new Camera(player.position().add(0, player.isShiftKeyDown() ? 1.27 : 1.62, 0));
        PoseStack poseStack = new PoseStack();
        DeltaTracker delta = runsNormally -> partialTick;
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values())
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, delta, camera));
        renderBuffers.bufferSource().endBatch();
    }

    /** Host op: a left click with nothing targeted. */
    public void startAttack() { NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(player)); }

    public MinecraftServer getSingleplayerServer() { return server; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public BlockColors getBlockColors() { return blockColors; }
    public ItemColors getItemColors() { return itemColors; }
}
