// Stand-in for NeoForge 21.1 client mod loading: the client-only steps, kept apart so a server never loads them.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

/**
 * Mods get each event in turn on this thread; NeoForge dispatches FMLClientSetupEvent to mods in
 * parallel.
 */
final class ClientModLoading {
    static void load(List<ModContainer> mods, Path gameDirectory) {
        Minecraft mc = new Minecraft(gameDirectory.toFile());
        for (ModContainer m : mods) m.getEventBus().post(new RegisterColorHandlersEvent.Block(mc.getBlockColors()));
        for (ModContainer m : mods) m.getEventBus().post(new RegisterColorHandlersEvent.Item(mc.getItemColors()));
        List<Runnable> work = new ArrayList<>();
        for (ModContainer m : mods) m.getEventBus().post(new FMLClientSetupEvent(work));
        work.forEach(Runnable::run);
    }
}
