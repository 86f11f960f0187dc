// Stand-in for Sable: a server level's sub-levels, saved with the world.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

public class ServerSubLevelContainer extends SavedData implements SubLevelContainer {
    private final Map<UUID, SubLevel> subLevels = new LinkedHashMap<>();

    static ServerSubLevelContainer of(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                ServerSubLevelContainer::new, ServerSubLevelContainer::load, null),
                "sable_sublevels_" + level.dimension().location().getPath());
    }

    private static ServerSubLevelContainer load(CompoundTag tag, HolderLookup.Provider registries) {
        ServerSubLevelContainer container = new ServerSubLevelContainer();
        ListTag list = tag.getList("sub_levels", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            SubLevel subLevel = new SubLevel(list.getCompound(i));
            container.subLevels.put(subLevel.getUniqueId(), subLevel);
        }
        return container;
    }

    // Sub-levels move without telling their container: one holding any is always saved.
    @Override
    public boolean isDirty() {
        return !subLevels.isEmpty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        subLevels.values().forEach(subLevel -> list.add(subLevel.write()));
        tag.put("sub_levels", list);
        return tag;
    }

    // Host op: a new sub-level on the plot from plotMin, appearing moved by offset.
    public SubLevel createSubLevel(ChunkPos plotMin, Vec3 offset) {
        LevelPlot plot = new LevelPlot(plotMin);
        SubLevel subLevel = new SubLevel(UUID.randomUUID(), plot, plot.center().add(offset));
        subLevels.put(subLevel.getUniqueId(), subLevel);
        return subLevel;
    }

    @Override
    public SubLevel getSubLevel(UUID id) {
        return subLevels.get(id);
    }

    public SubLevel containing(double x, double z) {
        return subLevels.values().stream().filter(s -> s.getPlot().contains(x, z)).findFirst().orElse(null);
    }
}
