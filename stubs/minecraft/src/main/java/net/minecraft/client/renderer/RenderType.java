// Stand-in for Minecraft 1.21.1: render types (only the line type is drawn with).
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType LINES = new RenderType();

    public static RenderType lines() { return LINES; }
}
