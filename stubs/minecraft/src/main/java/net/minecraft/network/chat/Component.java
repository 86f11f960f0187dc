// Stand-in for Minecraft 1.21.1: chat text (literal or translated).
package net.minecraft.network.chat;

public interface Component {
    /** The text as shown, with translation keys resolved through the en_us lang files. */
    String getString();
    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent empty() { return literal(""); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
