// Stand-in for NeoForge 21.1 (FML): a loaded mod, its info and its mod event bus.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforgespi.language.IModInfo;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * Mod info holds only an id and version; configs and extension points are absent.
 */
public class ModContainer {
    private record Info(String getModId, ArtifactVersion getVersion) implements IModInfo {}
    private final IModInfo info;
    private final IEventBus bus;

    public ModContainer(String modId, String version, IEventBus bus) {
        this.info = new Info(modId, new DefaultArtifactVersion(version));
        this.bus = bus;
    }
    public String getModId() { return info.getModId(); }
    public IModInfo getModInfo() { return info; }
    public IEventBus getEventBus() { return bus; }
}
