// Stand-in for Minecraft 1.21.1: the partial tick of the frame being rendered.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
