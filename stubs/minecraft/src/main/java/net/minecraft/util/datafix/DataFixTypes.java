// Stand-in for Minecraft 1.21.1: the kinds of saved data (the stand-in keeps them as labels; it has no data fixers).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
