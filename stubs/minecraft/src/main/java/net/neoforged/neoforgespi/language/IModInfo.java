// Stand-in for NeoForge 21.1 (FML SPI): what a mod's neoforge.mods.toml says about it.
package net.neoforged.neoforgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    String getModId();
    ArtifactVersion getVersion();
}
