// Stand-in for Minecraft 1.21.1: the 16 dye colours.
package net.minecraft.world.item;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum DyeColor implements StringRepresentable {
    /**
     * Minecraft's values also carry ids and colours.
     */
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;
    public String getName() { return name().toLowerCase(Locale.ROOT); }
    @Override public String getSerializedName() { return getName(); }
}
