// Stand-in for NeoForge 21.1: the receiving side of a payload: its player and its main-thread work queue.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();
    void enqueueWork(Runnable task);
}
