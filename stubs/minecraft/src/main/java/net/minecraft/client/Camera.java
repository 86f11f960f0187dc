// Stand-in for Minecraft 1.21.1: the camera a frame is rendered from.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Vec3 position;

    Camera(Vec3 position) { this.position = position; }
    public Vec3 getPosition() { return position; }
}
