/*
 * Starts shader-pack patching during client setup by passing the game directory to
 * SmartShaderPackPatcher.schedule from the mod-bus client setup event.
 */
package com.talrovio.simplylightsmart.client.shader;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

@EventBusSubscriber(
        modid = "simply_light_smart",
        bus = EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT
)
public final class SmartShaderPatcherClient {

    private SmartShaderPatcherClient() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the lambda to the main thread after parallel setup, where
        // Minecraft.getInstance() and its game directory can be read.
        event.enqueueWork(() -> SmartShaderPackPatcher.schedule(Minecraft.getInstance().gameDirectory.toPath()));
    }
}
