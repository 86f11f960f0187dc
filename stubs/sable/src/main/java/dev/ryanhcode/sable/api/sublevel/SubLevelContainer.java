// Stand-in for Sable: the sub-levels of a level.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;

public interface SubLevelContainer {
    static ServerSubLevelContainer getContainer(ServerLevel level) {
        return ServerSubLevelContainer.of(level);
    }

    SubLevel getSubLevel(UUID id);
}
