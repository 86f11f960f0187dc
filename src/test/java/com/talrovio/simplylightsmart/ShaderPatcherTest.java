/*
 * Writes three unpacked source packs into shaderpacks/, together with a foreign folder at one
 * generated name and a stale generated copy from version 0.9.0. It then boots the client and polls
 * ticks until three chat messages report how each source was handled. The checks cover the new
 * copy's manifest, the patched properties and JSON, the removal of the stale copy and the
 * untouched foreign folder. A second pass, timed from boot, must leave the current copy unwritten.
 */
package com.talrovio.simplylightsmart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Client setup patches the unpacked Complementary + EuphoriaPatches packs in shaderpacks/. */
class ShaderPatcherTest {
    /**
     * The generated name replaces "EuphoriaPatches_" with "Euphoria_" and appends the mod version.
     */
    private static final String SOURCE = "ComplementaryReimagined_r5.5 + EuphoriaPatches_1.6";
    private static final String OUTPUT = "ComplementaryReimagined_r5.5 + Euphoria_1.6 + SLSmart_1.0.0";
    private static final String UNMANAGED_SOURCE = "ComplementaryUnbound_r5.5 + EuphoriaPatches_1.6";
    /**
     * This output name is already taken by a folder the mod did not create.
     */
    private static final String UNMANAGED_OUTPUT = "ComplementaryUnbound_r5.5 + Euphoria_1.6 + SLSmart_1.0.0";
    /**
     * This pack is written without the terrain anchor, so patching it fails.
     */
    private static final String MISMATCHED_SOURCE = "ComplementaryReimagined_r5.4 + EuphoriaPatches_1.5";

    @TempDir
    Path folder;

    /** An unpacked pack holding the anchors that the patcher expects (the older indentation schema). */
    private static void writePack(Path pack, boolean terrainAnchor) throws Exception {
        String emission = "emission = DoAutomaticEmission(noSmoothLighting, noDirectionalShading, color.rgb, lmCoord.x, blockLightEmission, 1.0);\n";
        write(pack, "shaders/block.properties", "# This block.properties file is exclusive to Euphoria Patches\nblock.10028=minecraft:glowstone\n");
        write(pack, "shaders/blockProperties/lights.properties",
                "block.21004=simplylight:lightbulb_red \\\n  simplylight:illuminant_red_block_on:on=true\n");
        // Without the anchor, the terrain file holds only an empty main, and the patcher reports
        // an unsupported schema.
        write(pack, "shaders/lib/materials/materialHandling/terrainMaterials.glsl", terrainAnchor
                ? "    } else if (mat > 20999 && mat < 21025){\n        " + emission + "    }\n" : "void main() {}\n");
        write(pack, "shaders/lib/materials/materialHandling/terrainIPBR.glsl", "    } else if (mat > 20999 && mat < 21025) {\n"
                + "    #ifdef GBUFFERS_TERRAIN\n        " + emission + "    #else\n        bool doesNothing;\n"
                + "        emission = DoAutomaticEmission(noSmoothLighting, doesNothing, color.rgb, 0.0, 15, 1.0);\n    #endif\n}\n");
        // The voxel lines use 32 spaces, the older indentation the patcher matches.
        String indent = " ".repeat(32);
        write(pack, "shaders/lib/voxelization/lightVoxelization.glsl", "    int GetVoxelIDs(int mat) {\n"
                + indent + "if (mat == 21024) return  80; // Pink Modded Blocks\n" + indent + "if (mat == 30008) return 254; // Tinted Glass\n"
                + "                int voxelData = GetVoxelIDs(mat);\n");
        StringBuilder lights = new StringBuilder("{\n");
        // Writes 13 entries, for the even materials 21000 to 21024.
        for (int material = 21000; material <= 21024; material += 2) {
            lights.append("  \"l").append(material).append("\": {\"blocks\": [\"*").append(material).append("\"]},\n");
        }
        write(pack, "shaders/ph_lights.json", lights.append("}\n").toString());
    }

    private static void write(Path root, String file, String content) throws Exception {
        Files.createDirectories(root.resolve(file).getParent());
        Files.writeString(root.resolve(file), content);
    }

    @Test
    void packsArePatchedKeptAndRefusedWithMessages() throws Exception {
        Path packs = folder.resolve("shaderpacks");
        writePack(packs.resolve(SOURCE), true);
        writePack(packs.resolve(UNMANAGED_SOURCE), true);
        writePack(packs.resolve(MISMATCHED_SOURCE), false);
        // A folder at the output name with no manifest counts as unmanaged and must not be
        // touched.
        write(packs.resolve(UNMANAGED_OUTPUT), "mine.txt", "not made by the mod");
        Path stale = packs.resolve("ComplementaryReimagined_r5.5 + Euphoria_1.6 + SLSmart_0.9.0");
        // The manifest names SOURCE with format 12 and version 0.9.0, so this copy is outdated and
        // replaced.
        write(stale, ".simply-light-smart-patch.properties", "format=12\naddonVersion=0.9.0\nsourceName=" + SOURCE + "\nsourceKind=EUPHORIA\n");

        // The clock starts before boot, so both waits are measured from the same point.
        long booted = System.currentTimeMillis();
        TestHost host = TestHost.start(folder);
        Minecraft minecraft = Minecraft.start(host.server, host.player, folder);
        List<String> chat = List.of();
        // Polls client ticks until three messages arrive or 20 s pass; on a timeout, the check
        // below fails and shows what arrived.
        while (chat.size() < 3 && System.currentTimeMillis() - booted < 20_000) {
            Thread.sleep(100);
            minecraft.tick();
            chat = minecraft.player.chat.stream().map(Component::getString).toList();
        }
        // The packs are handled in the order of their names.
        assertEquals(List.of(
                "[Simply Light - Smart!] Could not patch shader pack " + MISMATCHED_SOURCE + ": unsupported Euphoria terrain-material schema",
                "[Simply Light - Smart!] Created shader pack " + OUTPUT,
                "[Simply Light - Smart!] Could not patch shader pack " + UNMANAGED_SOURCE
                        + ": an existing folder has the generated-pack name but is not managed by Simply Light - Smart!"), chat);

        Path output = packs.resolve(OUTPUT);
        Path manifest = output.resolve(".simply-light-smart-patch.properties");
        // The new manifest records format 13, the mod version and its source.
        assertTrue(Files.readString(manifest).contains("format=13\naddonVersion=1.0.0\nsourceName=" + SOURCE + "\n"));
        assertTrue(Files.readString(output.resolve("shaders/block.properties")).contains("# Simply Light - Smart! Euphoria texture dimming start"));
        // A selector after whitespace or the equals sign keeps the native material for smart_power 12-15 only.
        String bulb = "simplylight:lightbulb_red:smart_power=";
        String block = "  simplylight:illuminant_red_block_on:on=true:smart_power=";
        // The selector after the equals sign and the indented one on the next line each become
        // four selectors, for smart_power 12 to 15; the continuation line keeps its leading spaces
        // only once.
        assertTrue(Files.readString(output.resolve("shaders/blockProperties/lights.properties")).contains("block.21004=" + bulb + "12 "
                + bulb + "13 " + bulb + "14 " + bulb + "15 \\\n" + block + "12 " + block.strip() + "13 " + block.strip() + "14 " + block.strip() + "15\n\n"));
        // Material 21004 gains a companion 100 higher, 21104.
        assertTrue(Files.readString(output.resolve("shaders/ph_lights.json")).contains("\"blocks\": [\"*21004\", \"*21104\"]"));
        // The stale 0.9.0 copy has been deleted.
        assertFalse(Files.exists(stale));
        // The foreign folder still holds only its own file.
        assertEquals(List.of(packs.resolve(UNMANAGED_OUTPUT).resolve("mine.txt")), Files.list(packs.resolve(UNMANAGED_OUTPUT)).toList());

        // The second pass, ten seconds later, keeps the current copy.
        long created = Files.getLastModifiedTime(manifest).toMillis();
        // Sleeps until 13.5 s after boot, past the second pass at ten seconds; max(0, …) keeps the
        // sleep from going negative.
        Thread.sleep(Math.max(0, booted + 13_500 - System.currentTimeMillis()));
        minecraft.tick();
        // An unchanged modification time shows the second pass did not rewrite the copy.
        assertEquals(created, Files.getLastModifiedTime(manifest).toMillis());
        // The chat has grown to five messages.
        assertEquals(5, minecraft.player.chat.size());
    }
}
