/*
 * Queues light work per server level for loaded chunks, single block positions and smart switches,
 * and runs each item on the first server tick after it was queued. Each enqueue method stamps its
 * entry with the next tick number. After every server tick, onServerTick takes out the entries
 * that are due, collects them into a list, and only then runs the work, so work that enqueues more
 * entries does not change a map while it is being iterated. Chunk unloads drop queued work inside
 * that chunk, and a server stop clears everything. Before running, each item is checked to still
 * be current.
 */
package com.talrovio.simplylightsmart.original;

import com.talrovio.simplylightsmart.smart.SmartSwitchBlockEntity;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "simply_light_smart")
public final class DeferredLightWork {
    /**
     * Levels are compared by identity, and inner keys are packed chunk positions. A chunk has at
     * most one pending entry, and a later load overwrites the earlier one.
     */
    private static final Map<ServerLevel, Long2ObjectOpenHashMap<PendingChunk>> CHUNK_REFRESHES =
            new IdentityHashMap<>();
    /**
     * Maps each packed block position to the tick at which it becomes due. Because a repeat
     * enqueue uses put, the due tick moves to the later value.
     */
    private static final Map<ServerLevel, Long2LongOpenHashMap> POSITION_REFRESHES = new IdentityHashMap<>();
    /**
     * Switch entries are merged rather than overwritten, so an initialization request survives a
     * later refresh request for the same position.
     */
    private static final Map<ServerLevel, Long2ObjectOpenHashMap<PendingSwitch>> SWITCH_REFRESHES =
            new IdentityHashMap<>();

    private DeferredLightWork() {
    }

    /**
     * The global empty check answers without a map lookup when nothing at all is queued.
     */
    public static boolean hasPendingChunkWork(ServerLevel level, long chunkPosLong) {
        if (CHUNK_REFRESHES.isEmpty()) {
            return false;
        }

        Long2ObjectOpenHashMap<PendingChunk> chunks = CHUNK_REFRESHES.get(level);
        return chunks != null && chunks.containsKey(chunkPosLong);
    }

    public static void enqueueLoadedChunk(ServerLevel level, LevelChunk chunk) {
        Long2ObjectOpenHashMap<PendingChunk> chunks =
                CHUNK_REFRESHES.computeIfAbsent(level, ignored -> new Long2ObjectOpenHashMap<>());

        // Stores the LevelChunk object itself, so processChunks can tell whether this exact chunk
        // is still the loaded one when the entry comes due.
        chunks.put(chunk.getPos().toLong(), new PendingChunk(chunk, nextTick(level.getServer())));
    }

    public static void enqueuePositionRefresh(ServerLevel level, BlockPos pos) {
        Long2LongOpenHashMap positions =
                POSITION_REFRESHES.computeIfAbsent(level, ignored -> new Long2LongOpenHashMap());

        positions.put(pos.asLong(), nextTick(level.getServer()));
    }

    public static void enqueueLinkedTargetRefresh(ServerLevel sourceLevel, GlobalPos target) {
        // If the server has no level for the target dimension, nothing is queued.
        ServerLevel targetLevel = sourceLevel.getServer().getLevel(target.dimension());
        if (targetLevel != null) {
            enqueuePositionRefresh(targetLevel, target.pos());
        }
    }

    public static void enqueueSwitchInitialization(
            ServerLevel level,
            BlockPos pos,
            SmartSwitchBlockEntity switchEntity
    ) {
        Long2ObjectOpenHashMap<PendingSwitch> switches =
                SWITCH_REFRESHES.computeIfAbsent(level, ignored -> new Long2ObjectOpenHashMap<>());

        long posLong = pos.asLong();
        long eligibleTick = nextTick(level.getServer());
        PendingSwitch current = switches.get(posLong);

        if (current == null) {
            switches.put(posLong, new PendingSwitch(switchEntity, true, eligibleTick));
        } else {
            // The initialize flag is forced on, and the earlier due tick wins. For example, a
            // switch queued for tick 101 and queued again for tick 103 stays due at 101.
            switches.put(posLong, new PendingSwitch(switchEntity, true, Math.min(current.eligibleTick(), eligibleTick)));
        }
    }

    public static void enqueueSwitchRefresh(ServerLevel level, BlockPos pos, SmartSwitchBlockEntity switchEntity) {
        Long2ObjectOpenHashMap<PendingSwitch> switches =
                SWITCH_REFRESHES.computeIfAbsent(level, ignored -> new Long2ObjectOpenHashMap<>());

        long posLong = pos.asLong();
        long eligibleTick = nextTick(level.getServer());
        PendingSwitch current = switches.get(posLong);

        if (current == null) {
            switches.put(posLong, new PendingSwitch(switchEntity, false, eligibleTick));
        } else {
            // This keeps any pending initialization from current.initialize(), so a refresh never
            // downgrades it. It also takes the newest entity and the earlier due tick.
            switches.put(
                    posLong,
                    new PendingSwitch(
                            switchEntity,
                            current.initialize(),
                            Math.min(current.eligibleTick(), eligibleTick)
                    )
            );
        }
    }

    public static void onChunkUnload(ServerLevel level, long chunkPosLong) {
        // All three maps being empty means no level can hold anything to remove.
        if (CHUNK_REFRESHES.isEmpty() && POSITION_REFRESHES.isEmpty() && SWITCH_REFRESHES.isEmpty()) {
            return;
        }

        Long2ObjectOpenHashMap<PendingChunk> chunks = CHUNK_REFRESHES.get(level);
        if (chunks != null) {
            chunks.remove(chunkPosLong);

            if (chunks.isEmpty()) {
                CHUNK_REFRESHES.remove(level);
            }
        }

        // Unpacks the chunk coordinates so positions can be matched by shifting their block
        // coordinates.
        int chunkX = ChunkPos.getX(chunkPosLong);
        int chunkZ = ChunkPos.getZ(chunkPosLong);

        Long2LongOpenHashMap positions = POSITION_REFRESHES.get(level);
        if (positions != null) {
            ObjectIterator<Long2LongMap.Entry> iterator = positions.long2LongEntrySet().fastIterator();

            while (iterator.hasNext()) {
                long posLong = iterator.next().getLongKey();

                // An arithmetic shift by 4 turns a block coordinate into its chunk coordinate,
                // including negative values. Block x 37 gives chunk 2, and block x -1 gives chunk
                // -1.
                if ((BlockPos.getX(posLong) >> 4) == chunkX && (BlockPos.getZ(posLong) >> 4) == chunkZ) {
                    iterator.remove();
                }
            }

            // Empty per-level maps are dropped so the outer isEmpty checks keep skipping work.
            if (positions.isEmpty()) {
                POSITION_REFRESHES.remove(level);
            }
        }

        Long2ObjectOpenHashMap<PendingSwitch> switches = SWITCH_REFRESHES.get(level);
        if (switches != null) {
            ObjectIterator<Long2ObjectMap.Entry<PendingSwitch>> iterator = switches.long2ObjectEntrySet().fastIterator();

            while (iterator.hasNext()) {
                long posLong = iterator.next().getLongKey();

                if ((BlockPos.getX(posLong) >> 4) == chunkX && (BlockPos.getZ(posLong) >> 4) == chunkZ) {
                    iterator.remove();
                }
            }

            if (switches.isEmpty()) {
                SWITCH_REFRESHES.remove(level);
            }
        }
    }

    /**
     * Runs in the Post phase, after the tick's own work. Chunks are processed first, then
     * positions, then switches.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (CHUNK_REFRESHES.isEmpty() && POSITION_REFRESHES.isEmpty() && SWITCH_REFRESHES.isEmpty()) {
            return;
        }

        // Due entries are those whose stored tick is at most this count.
        long currentTick = event.getServer().getTickCount();

        if (!CHUNK_REFRESHES.isEmpty()) {
            processChunks(currentTick);
        }

        if (!POSITION_REFRESHES.isEmpty()) {
            processPositions(currentTick);
        }

        if (!SWITCH_REFRESHES.isEmpty()) {
            processSwitches(currentTick);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        CHUNK_REFRESHES.clear();
        POSITION_REFRESHES.clear();
        SWITCH_REFRESHES.clear();
    }

    /**
     * Phase one takes due entries out of the maps. Phase two runs them once iteration is over.
     */
    private static void processChunks(long currentTick) {
        // The list is created lazily, so a tick with nothing due allocates nothing.
        List<ReadyChunk> ready = null;
        Iterator<Map.Entry<ServerLevel, Long2ObjectOpenHashMap<PendingChunk>>> levelIterator =
                CHUNK_REFRESHES.entrySet().iterator();

        while (levelIterator.hasNext()) {
            Map.Entry<ServerLevel, Long2ObjectOpenHashMap<PendingChunk>> levelEntry = levelIterator.next();
            ServerLevel level = levelEntry.getKey();
            Long2ObjectOpenHashMap<PendingChunk> chunks = levelEntry.getValue();
            ObjectIterator<Long2ObjectMap.Entry<PendingChunk>> chunkIterator = chunks.long2ObjectEntrySet().fastIterator();

            while (chunkIterator.hasNext()) {
                Long2ObjectMap.Entry<PendingChunk> entry = chunkIterator.next();
                PendingChunk pending = entry.getValue();

                // Entries that are not yet due stay in the map for a later tick.
                if (pending.eligibleTick() > currentTick) {
                    continue;
                }

                long chunkPosLong = entry.getLongKey();
                // Removal goes through the iterator, which is the only safe way to remove while
                // iterating a fastutil entry set.
                chunkIterator.remove();

                if (ready == null) {
                    ready = new ArrayList<>();
                }

                ready.add(new ReadyChunk(level, chunkPosLong, pending.chunk()));
            }

            // Removing the level through the outer iterator keeps the map consistent while it is
            // being traversed.
            if (chunks.isEmpty()) {
                levelIterator.remove();
            }
        }

        if (ready == null) {
            return;
        }

        for (ReadyChunk item : ready) {
            LevelChunk current = item.level().getChunkSource()
                    .getChunkNow(ChunkPos.getX(item.chunkPos()), ChunkPos.getZ(item.chunkPos()));

            // An identity comparison skips chunks that were unloaded (getChunkNow returns null) or
            // reloaded as a new object since they were queued.
            if (current == item.chunk()) {
                OriginalLightEvents.refreshLoadedChunk(item.level(), current);
            }
        }
    }

    /**
     * Works the same two phases as processChunks, but each map value is just the due tick.
     */
    private static void processPositions(long currentTick) {
        List<ReadyPosition> ready = null;
        Iterator<Map.Entry<ServerLevel, Long2LongOpenHashMap>> levelIterator =
                POSITION_REFRESHES.entrySet().iterator();

        while (levelIterator.hasNext()) {
            Map.Entry<ServerLevel, Long2LongOpenHashMap> levelEntry = levelIterator.next();
            ServerLevel level = levelEntry.getKey();
            Long2LongOpenHashMap positions = levelEntry.getValue();
            ObjectIterator<Long2LongMap.Entry> posIterator = positions.long2LongEntrySet().fastIterator();

            while (posIterator.hasNext()) {
                Long2LongMap.Entry entry = posIterator.next();

                if (entry.getLongValue() > currentTick) {
                    continue;
                }

                long posLong = entry.getLongKey();
                posIterator.remove();

                if (ready == null) {
                    ready = new ArrayList<>();
                }

                ready.add(new ReadyPosition(level, posLong));
            }

            if (positions.isEmpty()) {
                levelIterator.remove();
            }
        }

        if (ready == null) {
            return;
        }

        for (ReadyPosition item : ready) {
            BlockPos pos = BlockPos.of(item.pos());
            // getChunkNow only returns a chunk that is already loaded, so a refresh never forces a
            // chunk to load.
            LevelChunk chunk = item.level().getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);

            if (chunk != null) {
                OriginalLightAdapter.refreshLocal(item.level(), pos);
            }
        }
    }

    /**
     * Works the same two phases as processChunks, carrying the switch entity and its initialize
     * flag.
     */
    private static void processSwitches(long currentTick) {
        List<ReadySwitch> ready = null;
        Iterator<Map.Entry<ServerLevel, Long2ObjectOpenHashMap<PendingSwitch>>> levelIterator =
                SWITCH_REFRESHES.entrySet().iterator();

        while (levelIterator.hasNext()) {
            Map.Entry<ServerLevel, Long2ObjectOpenHashMap<PendingSwitch>> levelEntry = levelIterator.next();
            ServerLevel level = levelEntry.getKey();
            Long2ObjectOpenHashMap<PendingSwitch> switches = levelEntry.getValue();
            ObjectIterator<Long2ObjectMap.Entry<PendingSwitch>> switchIterator = switches.long2ObjectEntrySet().fastIterator();

            while (switchIterator.hasNext()) {
                Long2ObjectMap.Entry<PendingSwitch> entry = switchIterator.next();
                PendingSwitch pending = entry.getValue();

                if (pending.eligibleTick() > currentTick) {
                    continue;
                }

                long posLong = entry.getLongKey();
                switchIterator.remove();

                if (ready == null) {
                    ready = new ArrayList<>();
                }

                ready.add(new ReadySwitch(level, posLong, pending.switchEntity(), pending.initialize()));
            }

            if (switches.isEmpty()) {
                levelIterator.remove();
            }
        }

        if (ready == null) {
            return;
        }

        for (ReadySwitch item : ready) {
            BlockPos pos = BlockPos.of(item.pos());

            // Skips the item when the block entity at the position has been removed or replaced
            // since it was queued.
            if (item.level().getBlockEntity(pos) != item.switchEntity()) {
                continue;
            }

            // Initialization takes priority over refresh, since a merged entry keeps the flag once
            // it has been set.
            if (item.initialize()) {
                item.switchEntity().initializeAfterLoad();
            } else {
                item.switchEntity().refreshSignal();
            }
        }
    }

    /**
     * An item queued while the tick count is 50 is due at 51, so the Post handler at count 50
     * skips it and runs it once the count reaches 51.
     */
    private static long nextTick(MinecraftServer server) {
        return server.getTickCount() + 1L;
    }

    /**
     * Holds the chunk object as it was at enqueue time, for the identity check.
     */
    private record PendingChunk(LevelChunk chunk, long eligibleTick) {
    }

    /**
     * Ready records carry their level because they have already left the per-level maps.
     */
    private record ReadyChunk(ServerLevel level, long chunkPos, LevelChunk chunk) {
    }

    private record ReadyPosition(ServerLevel level, long pos) {
    }

    /**
     * The initialize flag chooses between initializeAfterLoad and refreshSignal when the entry
     * runs.
     */
    private record PendingSwitch(SmartSwitchBlockEntity switchEntity, boolean initialize, long eligibleTick) {
    }

    private record ReadySwitch(ServerLevel level, long pos, SmartSwitchBlockEntity switchEntity, boolean initialize) {
    }
}
