/*
 * Boots the dedicated server side without a game folder. It checks that a Simply Light rodlamp
 * state carries SMART_POWER and that sending the highlight payload to a player leaves it in
 * PacketDistributor.UNRECEIVED. It then checks, through MixinAgent's instrumentation, that no
 * class from the mod's client package or net.minecraft.client has been loaded.
 */
package com.talrovio.simplylightsmart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrovio.simplylightsmart.network.LinkerHighlightsPayload;
import com.talrovio.simplylightsmart.original.OriginalLightAdapter;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.mixin.MixinAgent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading on a dedicated server: no client class is loaded and the highlight payload can still be sent. */
class DedicatedServerLoadTest {
    @TempDir
    Path folder;

    @Test
    void loadsWithoutClientClasses() throws Exception {
        FMLLoader.boot(Dist.DEDICATED_SERVER, null);
        MinecraftServer server = new MinecraftServer(folder);
        var player = server.addPlayer("Dev");
        assertTrue(TestHost.block("simplylight:rodlamp").defaultBlockState().hasProperty(OriginalLightAdapter.SMART_POWER));

        var payload = new LinkerHighlightsPayload(List.of(new LinkerHighlightsPayload.LinkPair(new BlockPos(1, 2, 3), new BlockPos(-4, 5, -6))));
        PacketDistributor.sendToPlayer(player, payload);
        // The sent payload is the only entry in the unreceived list.
        assertEquals(List.of(payload), PacketDistributor.UNRECEIVED);

        // The class check runs last, so it covers everything loaded above, the payload send
        // included.
        assertTrue(Arrays.stream(MixinAgent.instrumentation.getAllLoadedClasses()).map(Class::getName)
                .noneMatch(name -> name.startsWith("com.talrovio.simplylightsmart.client") || name.startsWith("net.minecraft.client")));
    }
}
