// Stand-in for NeoForge 21.1 (FML): the loaded mods, by id.
package net.neoforged.fml;

import java.util.List;
import java.util.Optional;

/**
 * Lacks isLoaded, size and getMods of NeoForge's list.
 */
public final class ModList {
    private static ModList instance;
    private final List<ModContainer> mods;

    private ModList(List<ModContainer> mods) { this.mods = mods; }
    public static ModList of(List<ModContainer> mods) { return instance = new ModList(List.copyOf(mods)); }
    public static ModList get() { return instance; }
    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(m -> m.getModId().equals(modId)).findFirst();
    }
}
