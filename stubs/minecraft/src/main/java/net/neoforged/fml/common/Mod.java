// Stand-in for NeoForge 21.1 (FML): marks a mod's entry class; the loader finds it by bytecode scan.
package net.neoforged.fml.common;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();
}
