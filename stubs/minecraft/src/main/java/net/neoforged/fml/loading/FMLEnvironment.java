// Stand-in for NeoForge 21.1 (FML): the side the game was booted as (set by FMLLoader.boot).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist;
}
