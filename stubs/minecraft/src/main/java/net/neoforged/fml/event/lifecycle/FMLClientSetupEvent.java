// Stand-in for NeoForge 21.1 (FML): client setup on the mod bus; queued work runs on the main thread after it.
package net.neoforged.fml.event.lifecycle;

import java.util.List;
import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    private final List<Runnable> work;

    public FMLClientSetupEvent(List<Runnable> work) { this.work = work; }
    public void enqueueWork(Runnable task) { work.add(task); }
}
