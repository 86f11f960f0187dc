// Stand-in for Minecraft 1.21.1: the server (overworld and nether, ticks, tasks, players, saving to a world folder).
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements Executor {
    private final Path worldDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private int tickCount;

    /** Opens (or creates) the world in the folder; the nether lives in DIM-1. */
    public MinecraftServer(Path worldDirectory) {
        this.worldDirectory = worldDirectory;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldDirectory));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, worldDirectory.resolve("DIM-1")));
    }
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public int getTickCount() { return tickCount; }

    /** Queues the task for the next tick. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** Counts the tick, runs the queued tasks (also those they queue), then posts ServerTickEvent.Post. */
    public void tick() {
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Host op: a player in the overworld, or where it was saved with its hand items. */
    public ServerPlayer addPlayer(String name) {
        ServerPlayer player = new ServerPlayer(this, overworld(), name);
        CompoundTag tag = read(playerFile(name));
        if (tag != null) {
            ServerLevel level = getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("Dimension"))));
            if (level != null) player.setLevel(level);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.parseOptional(registryAccess(), tag.getCompound("MainHand")));
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.parseOptional(registryAccess(), tag.getCompound("OffHand")));
        }
        players.add(player);
        return player;
    }
    private Path playerFile(String name) { return worldDirectory.resolve("playerdata").resolve(name + ".dat"); }
    private static CompoundTag read(Path file) {
        try {
            return NbtIo.readCompressed(file);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** Host op: saves the levels (chunks, saved data) and the players' hand items. */
    public void saveAll() {
        levels.values().forEach(ServerLevel::save);
        for (ServerPlayer player : players) {
            CompoundTag tag = new CompoundTag();
            tag.putString("Dimension", player.level().dimension().location().toString());
            tag.put("MainHand", player.getMainHandItem().saveOptional(registryAccess()));
            tag.put("OffHand", player.getOffhandItem().saveOptional(registryAccess()));
            try {
                NbtIo.writeCompressed(tag, playerFile(player.getScoreboardName()));
            } catch (IOException e) { throw new UncheckedIOException(e); }
        }
    }

    /** Saves everything, then posts ServerStoppedEvent. */
    public void stop() {
        saveAll();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }
}
