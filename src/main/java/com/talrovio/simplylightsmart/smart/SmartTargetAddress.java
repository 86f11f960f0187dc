/*
 * Stores a block target as a dimension-and-position fallback plus, when the optional Sable API is
 * present and the block lies inside a sublevel, that sublevel's UUID and a position relative to
 * its plot's minimum chunk corner. capture builds an address from a live level. resolve turns it
 * back into a global position by finding the sublevel again and re-adding its current plot corner.
 * The Sable API is reached only by reflection, through a Bridge that is looked up once and cached
 * in static state shared by every call. Reflective failures give the plain fallback in capture and
 * empty in resolve. Addresses persist either through CODEC or through prefixed CompoundTag keys
 * via write and read.
 */
package com.talrovio.simplylightsmart.smart;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Position;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public record SmartTargetAddress(GlobalPos fallback, Optional<SubLevelReference> subLevel) {
    private static final String COMPANION_CLASS = "dev.ryanhcode.sable.companion.SableCompanion";
    private static final String CONTAINER_CLASS = "dev.ryanhcode.sable.api.sublevel.SubLevelContainer";
    private static final String SERVER_CONTAINER_CLASS = "dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer";
    /**
     * Parses UUIDs from their string form, turning a malformed string into a DataResult error
     * instead of an exception.
     */
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.comapFlatMap(value -> {
        try {
            return DataResult.success(UUID.fromString(value));
        } catch (IllegalArgumentException exception) {
            return DataResult.error(() -> "Invalid sublevel UUID: " + value);
        }
    }, UUID::toString);
    /**
     * The local position is packed into a single long with BlockPos.asLong, matching the tag
     * format used by write.
     */
    private static final Codec<SubLevelReference> SUBLEVEL_CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                    UUID_CODEC.fieldOf("id").forGetter(SubLevelReference::id),
                    Codec.LONG.fieldOf("local_position").xmap(BlockPos::of, BlockPos::asLong)
                            .forGetter(SubLevelReference::localPos))
            .apply(instance, SubLevelReference::new));

    /**
     * The sublevel field is optional, so addresses captured without Sable encode only the
     * fallback.
     */
    public static final Codec<SmartTargetAddress> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                    GlobalPos.CODEC.fieldOf("fallback").forGetter(SmartTargetAddress::fallback),
                    SUBLEVEL_CODEC.optionalFieldOf("sublevel").forGetter(SmartTargetAddress::subLevel))
            .apply(instance, SmartTargetAddress::new));

    /**
     * Together with lookupAttempted, this caches the reflective lookup; a failed lookup stays null
     * and is not retried.
     */
    private static Bridge bridge;
    private static boolean lookupAttempted;

    /**
     * Maps a null subLevel to Optional.empty, so the other methods can call isEmpty and isPresent
     * without null checks.
     */
    public SmartTargetAddress {
        subLevel = Objects.requireNonNullElse(subLevel, Optional.empty());
    }

    public static SmartTargetAddress capture(ServerLevel level, BlockPos pos) {
        GlobalPos fallback = GlobalPos.of(level.dimension(), pos);
        Bridge bridge = bridge();
        if (bridge == null) {
            return new SmartTargetAddress(fallback, Optional.empty());
        }
        try {
            // Queries the block's center point rather than its minimum corner.
            Object subLevel = bridge.getContaining.invoke(bridge.companion, level, Vec3.atCenterOf(pos));
            if (subLevel == null) {
                return new SmartTargetAddress(fallback, Optional.empty());
            }
            UUID uuid = (UUID) bridge.getUniqueId.invoke(subLevel);
            Object plot = bridge.getPlot.invoke(subLevel);
            ChunkPos chunkMin = (ChunkPos) bridge.getChunkMin.invoke(plot);
            // Store the position relative to the sublevel plot's minimum chunk corner
            BlockPos localPos = new BlockPos(pos.getX() - chunkMin.getMinBlockX(), pos.getY(),
                    pos.getZ() - chunkMin.getMinBlockZ());
            // A block at (100, 64, -20) in a plot whose minimum chunk is (4, -3), minimum block
            // (64, -48), is stored as local (36, 64, 28); Y is kept unchanged.
            return new SmartTargetAddress(fallback, Optional.of(new SubLevelReference(uuid, localPos)));
        } catch (ReflectiveOperationException | IllegalArgumentException | LinkageError ignored) {
            // Missing classes, bad arguments or reflective errors still yield a usable
            // fallback-only address.
            return new SmartTargetAddress(fallback, Optional.empty());
        }
    }

    /**
     * Addresses without a sublevel always resolve to their fallback; with one, empty means the
     * sublevel cannot be found now.
     */
    public Optional<GlobalPos> resolve(ServerLevel runtimeLevel) {
        if (subLevel.isEmpty()) {
            return Optional.of(fallback);
        }
        Bridge bridge = bridge();
        // Uses the level of the stored dimension, not runtimeLevel itself, so an address captured
        // in another dimension resolves against its own level.
        ServerLevel targetLevel = runtimeLevel.getServer().getLevel(fallback.dimension());
        if (bridge == null || targetLevel == null) {
            return Optional.empty();
        }
        try {
            // These two are MethodHandles, so they go through invoke, which wraps any non-VM
            // Throwable into ReflectiveOperationException for the catch below.
            Object container = invoke(bridge.getContainer, targetLevel);
            Object runtime = invoke(bridge.getSubLevel, container, subLevel.get().id());
            if (runtime == null) {
                return Optional.empty();
            }
            Object plot = bridge.getPlot.invoke(runtime);
            ChunkPos chunkMin = (ChunkPos) bridge.getChunkMin.invoke(plot);
            BlockPos local = subLevel.get().localPos();
            // Inverse of capture: if the plot's minimum chunk is now (10, -3), minimum block (160,
            // -48), local (36, 64, 28) resolves to (196, 64, -20).
            return Optional.of(GlobalPos.of(fallback.dimension(), new BlockPos(
                    chunkMin.getMinBlockX() + local.getX(), local.getY(), chunkMin.getMinBlockZ() + local.getZ())));
        } catch (ReflectiveOperationException | IllegalArgumentException | LinkageError ignored) {
            return Optional.empty();
        }
    }

    /**
     * Compares only the fallback, so two addresses can match here while equals treats them as
     * different because of their sublevels.
     */
    public boolean matchesFallback(SmartTargetAddress other) {
        return fallback.equals(other.fallback);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SmartTargetAddress address)) {
            return false;
        }
        // With sublevels on both sides, only the dimension and the sublevel reference count, so
        // captures of the same sublevel block at different world positions are equal.
        if (subLevel.isPresent() && address.subLevel.isPresent()) {
            return fallback.dimension().equals(address.fallback.dimension()) && subLevel.equals(address.subLevel);
        }
        // An address with a sublevel never equals one without, so equal addresses hash alike.
        return subLevel.equals(address.subLevel) && fallback.equals(address.fallback);
    }

    @Override
    public int hashCode() {
        // Mirrors equals: sublevel addresses hash from the dimension and reference, the others
        // from the whole fallback.
        return subLevel
                .map(reference -> 31 * fallback.dimension().hashCode() + reference.hashCode())
                .orElse(fallback.hashCode());
    }

    /**
     * The dimension and packed position are always written; the sublevel id and local position are
     * written only when present, and read must be given the same prefix.
     */
    public void write(CompoundTag tag, String prefix) {
        tag.putString(key(prefix, "dimension"), fallback.dimension().location().toString());
        tag.putLong(key(prefix, "position"), fallback.pos().asLong());
        subLevel.ifPresent(reference -> {
            tag.putString(key(prefix, "sublevel"), reference.id().toString());
            tag.putLong(key(prefix, "local_position"), reference.localPos().asLong());
        });
    }

    public static Optional<SmartTargetAddress> read(CompoundTag tag, String prefix) {
        String dimensionKey = key(prefix, "dimension");
        String positionKey = key(prefix, "position");
        // Without both fallback keys there is no address at all.
        if (!tag.contains(dimensionKey) || !tag.contains(positionKey)) {
            return Optional.empty();
        }
        ResourceLocation dimension = ResourceLocation.tryParse(tag.getString(dimensionKey));
        if (dimension == null) {
            return Optional.empty();
        }
        GlobalPos fallback = GlobalPos.of(ResourceKey.create(Registries.DIMENSION, dimension),
                BlockPos.of(tag.getLong(positionKey)));
        String sublevelKey = key(prefix, "sublevel");
        String localKey = key(prefix, "local_position");
        // Sublevel data needs both keys; if either is missing, or the UUID fails to parse below,
        // the address is kept as fallback only rather than dropped.
        if (!tag.contains(sublevelKey) || !tag.contains(localKey)) {
            return Optional.of(new SmartTargetAddress(fallback, Optional.empty()));
        }
        try {
            return Optional.of(new SmartTargetAddress(fallback, Optional.of(new SubLevelReference(
                    UUID.fromString(tag.getString(sublevelKey)), BlockPos.of(tag.getLong(localKey))))));
        } catch (IllegalArgumentException exception) {
            return Optional.of(new SmartTargetAddress(fallback, Optional.empty()));
        }
    }

    /**
     * key("", "position") gives "position", while key("target", "position") gives
     * "target_position".
     */
    private static String key(String prefix, String suffix) {
        return prefix.isEmpty() ? suffix : prefix + "_" + suffix;
    }

    // Looks up the optional Sable API once via reflection; null when it is not available
    private static Bridge bridge() {
        if (lookupAttempted) {
            return bridge;
        }
        // Set before the lookup, so a failing lookup is also recorded and later calls return null
        // at once.
        lookupAttempted = true;
        try {
            ClassLoader loader = SmartTargetAddress.class.getClassLoader();
            // Loading with initialize false skips static initializers; an absent class throws
            // ClassNotFoundException, caught below, leaving bridge null.
            Class<?> companion = Class.forName(COMPANION_CLASS, false, loader);
            Class<?> container = Class.forName(CONTAINER_CLASS, false, loader);
            Class<?> serverContainer = Class.forName(SERVER_CONTAINER_CLASS, false, loader);
            Field instance = companion.getField("INSTANCE");
            Class<?> subLevelType = Class.forName("dev.ryanhcode.sable.sublevel.SubLevel", false, loader);
            Class<?> plotType = Class.forName("dev.ryanhcode.sable.sublevel.plot.LevelPlot", false, loader);
            // A public lookup can only find public members, so the two handles require public
            // static getContainer and public getSubLevel.
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            bridge = new Bridge(instance.get(null),
                    companion.getMethod("getContaining", Level.class, Position.class),
                    subLevelType.getMethod("getUniqueId"),
                    subLevelType.getMethod("getPlot"),
                    plotType.getMethod("getChunkMin"),
                    lookup.findStatic(container, "getContainer",
                            MethodType.methodType(serverContainer, ServerLevel.class)),
                    lookup.findVirtual(container, "getSubLevel",
                            MethodType.methodType(subLevelType, UUID.class)));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            bridge = null;
        }
        return bridge;
    }

    /**
     * Lets VirtualMachineError through unchanged so that fatal VM errors are not hidden as
     * reflective failures.
     */
    private static Object invoke(MethodHandle method, Object... arguments) throws ReflectiveOperationException {
        try {
            return method.invokeWithArguments(arguments);
        } catch (VirtualMachineError error) {
            throw error;
        } catch (Throwable throwable) {
            throw new ReflectiveOperationException("Could not invoke Sable server bridge", throwable);
        }
    }

    /**
     * localPos is relative to the plot's minimum chunk block on X and Z but absolute on Y.
     */
    public record SubLevelReference(UUID id, BlockPos localPos) {
    }

    /**
     * companion is the INSTANCE value used as the receiver for getContaining; getUniqueId and
     * getPlot run on sublevel objects and getChunkMin on plot objects.
     */
    private record Bridge(Object companion, Method getContaining, Method getUniqueId, Method getPlot,
            Method getChunkMin, MethodHandle getContainer, MethodHandle getSubLevel) {
    }
}
