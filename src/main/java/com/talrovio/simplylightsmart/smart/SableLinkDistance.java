/*
 * Computes the squared distance between two block positions. It prefers the optional Sable
 * companion's sub-level-aware distance when that class can be found by reflection, and otherwise
 * uses plain block distance. The reflective lookup runs at most once, and its result, a failed
 * lookup included, is cached in the two static fields.
 */
package com.talrovio.simplylightsmart.smart;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

final class SableLinkDistance {
    private static final String COMPANION_CLASS = "dev.ryanhcode.sable.companion.SableCompanion";
    private static Bridge bridge;
    private static boolean lookupAttempted;

    private SableLinkDistance() {
    }

    /**
     * Sable is given block centres, while the fallback uses BlockPos.distSqr. A reflection,
     * argument or linkage failure during the call falls back to distSqr instead of propagating.
     */
    static double distanceSquared(ServerLevel level, BlockPos first, BlockPos second) {
        Bridge active = bridge();
        if (active == null) {
            return first.distSqr(second);
        }
        try {
            return (Double) active.distanceSquared.invoke(active.companion, level,
                    Vec3.atCenterOf(first), Vec3.atCenterOf(second));
        } catch (ReflectiveOperationException | IllegalArgumentException | LinkageError ignored) {
            return first.distSqr(second);
        }
    }

    // Looks up the optional Sable companion once via reflection; null when it is not present.
    private static Bridge bridge() {
        if (lookupAttempted) {
            return bridge;
        }
        // The flag is set before the lookup, so a missing class or method is not searched for
        // again on later calls.
        lookupAttempted = true;
        try {
            Class<?> companionClass = Class.forName(
                    COMPANION_CLASS,
                    false,
                    SableLinkDistance.class.getClassLoader()
            );
            Field instance = companionClass.getField("INSTANCE");
            Method distanceSquared = companionClass.getMethod(
                    "distanceSquaredWithSubLevels",
                    Level.class,
                    Position.class,
                    Position.class
            );
            // INSTANCE is a static field, hence the null receiver; the Method is kept so each
            // distance call can invoke it directly.
            bridge = new Bridge(instance.get(null), distanceSquared);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            bridge = null;
        }
        return bridge;
    }

    private record Bridge(Object companion, Method distanceSquared) {
    }
}
