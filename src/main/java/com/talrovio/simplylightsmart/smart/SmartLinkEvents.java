/*
 * Refreshes dimmer lights linked to smart switches whenever a server chunk loads. Each link target
 * recorded in that chunk is re-read so the light picks up its switch's current signal.
 */
package com.talrovio.simplylightsmart.smart;

import com.talrovio.simplylightsmart.block.DimmerLight;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;

@EventBusSubscriber(modid = "simply_light_smart")
public final class SmartLinkEvents {
    private SmartLinkEvents() {
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ChunkPos chunkPos = event.getChunk().getPos();
        // Deferred to the server thread so the chunk is fully available when targets refresh.
        level.getServer().execute(() -> refreshLoadedTargets(level, chunkPos));
    }

    private static void refreshLoadedTargets(ServerLevel level, ChunkPos chunkPos) {
        // Only targets stored under this dimension and chunk are visited; lights in other chunks
        // wait for their own load event.
        for (SmartTargetAddress address : SmartLinkSavedData.get(level).targetsInChunk(level.dimension(), chunkPos)) {
            GlobalPos target = address.fallback();
            // The block may have been replaced or its chunk unloaded since the link was saved, so
            // the light is checked again before refreshPower is called.
            if (level.hasChunkAt(target.pos()) && level.getBlockState(target.pos()).getBlock() instanceof DimmerLight dimmer) {
                dimmer.refreshPower(level, target.pos(), level.getBlockState(target.pos()));
            }
        }
    }
}
