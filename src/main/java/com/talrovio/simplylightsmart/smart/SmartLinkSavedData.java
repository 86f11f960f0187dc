/*
 * Keeps one shared record, for the whole server, of which switch owns each light target and the
 * last redstone signal seen at each switch, and round-trips both maps to NBT through save and
 * load. Every lookup tries an exact address match first and then falls back to a linear scan using
 * matchesFallback. The plain lookups re-key a fallback hit under the queried address and mark the
 * data dirty. The ReadOnly variants return the same value without changing either map. Because
 * targets are map keys, a target has at most one owning switch, while one switch may own many
 * targets.
 */
package com.talrovio.simplylightsmart.smart;

import com.talrovio.simplylightsmart.SimplyLightSmart;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class SmartLinkSavedData extends SavedData {
    private static final String DATA_NAME = "simply_light_smart_links";
    private static final String VERSION_TAG = "version";
    /**
     * Written on every save; load reads older or missing versions with the same layout and only
     * logs a warning for newer ones.
     */
    private static final int CURRENT_VERSION = 2;
    private static final String LINKS_TAG = "links";
    private static final String SWITCH_SIGNALS_TAG = "switch_signals";
    private static final String SIGNAL_TAG = "signal";

    /**
     * Keyed by target, so ownership checks in replaceTargets reduce to one lookup per target; many
     * keys may share the same switch value.
     */
    private final Map<SmartTargetAddress, SmartTargetAddress> switchByTarget = new HashMap<>();
    /**
     * Values stay in 0..15 because both load and setSwitchSignal clamp before storing.
     */
    private final Map<SmartTargetAddress, Integer> signalBySwitch = new HashMap<>();

    public static SmartLinkSavedData get(ServerLevel level) {
        // Always uses the overworld's data storage, whatever level is passed in, so switches in
        // every dimension share this single instance.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        SmartLinkSavedData::new,
                        SmartLinkSavedData::load,
                        DataFixTypes.SAVED_DATA_COMMAND_STORAGE
                ),
                DATA_NAME
        );
    }

    public static SmartLinkSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        SmartLinkSavedData data = new SmartLinkSavedData();
        // A missing version tag reads as 0, and no version-specific conversion follows, so every
        // version is parsed with the current layout.
        int version = tag.contains(VERSION_TAG) ? tag.getInt(VERSION_TAG) : 0;
        if (version > CURRENT_VERSION) {
            SimplyLightSmart.LOGGER.warn("Loading Smart Link data version {} with reader version {}", version, CURRENT_VERSION);
        }
        ListTag links = tag.getList(LINKS_TAG, Tag.TAG_COMPOUND);
        for (int i = 0; i < links.size(); i++) {
            CompoundTag entry = links.getCompound(i);
            // A link is kept only if both the target and switch halves read back; if either is
            // malformed the whole entry is dropped, and a repeated target keeps the later entry.
            SmartTargetAddress.read(entry, "target")
                    .flatMap(target -> SmartTargetAddress.read(entry, "switch")
                            .map(switchPos -> Map.entry(target, switchPos)))
                    .ifPresent(link -> data.switchByTarget.put(link.getKey(), link.getValue()));
        }
        ListTag switchSignals = tag.getList(SWITCH_SIGNALS_TAG, Tag.TAG_COMPOUND);
        for (int i = 0; i < switchSignals.size(); i++) {
            CompoundTag entry = switchSignals.getCompound(i);
            SmartTargetAddress.read(entry, "switch")
                    .ifPresent(switchPos -> data.signalBySwitch.put(switchPos, Math.clamp(entry.getInt(SIGNAL_TAG), 0, 15)));
        }
        return data;
    }

    public Optional<SmartTargetAddress> ownerOf(SmartTargetAddress target) {
        SmartTargetAddress owner = switchByTarget.get(target);
        if (owner != null) {
            return Optional.of(owner);
        }
        // Linear scan used only after an exact miss; if several stored keys fallback-match,
        // HashMap iteration order decides which one wins, and that entry is then moved under the
        // exact address.
        return switchByTarget.entrySet().stream()
                .filter(entry -> entry.getKey().matchesFallback(target))
                .findFirst()
                .map(entry -> migrateTarget(entry.getKey(), target, entry.getValue()));
    }

    /**
     * Same answer as ownerOf but never re-keys or dirties, for callers that must only read.
     */
    public Optional<SmartTargetAddress> ownerOfReadOnly(SmartTargetAddress target) {
        SmartTargetAddress owner = switchByTarget.get(target);
        if (owner != null) {
            return Optional.of(owner);
        }
        return switchByTarget.entrySet().stream()
                .filter(entry -> entry.getKey().matchesFallback(target))
                .findFirst()
                .map(Map.Entry::getValue);
    }

    /**
     * Goes through ownerOf, so even this check can migrate a fallback-matched entry.
     */
    public boolean isOwnedBy(SmartTargetAddress target, SmartTargetAddress switchPos) {
        return ownerOf(target).map(switchPos::equals).orElse(false);
    }

    public int signalOf(SmartTargetAddress switchPos) {
        Integer signal = signalBySwitch.get(switchPos);
        if (signal != null) {
            return signal;
        }
        // A switch with no stored signal, exact or fallback, reads as 0.
        return signalBySwitch.entrySet().stream()
                .filter(entry -> entry.getKey().matchesFallback(switchPos))
                .findFirst()
                .map(entry -> migrateSignal(entry.getKey(), switchPos, entry.getValue()))
                .orElse(0);
    }

    public int signalOfReadOnly(SmartTargetAddress switchPos) {
        Integer signal = signalBySwitch.get(switchPos);
        if (signal != null) {
            return signal;
        }
        return signalBySwitch.entrySet().stream()
                .filter(entry -> entry.getKey().matchesFallback(switchPos))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse(0);
    }

    public void setSwitchSignal(SmartTargetAddress switchPos, int signal) {
        signal = Math.clamp(signal, 0, 15);
        // put returns the previous value, so the data is dirtied only on a change or a new entry:
        // a stored 7 set again to 7 does nothing, while a first write or 7 to 9 marks it dirty.
        if (!Integer.valueOf(signal).equals(signalBySwitch.put(switchPos, signal))) {
            setDirty();
        }
    }

    /**
     * Matches on the fallback's dimension and the chunk containing its position, and returns a
     * snapshot list so callers can change the links while iterating.
     */
    public Iterable<SmartTargetAddress> targetsInChunk(ResourceKey<Level> dimension, ChunkPos chunkPos) {
        return switchByTarget.keySet().stream()
                .filter(target -> target.fallback().dimension().equals(dimension)
                        && new ChunkPos(target.fallback().pos()).equals(chunkPos))
                .toList();
    }

    /**
     * All-or-nothing: every requested target is checked before anything changes, so if switch A
     * asks for T1 and T2 while T2 belongs to B, it returns false and A's old links stay intact.
     */
    public boolean replaceTargets(SmartTargetAddress switchPos, Iterable<SmartTargetAddress> currentTargets, Iterable<SmartTargetAddress> requestedTargets) {
        for (SmartTargetAddress target : requestedTargets) {
            SmartTargetAddress owner = ownerOf(target).orElse(null);
            if (owner != null && !owner.equals(switchPos)) {
                return false;
            }
        }
        // Drops only current targets still owned by this switch; ownerOf may first move a fallback
        // entry under this exact key, which lets the remove find it.
        for (SmartTargetAddress target : currentTargets) {
            if (switchPos.equals(ownerOf(target).orElse(null))) {
                switchByTarget.remove(target);
            }
        }
        // Overwrites, so a target in both the current and requested lists ends up owned by this
        // switch again.
        for (SmartTargetAddress target : requestedTargets) {
            switchByTarget.put(target, switchPos);
        }
        // Marks dirty on every successful call, even if the set of links is unchanged.
        setDirty();
        return true;
    }

    public Set<SmartTargetAddress> removeSwitch(SmartTargetAddress switchPos) {
        Set<SmartTargetAddress> removedTargets = new LinkedHashSet<>();
        // Treats an entry as owned when its switch matches exactly or by fallback, and records
        // each removed target in iteration order before it leaves the map.
        boolean linksChanged = switchByTarget.entrySet().removeIf(entry -> {
            boolean ownedBySwitch = entry.getValue().equals(switchPos) || entry.getValue().matchesFallback(switchPos);
            if (ownedBySwitch) {
                removedTargets.add(entry.getKey());
            }
            return ownedBySwitch;
        });
        boolean signalsChanged = signalBySwitch.entrySet()
                .removeIf(entry -> entry.getKey().equals(switchPos) || entry.getKey().matchesFallback(switchPos));
        if (linksChanged || signalsChanged) {
            setDirty();
        }
        return Set.copyOf(removedTargets);
    }

    /**
     * The ownerOf call migrates a fallback-matched entry to the exact key first, so the remove
     * below hits it; an unowned target leaves the data untouched and returns empty.
     */
    public Optional<SmartTargetAddress> removeTarget(SmartTargetAddress target) {
        SmartTargetAddress owner = ownerOf(target).orElse(null);
        if (owner != null) {
            switchByTarget.remove(target);
            setDirty();
        }
        return Optional.ofNullable(owner);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt(VERSION_TAG, CURRENT_VERSION);
        ListTag links = new ListTag();
        switchByTarget.forEach((target, switchPos) -> {
            CompoundTag entry = new CompoundTag();
            target.write(entry, "target");
            switchPos.write(entry, "switch");
            links.add(entry);
        });
        tag.put(LINKS_TAG, links);
        ListTag switchSignals = new ListTag();
        signalBySwitch.forEach((switchPos, signal) -> {
            CompoundTag entry = new CompoundTag();
            switchPos.write(entry, "switch");
            entry.putInt(SIGNAL_TAG, signal);
            switchSignals.add(entry);
        });
        tag.put(SWITCH_SIGNALS_TAG, switchSignals);
        return tag;
    }

    /**
     * Re-keys a fallback-matched entry under the current address, so later lookups take the
     * exact-match path.
     */
    private SmartTargetAddress migrateTarget(SmartTargetAddress legacy, SmartTargetAddress current, SmartTargetAddress owner) {
        switchByTarget.remove(legacy);
        switchByTarget.put(current, owner);
        setDirty();
        return owner;
    }

    private int migrateSignal(SmartTargetAddress legacy, SmartTargetAddress current, int signal) {
        signalBySwitch.remove(legacy);
        signalBySwitch.put(current, signal);
        setDirty();
        return signal;
    }
}
