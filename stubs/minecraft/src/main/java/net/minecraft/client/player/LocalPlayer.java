// Stand-in for Minecraft 1.21.1: the client's own player (Minecraft.tick copies its state from the server player).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name) { super(level, name); }
}
