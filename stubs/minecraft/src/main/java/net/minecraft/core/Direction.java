// Stand-in for Minecraft 1.21.1: the six block faces.
package net.minecraft.core;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);
    private final Vec3i normal;
    Direction(int x, int y, int z) { normal = new Vec3i(x, y, z); }
    public Direction getOpposite() { return values()[ordinal() ^ 1]; }
    public Vec3i getNormal() { return normal; }
    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public Axis getAxis() { return Axis.values()[ordinal() < 2 ? 1 : ordinal() < 4 ? 2 : 0]; }
    public int get3DDataValue() { return ordinal(); }
    public static Direction from3DDataValue(int i) { return values()[Math.abs(i % 6)]; }
    public String getName() { return name().toLowerCase(Locale.ROOT); }
    @Override public String getSerializedName() { return getName(); }

    public enum Axis { X, Y, Z }
}
