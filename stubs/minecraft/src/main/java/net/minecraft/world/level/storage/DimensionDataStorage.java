// Stand-in for Minecraft 1.21.1: a level's saved data, one <name>.dat file each in the data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;
    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    /** The cached data, else the saved file read through the factory's loader, else null. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && !cache.containsKey(name)) {
            // A read failure throws here; the game logs it and treats the data as absent, after
            // running the data fixer on the tag.
            try {
                CompoundTag tag = NbtIo.readCompressed(dataFolder.resolve(name + ".dat"));
                data = tag == null ? null : factory.deserializer().apply(tag.getCompound("data"), registries);
            } catch (IOException e) { throw new UncheckedIOException(e); }
            cache.put(name, data);
        }
        return (T) data;
    }
    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Writes the dirty data and marks it clean. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data == null || !data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            // The game also writes a DataVersion entry beside data, and logs a write failure
            // instead of throwing.
            try {
                NbtIo.writeCompressed(root, dataFolder.resolve(name + ".dat"));
            } catch (IOException e) { throw new UncheckedIOException(e); }
            data.setDirty(false);
        });
    }
}
