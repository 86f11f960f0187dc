/*
 * Block entity for a smart switch that keeps its own ordered copy of linked targets and its last
 * neighbour signal. Both are mirrored into the shared link saved data, which decides ownership
 * across switches. applyLinks validates a request, asks the saved data to swap this switch's
 * targets, then updates the local set and queues refreshes for old and new targets. Signal changes
 * and post-load initialization also queue target refreshes through DeferredLightWork instead of
 * touching lights directly.
 */
package com.talrovio.simplylightsmart.smart;

import com.talrovio.simplylightsmart.original.DeferredLightWork;
import com.talrovio.simplylightsmart.original.OriginalLightAdapter;
import com.talrovio.simplylightsmart.registry.ModBlockEntities;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public final class SmartSwitchBlockEntity extends BlockEntity {
    /**
     * Compared with the raw request size, before duplicates are found.
     */
    public static final int MAX_LINKS = 64;
    /**
     * Compared in squared form, so a target is in range when its squared distance is at most
     * 16384.
     */
    public static final double MAX_LINK_DISTANCE = 128.0;

    private static final String TARGETS_TAG = "targets";

    /**
     * Insertion-ordered so saved NBT and the count returned by applyLinks follow the order the
     * player chose.
     */
    private final Set<SmartTargetAddress> linkedTargets = new LinkedHashSet<>();
    private int signal;

    public SmartSwitchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SMART_SWITCH.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Initialization is queued on server levels only; client copies never read the shared
        // saved data.
        if (level instanceof ServerLevel serverLevel) {
            DeferredLightWork.enqueueSwitchInitialization(serverLevel, worldPosition, this);
        }
    }

    /**
     * Re-reads the neighbour signal, which also writes it to the shared data, then refreshes all
     * loaded targets even if the signal is unchanged.
     */
    public void initializeAfterLoad() {
        refreshSignal();
        enqueueTargetRefreshes(linkedTargets);
    }

    public int signal() {
        return signal;
    }

    public Set<SmartTargetAddress> linkedTargets() {
        // Copied so the caller sees a snapshot that later link changes do not alter.
        return Collections.unmodifiableSet(new LinkedHashSet<>(linkedTargets));
    }

    public LinkApplicationResult applyLinks(ServerPlayer player, List<SmartTargetAddress> requestedTargets) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return LinkApplicationResult.failure("not_server");
        }

        // Checked before de-duplication, so 65 entries fail here even if some repeat.
        if (requestedTargets.size() > MAX_LINKS) {
            return LinkApplicationResult.failure("too_many_targets");
        }

        SmartTargetAddress switchPos = address(serverLevel, worldPosition);
        LinkedHashSet<SmartTargetAddress> uniqueTargets = new LinkedHashSet<>(requestedTargets);
        // Any repeated entry rejects the whole request instead of being silently merged.
        if (uniqueTargets.size() != requestedTargets.size()) {
            return LinkApplicationResult.failure("duplicate_target");
        }

        // The first failing target decides the reason, and nothing has been persisted yet; an
        // address that cannot resolve is reported as a different dimension.
        for (SmartTargetAddress target : uniqueTargets) {
            GlobalPos resolvedTarget = target.resolve(serverLevel).orElse(null);
            if (resolvedTarget == null || !resolvedTarget.dimension().equals(serverLevel.dimension())) {
                return LinkApplicationResult.failure("different_dimension");
            }
            if (!isWithinLinkRange(serverLevel, worldPosition, resolvedTarget)) {
                return LinkApplicationResult.failure("out_of_range");
            }
            ServerLevel targetLevel = serverLevel.getServer().getLevel(resolvedTarget.dimension());
            // Shifting by 4 turns block coordinates into chunk coordinates, so x = -1 gives chunk
            // -1; getChunkNow returns null for chunks that are not loaded, which fails as an
            // invalid target.
            LevelChunk targetChunk = targetLevel == null
                    ? null
                    : targetLevel.getChunkSource().getChunkNow(resolvedTarget.pos().getX() >> 4, resolvedTarget.pos().getZ() >> 4);
            if (targetChunk == null || !isValidTarget(targetLevel, resolvedTarget.pos())) {
                return LinkApplicationResult.failure("invalid_target");
            }
        }

        SmartLinkSavedData links = SmartLinkSavedData.get(serverLevel);
        // The shared data is the only place that sees other switches' links; if it refuses, the
        // local set stays unchanged.
        if (!links.replaceTargets(switchPos, linkedTargets, uniqueTargets)) {
            return LinkApplicationResult.failure("target_already_linked");
        }

        // Copied before clearing so targets that were just unlinked still get refreshed below.
        Set<SmartTargetAddress> previousTargets = Set.copyOf(linkedTargets);
        linkedTargets.clear();
        linkedTargets.addAll(uniqueTargets);
        setChanged();

        enqueueTargetRefreshes(previousTargets);
        enqueueTargetRefreshes(linkedTargets);
        return LinkApplicationResult.success(linkedTargets.size());
    }

    public void clearLinks() {
        if (level instanceof ServerLevel serverLevel) {
            // Shared links and signal are removed first, including fallback matches, then the
            // local set.
            clearPersistedLinks(serverLevel, worldPosition);
            linkedTargets.clear();
            setChanged();
        }
    }

    /**
     * Static so it can clear links for a position without a loaded block entity; it returns the
     * targets that lost their owner.
     */
    public static Set<SmartTargetAddress> clearPersistedLinks(ServerLevel level, BlockPos pos) {
        Set<SmartTargetAddress> previousTargets = SmartLinkSavedData.get(level).removeSwitch(address(level, pos));
        for (SmartTargetAddress target : previousTargets) {
            target.resolve(level).ifPresent(resolved -> DeferredLightWork.enqueueLinkedTargetRefresh(level, resolved));
        }
        return previousTargets;
    }

    public void forgetTarget(SmartTargetAddress target) {
        // Local only; the shared saved data is left as it is.
        if (linkedTargets.remove(target)) {
            setChanged();
        }
    }

    public void refreshSignal() {
        if (level instanceof ServerLevel serverLevel) {
            // The shared signal is written on every call, but setSwitchSignal dirties only on
            // change; targets refresh only when the local value differs.
            int nextSignal = serverLevel.getBestNeighborSignal(worldPosition);
            SmartLinkSavedData.get(serverLevel).setSwitchSignal(address(serverLevel, worldPosition), nextSignal);
            if (signal != nextSignal) {
                signal = nextSignal;
                setChanged();
                enqueueTargetRefreshes(linkedTargets);
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("signal", signal);
        ListTag targets = new ListTag();
        for (SmartTargetAddress target : linkedTargets) {
            CompoundTag targetTag = new CompoundTag();
            // An empty key prefix, which loadAdditional reads back the same way.
            target.write(targetTag, "");
            targets.add(targetTag);
        }
        tag.put(TARGETS_TAG, targets);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing tag reads as 0; loading does not touch the shared data, which is resynced
        // later by initializeAfterLoad.
        signal = tag.getInt("signal");
        linkedTargets.clear();
        ListTag targets = tag.getList(TARGETS_TAG, Tag.TAG_COMPOUND);
        for (int i = 0; i < targets.size(); i++) {
            CompoundTag target = targets.getCompound(i);
            // Entries that fail to read are skipped, so the loaded set may be smaller than what
            // was saved.
            SmartTargetAddress.read(target, "").ifPresent(linkedTargets::add);
        }
    }

    public static SmartTargetAddress address(ServerLevel level, BlockPos pos) {
        return SmartTargetAddress.capture(level, pos);
    }

    public static boolean isWithinLinkRange(ServerLevel switchLevel, BlockPos switchPos, GlobalPos target) {
        // Inclusive bound, so a target exactly 128 blocks away is still in range.
        return SableLinkDistance.distanceSquared(switchLevel, switchPos, target.pos()) <= MAX_LINK_DISTANCE * MAX_LINK_DISTANCE;
    }

    public static double distanceSquared(ServerLevel level, BlockPos first, BlockPos second) {
        return SableLinkDistance.distanceSquared(level, first, second);
    }

    private void enqueueTargetRefreshes(Iterable<SmartTargetAddress> targets) {
        if (level instanceof ServerLevel serverLevel) {
            for (SmartTargetAddress target : targets) {
                // Targets that no longer resolve are skipped without removing them from the set.
                target.resolve(serverLevel).ifPresent(resolved -> DeferredLightWork.enqueueLinkedTargetRefresh(serverLevel, resolved));
            }
        }
    }

    private static boolean isValidTarget(ServerLevel level, BlockPos pos) {
        return OriginalLightAdapter.isValidTarget(level, pos);
    }

    /**
     * On failure the linked count is always 0 and the reason is a short key such as
     * "out_of_range"; on success it is "ok".
     */
    public record LinkApplicationResult(boolean success, String reason, int linkedCount) {
        public static LinkApplicationResult success(int linkedCount) {
            return new LinkApplicationResult(true, "ok", linkedCount);
        }

        public static LinkApplicationResult failure(String reason) {
            return new LinkApplicationResult(false, reason, 0);
        }
    }
}
