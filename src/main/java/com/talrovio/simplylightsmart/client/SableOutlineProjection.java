/*
 * Maps a world-space box onto where a companion API's render pose draws it, so outlines follow
 * blocks that that API moves. The API is found once by reflection and cached. Each call then asks
 * which client sub-level holds the box's centre, gets its pose for the partial tick, and
 * transforms all eight corners into an enclosing box. When the API is absent, no sub-level
 * matches, or any reflective call fails, the input box comes back unchanged.
 */
package com.talrovio.simplylightsmart.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class SableOutlineProjection {
    private static final String COMPANION_CLASS =
            "dev.ryanhcode.sable.companion.SableCompanion";
    private static final String CLIENT_ACCESS_CLASS =
            "dev.ryanhcode.sable.companion.ClientSubLevelAccess";
    private static final String POSE_CLASS = "dev.ryanhcode.sable.companion.math.Pose3dc";

    /**
     * This holds null both when the lookup failed and before it has run. The lookupAttempted flag
     * tells these apart, so a missing API is probed only once.
     */
    private static Bridge bridge;
    private static boolean lookupAttempted;

    private SableOutlineProjection() {
    }

    /**
     * The result is axis-aligned in world space and may be larger than the input when the pose
     * rotates it.
     */
    static AABB projectBounds(ClientLevel level, AABB bounds, float partialTick) {
        Bridge activeBridge = bridge();

        if (activeBridge == null) {
            return bounds;
        }

        try {
            // The containing sub-level is looked up by the box centre's x and z only. Y takes no
            // part in the match.
            Object subLevel = activeBridge.getContainingClient.invoke(activeBridge.companion,
                    bounds.getCenter().x, bounds.getCenter().z);

            if (subLevel == null) {
                return bounds;
            }

            Object pose = activeBridge.renderPose.invoke(subLevel, partialTick);
            Vec3 first = project(activeBridge, pose, bounds.minX, bounds.minY, bounds.minZ);
            // The first corner seeds the box so that the minmax calls below only grow it. Starting
            // from an empty or zero box would pull the origin in.
            AABB projected = new AABB(first, first);

            // All eight corners are transformed because a rotation can move any of them to an
            // extreme. Transforming only min and max could clip the outline.
            for (int x = 0; x <= 1; x++) {
                for (int y = 0; y <= 1; y++) {
                    for (int z = 0; z <= 1; z++) {
                        Vec3 point = project(activeBridge, pose, x == 0 ? bounds.minX : bounds.maxX,
                                y == 0 ? bounds.minY : bounds.maxY,
                                z == 0 ? bounds.minZ : bounds.maxZ);
                        projected = projected.minmax(new AABB(point, point));
                    }
                }
            }

            return projected;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return bounds;
        }
    }

    private static Vec3 project(Bridge activeBridge, Object pose, double x, double y, double z)
            throws ReflectiveOperationException {
        return (Vec3) activeBridge.transformPosition.invoke(pose, new Vec3(x, y, z));
    }

    /**
     * The fields have no synchronization, so this expects to be called from the render thread.
     */
    private static Bridge bridge() {
        if (lookupAttempted) {
            return bridge;
        }

        // The flag is set before the lookup, so a failure is also remembered and never retried.
        lookupAttempted = true;

        try {
            ClassLoader loader = SableOutlineProjection.class.getClassLoader();
            // Classes are loaded without initialization, so this probe runs none of the API's
            // static setup.
            Class<?> companionClass = Class.forName(COMPANION_CLASS, false, loader);
            Class<?> clientAccessClass = Class.forName(CLIENT_ACCESS_CLASS, false, loader);
            Class<?> poseClass = Class.forName(POSE_CLASS, false, loader);
            Field instance = companionClass.getField("INSTANCE");
            bridge = new Bridge(instance.get(null),
                    companionClass.getMethod("getContainingClient", double.class, double.class),
                    clientAccessClass.getMethod("renderPose", float.class),
                    poseClass.getMethod("transformPosition", Vec3.class));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            bridge = null;
        }

        return bridge;
    }

    /**
     * Keeps the singleton companion instance together with the three reflected methods that
     * projectBounds invokes.
     */
    private record Bridge(Object companion, Method getContainingClient, Method renderPose,
                            Method transformPosition) {
    }
}
