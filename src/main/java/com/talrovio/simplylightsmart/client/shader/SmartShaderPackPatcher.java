/*
 * Builds patched copies of shader pack folders in the game's shaderpacks directory so that blocks
 * in the simplylight namespace dim with their smart_power state. schedule queues background
 * passes. Each pass picks matching source folders. patchOne then fingerprints the files the patch
 * touches and skips the work when an output's manifest already matches. Otherwise it copies the
 * source into a temporary folder, rewrites property, GLSL and JSON text at exact anchors, writes
 * the manifest and moves the folder into place. The manifest file marks ownership: only output
 * folders carrying it are replaced or deleted, and older outputs of the same source are removed
 * after a success.
 */
package com.talrovio.simplylightsmart.client.shader;

import com.talrovio.simplylightsmart.SimplyLightSmart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class SmartShaderPackPatcher {
	/**
	 * Appended as " + SLSmart_<addon version>" to generated folder names; isCandidate also uses it
	 * to skip folders that are already outputs, so a generated pack is not patched again.
	 */
	private static final String PATCH_LABEL = "SLSmart";
	/**
	 * Older generated folders carry this label, and isCandidate skips them as sources too.
	 */
	private static final String LEGACY_PATCH_LABEL = "Simply Light Smart";
	/**
	 * Source folder names must contain " + EuphoriaPatches_"; outputSourceName swaps that part for
	 * " + Euphoria_" in the output name.
	 */
	private static final String EUPHORIA_SOURCE_LABEL = "EuphoriaPatches";
	private static final String EUPHORIA_OUTPUT_LABEL = "Euphoria";
	/**
	 * Stored in the manifest as format. isCurrentOutput treats any other value as outdated, so
	 * changing it makes every existing output regenerate on the next pass.
	 */
	private static final String PATCH_FORMAT = "13";
	/**
	 * Its presence inside a folder is what isManagedOutput checks; deleteManagedDirectory refuses
	 * output folders that lack it.
	 */
	private static final String MANIFEST_FILE = ".simply-light-smart-patch.properties";
	/**
	 * Suffix of the working folder built before the final move; removeManagedTemporaryDirectory
	 * deletes only paths ending with it.
	 */
	private static final String TEMP_SUFFIX = ".simply-light-smart.tmp";
	private static final String BLOCK_PROPERTIES = "shaders/block.properties";
	private static final String TERRAIN_MATERIALS = "shaders/lib/materials/materialHandling/terrainMaterials.glsl";
	private static final String TERRAIN_IPBR = "shaders/lib/materials/materialHandling/terrainIPBR.glsl";
	private static final String EUPHORIA_PROPERTIES_DIRECTORY = "shaders/blockProperties";
	private static final String EUPHORIA_VOXELIZATION = "shaders/lib/voxelization/lightVoxelization.glsl";
	private static final String PHOTONICS_LIGHTS = "shaders/ph_lights.json";
	private static final String EUPHORIA_SIGNATURE = "This block.properties file is exclusive to Euphoria Patches";
	/**
	 * Exact line, including its four leading spaces, that both identifies the pack kind in
	 * isEuphoria and begins the terrain anchor, so a whitespace change in the pack stops it
	 * matching.
	 */
	private static final String EUPHORIA_AUTOMATIC_EMISSION = "    } else if (mat > 20999 && mat < 21025){";
	private static final String STOCK_MARKER = "# Simply Light - Smart! dynamic emission start";
	private static final String EUPHORIA_MARKER = "# Simply Light - Smart! Euphoria texture dimming start";
	/**
	 * Stock materials use ids 12000 through 12015, one per smart_power 0-15, so the id minus 12000
	 * is the light level inside the shader.
	 */
	private static final int STOCK_MATERIAL_START = 12_000;
	/**
	 * smart_power 0-11 goes to the dimming materials; from EUPHORIA_NATIVE_MIN_POWER (12) to 15
	 * the block stays on the pack's native bright materials.
	 */
	private static final int EUPHORIA_DYNAMIC_MAX_POWER = 11;
	private static final int EUPHORIA_NATIVE_MIN_POWER = EUPHORIA_DYNAMIC_MAX_POWER + 1;
	/**
	 * Floor for texture darkening, emitted into GLSL as 2.0 / 15.0.
	 */
	private static final int TEXTURE_MINIMUM_POWER = 2;
	/**
	 * One daemon thread runs every pass in order, so two passes cannot overlap and the thread does
	 * not keep the game from exiting.
	 */
	private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "SimplyLightSmart-ShaderPatcher");
		thread.setDaemon(true);
		return thread;
	});

	private SmartShaderPackPatcher() {
	}

	/**
	 * Queues two passes, 2 and 12 seconds out. The later one picks up packs added in between; for
	 * packs already handled it stops at isCurrentOutput after hashing.
	 */
	static void schedule(Path gameDirectory) {
		Path shaderpacks = gameDirectory.resolve("shaderpacks");
		EXECUTOR.schedule(() -> patchAvailable(shaderpacks), 2, TimeUnit.SECONDS);
		EXECUTOR.schedule(() -> patchAvailable(shaderpacks), 12, TimeUnit.SECONDS);
	}

	/**
	 * Handles candidates one at a time in case-insensitive name order. patchOne catches its own
	 * errors, so one bad pack does not stop the rest; only a failure to list the folder is
	 * reported here.
	 */
	private static void patchAvailable(Path shaderpacks) {
		if (!Files.isDirectory(shaderpacks)) {
			return;
		}
		try (Stream<Path> entries = Files.list(shaderpacks)) {
			entries.filter(SmartShaderPackPatcher::isCandidate)
				.sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT)))
				.forEach(source -> patchOne(shaderpacks, source));
		} catch (IOException exception) {
			SimplyLightSmart.LOGGER.warn("Unable to inspect shaderpacks for Simply Light - Smart! support", exception);
			SmartShaderPatchNotifications.failed("shaderpacks", conciseReason(exception));
		}
	}

	/**
	 * Accepts only folders, not ZIP files, whose names start with one of two supported prefixes
	 * and contain " + EuphoriaPatches_". Names already holding either patch label are rejected:
	 * "<prefix>X + EuphoriaPatches_Y" passes, "<prefix>X + Euphoria_Y + SLSmart_Z" does not.
	 */
	private static boolean isCandidate(Path path) {
		String name = path.getFileName().toString();
		boolean supportedName = name.startsWith("ComplementaryReimagined_") || name.startsWith("ComplementaryUnbound_");
		if (!supportedName
			|| !Files.isDirectory(path)
			|| name.contains(" + " + PATCH_LABEL + "_")
			|| name.contains(" + " + LEGACY_PATCH_LABEL + "_")) {
			return false;
		}
		return name.contains(" + " + EUPHORIA_SOURCE_LABEL + "_");
	}

	/**
	 * Fixed order: skip if the source already holds the marker, skip if the output manifest
	 * matches, refuse to overwrite an unmanaged folder of the same name, then build in a temporary
	 * folder and swap it in. The manifest is written only after applyPatch succeeds. Example: "A +
	 * EuphoriaPatches_B" yields "A + Euphoria_B + SLSmart_" followed by the addon version.
	 */
	private static void patchOne(Path shaderpacks, Path source) {
		String sourceName = source.getFileName().toString();
		String targetName = withoutZipExtension(outputSourceName(sourceName))
			+ " + " + PATCH_LABEL + "_" + SimplyLightSmart.version();
		Path target = shaderpacks.resolve(targetName);
		try {
			// Fixed to EUPHORIA, matching isCandidate, which admits only sources carrying the
			// EuphoriaPatches label.
			SourceKind kind = SourceKind.EUPHORIA;
			if (sourceAlreadyPatched(source, kind)) {
				return;
			}
			String fingerprint = fingerprint(source, kind);
			// Even when the output is current, older outputs for the same source are still swept,
			// so a folder from a previous addon version gets removed.
			if (isCurrentOutput(target, sourceName, fingerprint, kind)) {
				removeStaleOutputs(shaderpacks, target, sourceName, kind);
				return;
			}
			// A same-named folder without the manifest is left alone; the exception is caught
			// below and reported as a failure for this source.
			if (Files.exists(target) && !isManagedOutput(target)) {
				throw new IOException("an existing folder has the generated-pack name but is not managed by Simply Light - Smart!");
			}
			Path temporary = shaderpacks.resolve(targetName + TEMP_SUFFIX);
			// Clears leftovers from an interrupted run so the copy starts in an empty folder.
			removeManagedTemporaryDirectory(temporary, shaderpacks);
			copySource(source, temporary);
			applyPatch(temporary, kind);
			writeManifest(temporary, sourceName, fingerprint, kind);
			replaceGeneratedOutput(temporary, target, shaderpacks);
			// Runs after the swap so the new output exists before older ones go; its own errors
			// are only logged.
			removeStaleOutputs(shaderpacks, target, sourceName, kind);
			SmartShaderPatchNotifications.created(targetName);
			SimplyLightSmart.LOGGER.info("Created patched shader pack {} from {}", targetName, sourceName);
		} catch (Exception exception) {
			SimplyLightSmart.LOGGER.warn("Could not create patched shader pack from {}", sourceName, exception);
			SmartShaderPatchNotifications.failed(sourceName, conciseReason(exception));
		}
	}

	/**
	 * Checks block.properties for the marker, in a folder or as a ZIP entry; a missing file raises
	 * an error instead of counting as unpatched.
	 */
	private static boolean sourceAlreadyPatched(Path source, SourceKind kind) throws IOException {
		String marker = kind == SourceKind.EUPHORIA ? EUPHORIA_MARKER : STOCK_MARKER;
		if (Files.isDirectory(source)) {
			return readShaderText(source.resolve(BLOCK_PROPERTIES)).contains(marker);
		}
		try (ZipFile zip = new ZipFile(source.toFile())) {
			ZipEntry entry = zip.getEntry(BLOCK_PROPERTIES);
			if (entry == null) {
				throw new IOException("required shader file is missing: block.properties");
			}
			try (InputStream input = zip.getInputStream(entry)) {
				return new String(input.readAllBytes(), StandardCharsets.UTF_8).contains(marker);
			}
		}
	}

	private static String withoutZipExtension(String name) {
		return name.endsWith(".zip") ? name.substring(0, name.length() - ".zip".length()) : name;
	}

	/**
	 * Example: "A + EuphoriaPatches_B" becomes "A + Euphoria_B"; every occurrence is replaced, and
	 * a name without the label comes back unchanged.
	 */
	private static String outputSourceName(String sourceName) {
		return sourceName.replace(" + " + EUPHORIA_SOURCE_LABEL + "_", " + " + EUPHORIA_OUTPUT_LABEL + "_");
	}

	/**
	 * All five manifest fields must match, so a new addon version, a format change, a renamed
	 * source, a changed fingerprint or another kind each count as outdated.
	 */
	private static boolean isCurrentOutput(Path target, String sourceName, String fingerprint, SourceKind kind) throws IOException {
		if (!Files.isDirectory(target) || !isManagedOutput(target)) {
			return false;
		}
		Map<String, String> manifest = readManifest(target);
		return PATCH_FORMAT.equals(manifest.get("format"))
			&& SimplyLightSmart.version().equals(manifest.get("addonVersion"))
			&& sourceName.equals(manifest.get("sourceName"))
			&& fingerprint.equals(manifest.get("sourceFingerprint"))
			&& kind.name().equals(manifest.get("sourceKind"));
	}

	/**
	 * Deletes every other managed folder whose manifest names the same source and kind, which
	 * covers outputs named for an older addon version. An error ends the sweep and is only logged,
	 * since the new output is already in place.
	 */
	private static void removeStaleOutputs(Path shaderpacks, Path currentTarget, String sourceName, SourceKind kind) {
		try (Stream<Path> entries = Files.list(shaderpacks)) {
			List<Path> candidates = entries
				.filter(Files::isDirectory)
				.filter(path -> !path.equals(currentTarget))
				.toList();
			for (Path candidate : candidates) {
				if (!isStaleOutput(candidate, sourceName, kind)) {
					continue;
				}
				deleteManagedDirectory(candidate, shaderpacks);
				SimplyLightSmart.LOGGER.info("Removed outdated patched shader pack {}", candidate.getFileName());
			}
		} catch (IOException exception) {
			SimplyLightSmart.LOGGER.warn("Could not remove outdated Simply Light - Smart! shader packs for {}", sourceName, exception);
		}
	}

	/**
	 * Folders without the manifest are never stale, so unrelated packs in shaderpacks are skipped.
	 */
	private static boolean isStaleOutput(Path candidate, String sourceName, SourceKind kind) throws IOException {
		if (!isManagedOutput(candidate)) {
			return false;
		}
		Map<String, String> manifest = readManifest(candidate);
		return sourceName.equals(manifest.get("sourceName")) && kind.name().equals(manifest.get("sourceKind"));
	}

	private static boolean isManagedOutput(Path path) throws IOException {
		return Files.isDirectory(path) && Files.isRegularFile(path.resolve(MANIFEST_FILE));
	}

	/**
	 * Splits each line at its first '=', so values may themselves contain '='. Lines without '='
	 * or with an empty key are skipped, and a repeated key keeps its last value.
	 */
	private static Map<String, String> readManifest(Path directory) throws IOException {
		Map<String, String> values = new HashMap<>();
		for (String line : Files.readAllLines(directory.resolve(MANIFEST_FILE), StandardCharsets.UTF_8)) {
			int separator = line.indexOf('=');
			if (separator > 0) {
				values.put(line.substring(0, separator), line.substring(separator + 1));
			}
		}
		return values;
	}

	/**
	 * Keys must match those read by isCurrentOutput and isStaleOutput; the trailing empty element
	 * ends the file with a newline.
	 */
	private static void writeManifest(Path directory, String sourceName, String fingerprint, SourceKind kind) throws IOException {
		String content = String.join("\n",
			"format=" + PATCH_FORMAT,
			"addonVersion=" + SimplyLightSmart.version(),
			"sourceName=" + sourceName,
			"sourceFingerprint=" + fingerprint,
			"sourceKind=" + kind.name(),
			""
		);
		Files.writeString(directory.resolve(MANIFEST_FILE), content, StandardCharsets.UTF_8);
	}

	/**
	 * A ZIP is hashed whole. For a folder each file adds its path relative to the pack, with
	 * backslashes turned into '/' so the hash matches across platforms, then its bytes. List order
	 * is part of the hash, which is why euphoriaPropertyFiles sorts fragments.
	 */
	private static String fingerprint(Path source, SourceKind kind) throws IOException {
		MessageDigest digest = sha256();
		if (Files.isRegularFile(source)) {
			updateDigest(digest, source);
			return toHex(digest.digest());
		}
		// Only the files the patch rewrites are fingerprinted, so unrelated shader
		// edits do not force regeneration.
		List<Path> paths = kind == SourceKind.EUPHORIA
			? euphoriaFingerprintFiles(source)
			: List.of(
			source.resolve(BLOCK_PROPERTIES),
			source.resolve(TERRAIN_MATERIALS),
			source.resolve(TERRAIN_IPBR)
		);
		for (Path path : paths) {
			digest.update(source.relativize(path).toString().replace('\\', '/').getBytes(StandardCharsets.UTF_8));
			updateDigest(digest, path);
		}
		return toHex(digest.digest());
	}

	/**
	 * Wraps the checked exception so callers handle only IOException.
	 */
	private static MessageDigest sha256() throws IOException {
		try {
			return MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException exception) {
			throw new IOException("SHA-256 is unavailable", exception);
		}
	}

	/**
	 * Streams the file into the digest through an OutputStream adapter instead of loading it
	 * whole; a missing file fails with the same message readShaderText uses.
	 */
	private static void updateDigest(MessageDigest digest, Path file) throws IOException {
		if (!Files.isRegularFile(file)) {
			throw new IOException("required shader file is missing: " + file.getFileName());
		}
		try (InputStream input = Files.newInputStream(file)) {
			input.transferTo(new OutputStream() {
				@Override
				public void write(int value) {
					digest.update((byte) value);
				}

				@Override
				public void write(byte[] bytes, int offset, int length) {
					digest.update(bytes, offset, length);
				}
			});
		}
	}

	/**
	 * Each byte becomes two lowercase hex digits, negatives included: (byte) -1 gives "ff", so a
	 * SHA-256 digest always yields 64 characters.
	 */
	private static String toHex(byte[] bytes) {
		StringBuilder result = new StringBuilder(bytes.length * 2);
		for (byte value : bytes) {
			result.append(String.format(Locale.ROOT, "%02x", value));
		}
		return result.toString();
	}

	/**
	 * A folder is copied with a tree walk that creates each directory before its files; relative
	 * paths pass through toString so the destination resolves them on its own file system.
	 */
	private static void copySource(Path source, Path destination) throws IOException {
		Files.createDirectories(destination);
		if (Files.isRegularFile(source)) {
			copyZip(source, destination);
			return;
		}
		Files.walkFileTree(source, new SimpleFileVisitor<>() {
			@Override
			public FileVisitResult preVisitDirectory(Path directory, BasicFileAttributes attributes) throws IOException {
				Files.createDirectories(destination.resolve(source.relativize(directory).toString()));
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException {
				Files.copy(file, destination.resolve(source.relativize(file).toString()), StandardCopyOption.COPY_ATTRIBUTES);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	private static void copyZip(Path source, Path destination) throws IOException {
		Path normalizedDestination = destination.toAbsolutePath().normalize();
		try (ZipFile zip = new ZipFile(source.toFile())) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Backslashes are turned into '/' and the path normalized, so the check below sees
				// where the entry really lands.
				Path output = normalizedDestination.resolve(entry.getName().replace('\\', '/')).normalize();
				// An entry such as "../x" would land outside the destination and fails the whole
				// copy.
				if (!output.startsWith(normalizedDestination)) {
					throw new IOException("shader ZIP contains an unsafe entry");
				}
				if (entry.isDirectory()) {
					Files.createDirectories(output);
				} else {
					// A file entry may come before its directory entry, so parents are created for
					// each file.
					Files.createDirectories(output.getParent());
					try (InputStream input = zip.getInputStream(entry);
						OutputStream stream = Files.newOutputStream(output)) {
						input.transferTo(stream);
					}
				}
			}
		}
	}

	private static void applyPatch(Path pack, SourceKind kind) throws IOException {
		if (kind == SourceKind.EUPHORIA) {
			applyEuphoriaPatch(pack);
		} else {
			applyStockPatch(pack);
		}
	}

	/**
	 * Reads all three files and checks that the source is neither the other kind nor already
	 * patched. It edits them in memory and writes all three only after every anchor has matched
	 * exactly once.
	 */
	private static void applyStockPatch(Path pack) throws IOException {
		Path propertiesPath = pack.resolve(BLOCK_PROPERTIES);
		Path terrainPath = pack.resolve(TERRAIN_MATERIALS);
		Path ipbrPath = pack.resolve(TERRAIN_IPBR);
		String properties = readShaderText(propertiesPath);
		String terrain = readShaderText(terrainPath);
		String ipbr = readShaderText(ipbrPath);
		if (isEuphoria(properties, terrain)) {
			throw new IOException("the source is an Euphoria pack and must use the Euphoria output path");
		}
		ensureNoMarker(properties, terrain, STOCK_MARKER);

		// Example: a line starting "block.12005=" would collide with the power-5 material, so the
		// patch refuses instead of overriding it; both the first line and later lines are checked.
		for (int material = STOCK_MATERIAL_START; material <= STOCK_MATERIAL_START + 15; material++) {
			if (properties.contains("\nblock." + material + "=") || properties.startsWith("block." + material + "=")) {
				throw new IOException("material ID " + material + " is already used by this Complementary version");
			}
		}
		properties = addAfterUnique(properties, "block.10028=", stockPropertySection(), "block.properties");
		terrain = addAfterUnique(terrain, stockTerrainAnchor(), stockTerrainSection(), "terrainMaterials.glsl");
		// The IPBR anchor is replaced rather than extended because the new branch must come before
		// the original mat < 11024 test inside the mat >= 10000 block.
		ipbr = replaceUnique(ipbr, stockIpbrAnchor(), stockIpbrSection(), "terrainIPBR.glsl");

		writeShaderText(propertiesPath, properties);
		writeShaderText(terrainPath, terrain);
		writeShaderText(ipbrPath, ipbr);
	}

	/**
	 * Property files are rewritten one by one; the GLSL and JSON edits are built in memory and
	 * written last. detectEuphoriaSchema has already confirmed the terrain and IPBR anchors before
	 * any write.
	 */
	private static void applyEuphoriaPatch(Path pack) throws IOException {
		Path propertiesPath = pack.resolve(BLOCK_PROPERTIES);
		Path terrainPath = pack.resolve(TERRAIN_MATERIALS);
		Path ipbrPath = pack.resolve(TERRAIN_IPBR);
		Path voxelizationPath = pack.resolve(EUPHORIA_VOXELIZATION);
		Path photonicsPath = pack.resolve(PHOTONICS_LIGHTS);
		List<Path> propertyPaths = euphoriaPropertyFiles(pack);
		Path primarySourceProperties = primaryEuphoriaSourceProperties(propertyPaths, propertiesPath);

		String properties = readShaderText(propertiesPath);
		String terrain = readShaderText(terrainPath);
		String ipbr = readShaderText(ipbrPath);
		String voxelization = readShaderText(voxelizationPath);
		String photonics = readShaderText(photonicsPath);
		if (!isEuphoria(properties, terrain)) {
			throw new IOException("the generated Euphoria pack signature was not found");
		}
		ensureNoMarker(properties, terrain, EUPHORIA_MARKER);
		// The schema decides the indentation of the IPBR anchor and of its replacement.
		EuphoriaSchema schema = detectEuphoriaSchema(terrain, ipbr, voxelization);

		for (Path propertyPath : propertyPaths) {
			// Only the top-level block.properties and the primary fragment get the dimming
			// material section; other fragments get just the selectors restricted to power 12-15.
			boolean ownsDynamicMaterials = propertyPath.equals(propertiesPath) || propertyPath.equals(primarySourceProperties);
			writeShaderText(propertyPath, euphoriaPropertyContent(readShaderText(propertyPath), ownsDynamicMaterials));
		}
		terrain = replaceUnique(terrain, euphoriaTerrainAnchor(), euphoriaTerrainSection(), "terrainMaterials.glsl");
		ipbr = replaceUnique(ipbr, euphoriaIpbrAnchor(schema), euphoriaIpbrSection(schema), "terrainIPBR.glsl");
		// Remapping goes at the top of GetVoxelIDs and the off-state check right after its call
		// site; each anchor must occur exactly once.
		voxelization = addAfterUnique(voxelization, "    int GetVoxelIDs(int mat) {", euphoriaVoxelMaterialRemapping(), "lightVoxelization.glsl material lookup");
		voxelization = addAfterUnique(voxelization, "                int voxelData = GetVoxelIDs(mat);", euphoriaVoxelOffState(), "lightVoxelization.glsl voxel update");
		photonics = euphoriaPhotonicsContent(photonics);

		writeShaderText(terrainPath, terrain);
		writeShaderText(ipbrPath, ipbr);
		writeShaderText(voxelizationPath, voxelization);
		writeShaderText(photonicsPath, photonics);
	}

	/**
	 * Returns block.properties first, then each .properties file under shaders/blockProperties
	 * that mentions "simplylight:", sorted by path relative to the pack so fingerprint order is
	 * stable. A list holding only the top-level file is an error.
	 */
	private static List<Path> euphoriaPropertyFiles(Path pack) throws IOException {
		Path propertiesPath = pack.resolve(BLOCK_PROPERTIES);
		List<Path> paths = new ArrayList<>();
		paths.add(propertiesPath);
		// Euphoria also keeps Simply Light selectors in property fragments outside
		// the top-level block.properties.
		Path fragmentsDirectory = pack.resolve(EUPHORIA_PROPERTIES_DIRECTORY);
		if (!Files.isDirectory(fragmentsDirectory)) {
			throw new IOException("required Euphoria properties directory is missing");
		}
		List<Path> fragments;
		try (Stream<Path> stream = Files.walk(fragmentsDirectory)) {
			fragments = stream.filter(Files::isRegularFile)
				.filter(path -> path.getFileName().toString().endsWith(".properties"))
				.sorted(Comparator.comparing(path -> pack.relativize(path).toString()))
				.toList();
		}
		for (Path fragment : fragments) {
			if (readShaderText(fragment).contains("simplylight:")) {
				paths.add(fragment);
			}
		}
		if (paths.size() == 1) {
			throw new IOException("no Euphoria property fragment contains Simply Light entries");
		}
		return paths;
	}

	/**
	 * Hashes the same files applyEuphoriaPatch rewrites, so a change in any of them triggers a
	 * rebuild.
	 */
	private static List<Path> euphoriaFingerprintFiles(Path pack) throws IOException {
		List<Path> paths = new ArrayList<>(euphoriaPropertyFiles(pack));
		paths.add(pack.resolve(TERRAIN_MATERIALS));
		paths.add(pack.resolve(TERRAIN_IPBR));
		paths.add(pack.resolve(EUPHORIA_VOXELIZATION));
		paths.add(pack.resolve(PHOTONICS_LIGHTS));
		return paths;
	}

	/**
	 * Skips the generated block.properties and picks the fragment with the most "simplylight:"
	 * occurrences. The strict comparison makes a tie keep the earlier file in sorted order: counts
	 * 3, 40, 40 pick the second file.
	 */
	private static Path primaryEuphoriaSourceProperties(List<Path> propertyPaths, Path generatedProperties) throws IOException {
		Path primary = null;
		int highestSelectorCount = 0;
		for (Path path : propertyPaths) {
			if (path.equals(generatedProperties)) {
				continue;
			}
			// The richest source file owns the mirrored dynamic materials;
			// minor leaves receive only the 12-15 bright-texture selectors.
			int selectorCount = countOccurrences(readShaderText(path), "simplylight:");
			if (selectorCount > highestSelectorCount) {
				primary = path;
				highestSelectorCount = selectorCount;
			}
		}
		if (primary == null) {
			throw new IOException("could not identify the Euphoria property fragment for Simply Light");
		}
		return primary;
	}

	/**
	 * Counts non-overlapping matches by jumping past each hit: "simplylight:a simplylight:b" gives
	 * 2.
	 */
	private static int countOccurrences(String content, String value) {
		int count = 0;
		for (int offset = 0; (offset = content.indexOf(value, offset)) >= 0; offset += value.length()) {
			count++;
		}
		return count;
	}

	/**
	 * Any one of three clues marks this kind: the signature line in properties, the
	 * automatic-emission branch in terrain code, or a leftover marker.
	 */
	private static boolean isEuphoria(String properties, String terrain) {
		return properties.contains(EUPHORIA_SIGNATURE)
			|| terrain.contains(EUPHORIA_AUTOMATIC_EMISSION)
			|| terrain.contains(EUPHORIA_MARKER);
	}

	private static void ensureNoMarker(String properties, String terrain, String marker) throws IOException {
		if (properties.contains(marker) || terrain.contains(marker)) {
			throw new IOException("the source already contains a Simply Light - Smart! patch marker");
		}
	}

	/**
	 * CRLF becomes LF so multi-line anchors written with \n match files saved on any platform;
	 * writeShaderText then stores LF only.
	 */
	private static String readShaderText(Path path) throws IOException {
		if (!Files.isRegularFile(path)) {
			throw new IOException("required shader file is missing: " + path.getFileName());
		}
		return Files.readString(path, StandardCharsets.UTF_8).replace("\r\n", "\n");
	}

	private static void writeShaderText(Path path, String content) throws IOException {
		Files.writeString(path, content, StandardCharsets.UTF_8);
	}

	/**
	 * The anchor must occur exactly once. The addition goes right after it, preceded by a newline:
	 * anchor "X" in "aXb" with addition "Y\n" gives "aX\nY\nb".
	 */
	private static String addAfterUnique(String content, String anchor, String addition, String description) throws IOException {
		int first = content.indexOf(anchor);
		if (first < 0 || first != content.lastIndexOf(anchor)) {
			throw new IOException("expected exactly one supported anchor in " + description);
		}
		return content.substring(0, first + anchor.length()) + "\n" + addition + content.substring(first + anchor.length());
	}

	/**
	 * Same uniqueness rule as addAfterUnique, but the anchor text itself is swapped for the
	 * replacement.
	 */
	private static String replaceUnique(String content, String anchor, String replacement, String description) throws IOException {
		int first = content.indexOf(anchor);
		if (first < 0 || first != content.lastIndexOf(anchor)) {
			throw new IOException("expected exactly one supported anchor in " + description);
		}
		return content.substring(0, first) + replacement + content.substring(first + anchor.length());
	}

	/**
	 * Emits 16 lines, block.12000 through block.12015. Line N lists every block from
	 * simplyLightBlocks with ":smart_power=N", so block.12003 holds
	 * "simplylight:lightbulb:smart_power=3" and the other 159 blocks at power 3.
	 */
	private static String stockPropertySection() {
		List<String> lines = new ArrayList<>();
		lines.add(STOCK_MARKER);
		lines.add("# Maps original Simply Light blocks by smart_power for dynamic shader emission.");
		for (int power = 0; power <= 15; power++) {
			List<String> states = new ArrayList<>();
			for (String block : simplyLightBlocks()) {
				states.add(block + ":smart_power=" + power);
			}
			lines.add("block." + (STOCK_MATERIAL_START + power) + "=" + String.join(" ", states));
		}
		lines.add("# Simply Light - Smart! dynamic emission end");
		return String.join("\n", lines) + "\n";
	}

	private static String stockTerrainAnchor() {
		return "    } else if (mat == 10028) { // Modded Light Sources\n"
			+ "        noSmoothLighting = true; noDirectionalShading = true;\n"
			+ "        emission = GetLuminance(color.rgb) * 2.5;\n"
			+ "    }";
	}

	/**
	 * Appended after the closing brace of the mat == 10028 branch, so it begins with "else if" and
	 * chains onto it; the light level is mat - 12000.
	 */
	private static String stockTerrainSection() {
		return """
			    else if (mat >= 12000 && mat <= 12015) { // Simply Light - Smart! dynamic emission
			        noSmoothLighting = true; noDirectionalShading = true;
			""" + visualDimmingVariables("        ", "mat - 12000") + applyVisualLightmapDimmingCode("        ", "mat - 12000") + """
			        emission = GetLuminance(color.rgb) * 2.5 * simplyLightSmartVisualEmissionPower;
			""" + applyTextureDimmingCode("        ") + "    }";
	}

	/**
	 * Both lines must appear together, joined by exactly one LF, for the anchor to match.
	 */
	private static String stockIpbrAnchor() {
		return "if (mat >= 10000) {\nif (mat < 11024) {";
	}

	private static String stockIpbrSection() {
		return """
			if (mat >= 10000) {
			if (mat >= 12000 && mat <= 12015) { // Simply Light - Smart! dynamic emission
			    noSmoothLighting = true; noDirectionalShading = true;
			""" + visualDimmingVariables("    ", "mat - 12000") + applyVisualLightmapDimmingCode("    ", "mat - 12000") + """
			    emission = GetLuminance(color.rgb) * 2.5 * simplyLightSmartVisualEmissionPower;
			""" + applyTextureDimmingCode("    ") + """
			}
			else if (mat < 11024) {""";
	}

	/**
	 * Trace for light level 10: dimming 5, compressed (5 - 3) * 0.5 = 1, brightness 1 - 1/15 ≈
	 * 0.933. Level 12 or above gives dimming of 3 or less, compressed 0 and full brightness. Level
	 * 0 gives dimming 15, compressed 1 + 10 * 1.4 = 15, brightness 0, and TextureIsOff becomes 1.
	 * The mask ramps from 0 at a colour peak of 0.55 to 1 at 0.90.
	 */
	private static String visualDimmingVariables(String indentation, String lightLevelExpression) {
		// Compresses the dimming curve so the first dimming steps stay close to full brightness.
		String continuation = indentation + "    ";
		return indentation + "float simplyLightSmartDimming = 15.0 - float(" + lightLevelExpression + ");\n"
			+ indentation + "float simplyLightSmartCompressedDimming = simplyLightSmartDimming <= 3.0\n"
			+ continuation + "? 0.0\n"
			+ continuation + ": simplyLightSmartDimming <= 5.0\n"
			+ continuation + "? (simplyLightSmartDimming - 3.0) * 0.5\n"
			+ continuation + ": 1.0 + (simplyLightSmartDimming - 5.0) * 1.4;\n"
			+ indentation + "float simplyLightSmartTextureBrightness = clamp(1.0 - simplyLightSmartCompressedDimming / 15.0, 0.0, 1.0);\n"
			+ indentation + "float simplyLightSmartVisualEmissionPower = smoothstep(0.0, 1.0, simplyLightSmartTextureBrightness);\n"
			// Textures never darken below 2/15.
			+ indentation + "float simplyLightSmartTexturePower = max(simplyLightSmartVisualEmissionPower, " + TEXTURE_MINIMUM_POWER + ".0 / 15.0);\n"
			// A fully-off block dims its whole texture; otherwise only bright texels are dimmed.
			+ indentation + "float simplyLightSmartTextureIsOff = float(simplyLightSmartTextureBrightness <= 0.0);\n"
			+ indentation + "float simplyLightSmartColorPeak = max(color.r, max(color.g, color.b));\n"
			+ indentation + "float simplyLightSmartTextureMask = smoothstep(0.55, 0.90, simplyLightSmartColorPeak);\n";
	}

	/**
	 * Reads variables declared by visualDimmingVariables, so it must be emitted after that code in
	 * the same scope. A mask of 1 scales colour by TexturePower; a mask of 0 leaves it unchanged.
	 */
	private static String applyTextureDimmingCode(String indentation) {
		return indentation + "float simplyLightSmartEffectiveTextureMask = max(simplyLightSmartTextureMask, simplyLightSmartTextureIsOff);\n"
			+ indentation + "color.rgb *= mix(1.0, simplyLightSmartTexturePower, simplyLightSmartEffectiveTextureMask);\n";
	}

	/**
	 * Example: level 10 gives an actual level of 0.667 and a brightness of 0.933, so lmCoordM.x is
	 * multiplied by 1.4 and clamped to 1. Level 0 skips the rescale, which also avoids dividing by
	 * zero. Needs simplyLightSmartTextureBrightness, so it follows visualDimmingVariables.
	 */
	private static String applyVisualLightmapDimmingCode(String indentation, String lightLevelExpression) {
		// Rescales the block-light lightmap coordinate to the dimmed visual brightness.
		return indentation + "float simplyLightSmartActualLightLevel = float(" + lightLevelExpression + ") / 15.0;\n"
			+ indentation + "if (simplyLightSmartActualLightLevel > 0.0) {\n"
			+ indentation + "    float simplyLightSmartLightmapScale = simplyLightSmartTextureBrightness / simplyLightSmartActualLightLevel;\n"
			+ indentation + "    lmCoordM.x = clamp(lmCoordM.x * simplyLightSmartLightmapScale, 0.0, 1.0);\n"
			+ indentation + "}\n";
	}

	/**
	 * A selector token runs to the next whitespace or backslash, so a .properties line
	 * continuation is not swallowed. Only tokens at the start of the text or after whitespace or
	 * an equals sign are expanded. Tokens that already carry ":smart_power=" are kept as is. Example:
	 * "simplylight:lightbulb_red" becomes four entries, ":smart_power=12" through
	 * ":smart_power=15".
	 */
	private static String euphoriaPropertyContent(String content, boolean ownsDynamicMaterials) {
		// Preserve every existing rule, restricting each unqualified Simply Light
		// selector to smart_power 12-15; lower powers go to the dimming materials.
		StringBuilder result = new StringBuilder(content.length() + 8192);
		int index = 0;
		while (index < content.length()) {
			// Text between selectors is copied untouched; only "simplylight:" tokens are examined.
			int start = content.indexOf("simplylight:", index);
			if (start < 0) {
				result.append(content, index, content.length());
				break;
			}
			// A token glued to a preceding character, as in "xsimplylight:a", is part of another
			// word and is copied as is.
			boolean tokenBoundary = start == 0 || Character.isWhitespace(content.charAt(start - 1))
				|| content.charAt(start - 1) == '=';
			int end = start;
			while (end < content.length()
				&& !Character.isWhitespace(content.charAt(end))
				&& content.charAt(end) != '\\') {
				end++;
			}
			result.append(content, index, start);
			String selector = content.substring(start, end);
			if (!tokenBoundary || selector.contains(":smart_power=")) {
				result.append(selector);
			} else {
				// Expands into 4 entries separated by single spaces, one for each power from 12 to
				// 15.
				for (int power = EUPHORIA_NATIVE_MIN_POWER; power <= 15; power++) {
					if (power > EUPHORIA_NATIVE_MIN_POWER) {
						result.append(' ');
					}
					result.append(selector).append(":smart_power=").append(power);
				}
			}
			index = end;
		}
		// Trailing whitespace is stripped so the text ends with exactly one newline, or with a
		// blank line and the section when this file owns the dynamic materials.
		String patched = result.toString().stripTrailing();
		return ownsDynamicMaterials ? patched + "\n\n" + euphoriaPropertySection() + "\n" : patched + "\n";
	}

	/**
	 * Writes one line for each colour with its own material, 12 lines from 21102 to 21124, then
	 * block.21100, which WHITE, GRAY, LIGHT_GRAY and BLACK share. The selectors cover only powers
	 * 0-11, the ones euphoriaPropertyContent removed from the native rules.
	 */
	private static String euphoriaPropertySection() {
		List<String> lines = new ArrayList<>();
		lines.add(EUPHORIA_MARKER);
		lines.add("# Keeps Euphoria's native bright material through smart_power 12-15; dims below that.");
		for (EuphoriaColor color : EuphoriaColor.values()) {
			if (color.combinedWhite) {
				continue;
			}
			lines.add("block." + color.materialId + "=" + String.join(" ", euphoriaSelectors(List.of(color))));
		}
		lines.add("block.21100=" + String.join(" ", euphoriaSelectors(List.of(
			EuphoriaColor.WHITE,
			EuphoriaColor.GRAY,
			EuphoriaColor.LIGHT_GRAY,
			EuphoriaColor.BLACK
		))));
		lines.add("# Simply Light - Smart! Euphoria texture dimming end");
		return String.join("\n", lines);
	}

	/**
	 * For each colour: 7 families x 12 powers = 84 selectors, 12 lamp_post selectors with
	 * position=top, and 24 for the illuminant block and its _on form with on=true, 120 in all.
	 * WHITE's empty suffix yields unsuffixed names such as "simplylight:lightbulb".
	 */
	private static List<String> euphoriaSelectors(List<EuphoriaColor> colors) {
		List<String> selectors = new ArrayList<>();
		for (EuphoriaColor color : colors) {
			String suffix = color.blockSuffix.isEmpty() ? "" : "_" + color.blockSuffix;
			for (String family : List.of("lightbulb", "illuminant_slab", "illuminant_panel", "wall_lamp", "rodlamp", "edge_light", "edge_light_top")) {
				for (int power = 0; power <= EUPHORIA_DYNAMIC_MAX_POWER; power++) {
					selectors.add("simplylight:" + family + suffix + ":smart_power=" + power);
				}
			}
			for (int power = 0; power <= EUPHORIA_DYNAMIC_MAX_POWER; power++) {
				selectors.add("simplylight:lamp_post" + suffix + ":position=top:smart_power=" + power);
			}
			String illuminant = color.blockSuffix.isEmpty() ? "illuminant_block" : "illuminant_" + color.blockSuffix + "_block";
			for (String block : List.of(illuminant, illuminant + "_on")) {
				for (int power = 0; power <= EUPHORIA_DYNAMIC_MAX_POWER; power++) {
					selectors.add("simplylight:" + block + ":on=true:smart_power=" + power);
				}
			}
		}
		return selectors;
	}

	/**
	 * Must match the pack's terrain text exactly, spaces included; detectEuphoriaSchema checks it
	 * first and replaceUnique then requires it once.
	 */
	private static String euphoriaTerrainAnchor() {
		return EUPHORIA_AUTOMATIC_EMISSION + "\n"
			+ "        emission = DoAutomaticEmission(noSmoothLighting, noDirectionalShading, color.rgb, lmCoord.x, blockLightEmission, 1.0);\n"
			+ "    }";
	}

	/**
	 * Widens the original 21000-21024 branch to also take 21100-21124. The new ids get dimming
	 * while the original ids keep DoAutomaticEmission; the light level here comes from
	 * blockLightEmission, not the material id.
	 */
	private static String euphoriaTerrainSection() {
		return """
			    } else if ((mat > 20999 && mat < 21025) || (mat > 21099 && mat < 21125)) {
			        if (mat > 21099 && mat < 21125) { // Simply Light - Smart! texture dimming
			            noSmoothLighting = true; noDirectionalShading = true;
			""" + visualDimmingVariables("            ", "blockLightEmission") + applyVisualLightmapDimmingCode("            ", "blockLightEmission") + euphoriaVisualEmissionCode("            ") + applyTextureDimmingCode("            ")
			+ "        }\n"
			+ "        else {\n"
			+ "            emission = DoAutomaticEmission(noSmoothLighting, noDirectionalShading, color.rgb, lmCoord.x, blockLightEmission, 1.0);\n"
			+ "        }\n"
			+ "    }";
	}

	/**
	 * Tries LEGACY before CURRENT and needs the IPBR and voxelization anchors of the same schema,
	 * so a pack that mixes them is rejected.
	 */
	private static EuphoriaSchema detectEuphoriaSchema(String terrain, String ipbr, String voxelization) throws IOException {
		if (!terrain.contains(euphoriaTerrainAnchor())) {
			throw new IOException("unsupported Euphoria terrain-material schema");
		}
		for (EuphoriaSchema schema : EuphoriaSchema.values()) {
			if (ipbr.contains(euphoriaIpbrAnchor(schema)) && voxelization.contains(euphoriaVoxelizationAnchor(schema))) {
				return schema;
			}
		}
		throw new IOException("unsupported or inconsistent Euphoria material schema");
	}

	/**
	 * LEGACY uses four-space indentation with #ifdef lines at the same depth and a closing brace
	 * at column 0. CURRENT uses eight spaces, puts directives four deeper and its brace at eight.
	 */
	private static String euphoriaIpbrAnchor(EuphoriaSchema schema) {
		String indentation = schema == EuphoriaSchema.LEGACY ? "    " : "        ";
		String directiveIndentation = schema == EuphoriaSchema.LEGACY ? indentation : indentation + "    ";
		String closingIndentation = schema == EuphoriaSchema.LEGACY ? "" : indentation;
		return indentation + "} else if (mat > 20999 && mat < 21025) {\n"
			+ directiveIndentation + "#ifdef GBUFFERS_TERRAIN\n"
			+ directiveIndentation + "    emission = DoAutomaticEmission(noSmoothLighting, noDirectionalShading, color.rgb, lmCoord.x, blockLightEmission, 1.0);\n"
			+ directiveIndentation + "#else\n"
			+ directiveIndentation + "    bool doesNothing;\n"
			+ directiveIndentation + "    emission = DoAutomaticEmission(noSmoothLighting, doesNothing, color.rgb, 0.0, 15, 1.0);\n"
			+ directiveIndentation + "#endif\n"
			+ closingIndentation + "}";
	}

	/**
	 * Keeps the non-terrain #else branch exactly as in the anchor, so only the GBUFFERS_TERRAIN
	 * path dims; indentation follows euphoriaIpbrAnchor for the same schema.
	 */
	private static String euphoriaIpbrSection(EuphoriaSchema schema) {
		String indentation = schema == EuphoriaSchema.LEGACY ? "    " : "        ";
		String directiveIndentation = schema == EuphoriaSchema.LEGACY ? indentation : indentation + "    ";
		String closingIndentation = schema == EuphoriaSchema.LEGACY ? "" : indentation;
		String nestedIndentation = directiveIndentation + "    ";
		String contentIndentation = nestedIndentation + "    ";
		return indentation + "} else if ((mat > 20999 && mat < 21025) || (mat > 21099 && mat < 21125)) {\n"
			+ directiveIndentation + "#ifdef GBUFFERS_TERRAIN\n"
			+ nestedIndentation + "if (mat > 21099 && mat < 21125) { // Simply Light - Smart! texture dimming\n"
			+ contentIndentation + "noSmoothLighting = true; noDirectionalShading = true;\n"
			+ visualDimmingVariables(contentIndentation, "blockLightEmission") + applyVisualLightmapDimmingCode(contentIndentation, "blockLightEmission") + euphoriaVisualEmissionCode(contentIndentation) + applyTextureDimmingCode(contentIndentation)
			+ nestedIndentation + "}\n"
			+ nestedIndentation + "else {\n"
			+ contentIndentation + "emission = DoAutomaticEmission(noSmoothLighting, noDirectionalShading, color.rgb, lmCoord.x, blockLightEmission, 1.0);\n"
			+ nestedIndentation + "}\n"
			+ directiveIndentation + "#else\n"
			+ directiveIndentation + "    bool doesNothing;\n"
			+ directiveIndentation + "    emission = DoAutomaticEmission(noSmoothLighting, doesNothing, color.rgb, 0.0, 15, 1.0);\n"
			+ directiveIndentation + "#endif\n"
			+ closingIndentation + "}";
	}

	/**
	 * When lmCoord.x is above 0.99 the visual level is forced to 1. Emission is (base - 0.1) * 2.5
	 * but no less than 1.0, and exactly 0 when TextureIsOff is set.
	 */
	private static String euphoriaVisualEmissionCode(String indentation) {
		// A fully-off block emits nothing; otherwise emission follows the visual brightness.
		return indentation + "float simplyLightSmartVisualLightLevel = max(float(lmCoord.x > 0.99), simplyLightSmartTextureBrightness);\n"
			+ indentation + "float simplyLightSmartVisualBaseEmission = pow3(GetLuminance(color.rgb)) * pow1_5(simplyLightSmartVisualLightLevel);\n"
			+ indentation + "emission = simplyLightSmartTextureIsOff > 0.0 ? 0.0 : max(1.0, (simplyLightSmartVisualBaseEmission - 0.1) * 2.5);\n";
	}

	/**
	 * Used only to pick the schema. LEGACY indents 32 spaces and pads the pink id as " 80";
	 * CURRENT indents 40.
	 */
	private static String euphoriaVoxelizationAnchor(EuphoriaSchema schema) {
		String indentation = schema == EuphoriaSchema.LEGACY ? "                                " : "                                        ";
		String pinkMaterial = schema == EuphoriaSchema.LEGACY ? " 80" : "80";
		return indentation + "if (mat == 21024) return " + pinkMaterial + "; // Pink Modded Blocks\n"
			+ indentation + "if (mat == 30008) return 254; // Tinted Glass";
	}

	/**
	 * Inside the lookup, even ids 21100-21124 drop by 100 to the pack's original coloured ids, so
	 * 21104 becomes 21004 and the voxel entry matches the undimmed colour.
	 */
	private static String euphoriaVoxelMaterialRemapping() {
		return """
			        // Simply Light - Smart! preserve hue at every emitting power
			        if (mat >= 21100 && mat <= 21124 && mat % 2 == 0) mat -= 100;
			""";
	}

	/**
	 * Inserted after the call to GetVoxelIDs. GLSL passes mat by value, so the caller's mat still
	 * holds the 211xx id here; when at_midBlock.w is below 0.5 the voxel is stored as 1 instead.
	 */
	private static String euphoriaVoxelOffState() {
		return """
				                #ifdef IRIS_FEATURE_BLOCK_EMISSION_ATTRIBUTE
				                    if (mat >= 21100 && mat <= 21124 && mat % 2 == 0 && at_midBlock.w < 0.5) {
				                        voxelData = 1; // Simply Light - Smart! off, standard non-emitting block
				                    }
				                #endif
				""";
	}

	/**
	 * Handles 13 colours, WHITE plus the 12 single colours. Each must have exactly one "blocks":
	 * ["*<id - 100>"] entry, which gains the new id: RED turns ["*21004"] into ["*21004",
	 * "*21104"], and WHITE adds *21100 beside *21000.
	 */
	private static String euphoriaPhotonicsContent(String content) throws IOException {
		String patched = content;
		for (EuphoriaColor color : EuphoriaColor.values()) {
			if (color == EuphoriaColor.GRAY || color == EuphoriaColor.LIGHT_GRAY || color == EuphoriaColor.BLACK) {
				continue; // These share white's combined material, which is registered once.
			}
			int sourceMaterial = color.materialId - 100;
			String anchor = "\"blocks\": [\"*" + sourceMaterial + "\"]";
			String replacement = "\"blocks\": [\"*" + sourceMaterial + "\", \"*" + color.materialId + "\"]";
			patched = replaceUnique(patched, anchor, replacement, "ph_lights.json");
		}
		return patched;
	}

	/**
	 * Builds 160 block ids: 8 families x 16 colours, then the illuminant block and its _on form
	 * for each colour; the empty colour gives unsuffixed names.
	 */
	private static List<String> simplyLightBlocks() {
		List<String> blocks = new ArrayList<>();
		List<String> colors = List.of("", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black");
		List<String> families = List.of("lightbulb", "illuminant_slab", "illuminant_panel", "wall_lamp", "rodlamp", "edge_light", "edge_light_top", "lamp_post");
		for (String family : families) {
			for (String color : colors) {
				blocks.add("simplylight:" + family + (color.isEmpty() ? "" : "_" + color));
			}
		}
		for (String color : colors) {
			String base = color.isEmpty() ? "illuminant_block" : "illuminant_" + color + "_block";
			blocks.add("simplylight:" + base);
			blocks.add("simplylight:" + base + "_on");
		}
		return blocks;
	}

	/**
	 * The old output is deleted first because Files.move without REPLACE_EXISTING fails on an
	 * existing target; a plain move is used when the file system cannot move atomically.
	 */
	private static void replaceGeneratedOutput(Path temporary, Path target, Path shaderpacks) throws IOException {
		if (Files.exists(target)) {
			deleteManagedDirectory(target, shaderpacks);
		}
		try {
			Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE);
		} catch (AtomicMoveNotSupportedException exception) {
			Files.move(temporary, target);
		}
	}

	/**
	 * Only the suffix is checked, not the manifest, since a half-built folder has no manifest yet.
	 */
	private static void removeManagedTemporaryDirectory(Path temporary, Path shaderpacks) throws IOException {
		if (!Files.exists(temporary)) {
			return;
		}
		if (!temporary.getFileName().toString().endsWith(TEMP_SUFFIX)) {
			throw new IOException("refusing to remove an unexpected temporary path");
		}
		deleteDirectory(temporary, shaderpacks);
	}

	/**
	 * Requires the manifest so that a folder this class did not create is not deleted.
	 */
	private static void deleteManagedDirectory(Path directory, Path shaderpacks) throws IOException {
		if (!isManagedOutput(directory)) {
			throw new IOException("refusing to replace an unmanaged generated-pack directory");
		}
		deleteDirectory(directory, shaderpacks);
	}

	/**
	 * After normalizing, refuses both the shaderpacks folder itself and anything outside it. It
	 * then deletes depth-first: files as they are visited, and each folder after its contents.
	 */
	private static void deleteDirectory(Path directory, Path shaderpacks) throws IOException {
		Path normalizedRoot = shaderpacks.toAbsolutePath().normalize();
		Path normalizedDirectory = directory.toAbsolutePath().normalize();
		if (!normalizedDirectory.startsWith(normalizedRoot) || normalizedDirectory.equals(normalizedRoot)) {
			throw new IOException("refusing to remove a path outside shaderpacks");
		}
		Files.walkFileTree(normalizedDirectory, new SimpleFileVisitor<>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path folder, IOException exception) throws IOException {
				// An error met while listing the folder is rethrown instead of deleting the
				// folder.
				if (exception != null) {
					throw exception;
				}
				Files.delete(folder);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	/**
	 * Falls back to the exception's class name when the message is null or blank, so the
	 * notification always has text.
	 */
	private static String conciseReason(Exception exception) {
		String message = exception.getMessage();
		return message == null || message.isBlank() ? exception.getClass().getSimpleName() : message;
	}

	/**
	 * Stored by name in the manifest's sourceKind field, which both isCurrentOutput and
	 * isStaleOutput compare.
	 */
	private enum SourceKind {
		STOCK,
		EUPHORIA
	}

	/**
	 * Declaration order matters: detectEuphoriaSchema returns the first schema whose anchors all
	 * match.
	 */
	private enum EuphoriaSchema {
		LEGACY,
		CURRENT
	}

	/**
	 * Each materialId is 100 above the pack's coloured id for that colour; the four combinedWhite
	 * entries share 21100 and get a single block line and a single ph_lights.json entry.
	 */
	private enum EuphoriaColor {
		WHITE("", 21100, true),
		BROWN("brown", 21102, false),
		RED("red", 21104, false),
		ORANGE("orange", 21106, false),
		YELLOW("yellow", 21108, false),
		LIME("lime", 21110, false),
		GREEN("green", 21112, false),
		CYAN("cyan", 21114, false),
		LIGHT_BLUE("light_blue", 21116, false),
		BLUE("blue", 21118, false),
		PURPLE("purple", 21120, false),
		MAGENTA("magenta", 21122, false),
		PINK("pink", 21124, false),
		GRAY("gray", 21100, true),
		LIGHT_GRAY("light_gray", 21100, true),
		BLACK("black", 21100, true);

		/**
		 * Colour part of block names; empty for WHITE, which gives names without a colour.
		 */
		private final String blockSuffix;
		/**
		 * The dimming material id; minus 100 it gives the id that voxel lookup and ph_lights.json
		 * map back to.
		 */
		private final int materialId;
		/**
		 * True for the colours merged into material 21100.
		 */
		private final boolean combinedWhite;

		EuphoriaColor(String blockSuffix, int materialId, boolean combinedWhite) {
			this.blockSuffix = blockSuffix;
			this.materialId = materialId;
			this.combinedWhite = combinedWhite;
		}
	}
}
