/*
 * Reads the other mod's energy_hatch.toml with a small line-based parser and writes each hatch
 * size's capacity and transfer limit, as longs, into the public fields of EnergyHatchSize. Values
 * in the live file come first. Files named energy_hatch*.toml.bak in the same directory fill any
 * gaps, newest file first, and a live value equal to Integer.MAX_VALUE gives way to a larger
 * backup value. apply runs on config load, on config reload and, deferred through enqueueWork, at
 * common setup; it is synchronized so that these runs do not overlap. configuredCapacity and
 * configuredTransferLimit read the files again on each call and pick one value by the same rule,
 * without touching the enum.
 */
package dev.melratra.mmrge.config;

import dev.melratra.mmrge.ModularMachineryRebornGE;

import es.degrassi.mmreborn.common.block.prop.EnergyHatchSize;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;

public final class MmrEnergyHatchLongConfigBridge {
    private static final String CONFIG_DIRECTORY = "modular_machinery_reborn/base";
    private static final String CONFIG_FILE = "energy_hatch.toml";
    private static final String BACKUP_GLOB_PREFIX = "energy_hatch";
    private static final String BACKUP_GLOB_SUFFIX = ".toml.bak";

    private MmrEnergyHatchLongConfigBridge() {
    }

    public static void onConfigLoading(final ModConfigEvent.Loading event) {
        apply();
    }

    public static void onConfigReloading(final ModConfigEvent.Reloading event) {
        apply();
    }

    public static void onCommonSetup(final FMLCommonSetupEvent event) {
        event.enqueueWork(MmrEnergyHatchLongConfigBridge::apply);
    }

    /**
     * Returns at once when the file is missing. Both files are parsed before the loop, so an
     * IOException is logged and leaves every size unchanged rather than half updated.
     */
    public static synchronized void apply() {
        final Path configPath = energyHatchConfigPath();
        if (!Files.isRegularFile(configPath)) {
            return;
        }

        try {
            final ParsedEnergyHatchConfig actual = parseConfigFile(configPath);
            final ParsedEnergyHatchConfig backups = parseBackupConfigs(configPath.getParent());

            for (final EnergyHatchSize size : EnergyHatchSize.values()) {
                // The fallback is the size's current enum value. A size with no readable value
                // anywhere keeps that value, raised to at least 1; for example, a current 0
                // becomes 1.
                final long configuredCapacity = chooseConfiguredValue(actual.capacity(size), backups.capacity(size), Math.max(1L, size.maxEnergy));
                final long configuredTransferLimit = chooseConfiguredValue(actual.transferLimit(size), backups.transferLimit(size), Math.max(1L, size.transferLimit));

                // Write the long values straight into the enum's public fields.
                size.maxEnergy = configuredCapacity;
                size.transferLimit = configuredTransferLimit;
            }
        } catch (final IOException exception) {
            ModularMachineryRebornGE.LOGGER.warn("Failed to apply MMR energy hatch long config from {}", configPath, exception);
        }
    }

    /**
     * Returns the effective configured capacity, including energy_hatch*.toml.bak values.
     *
     * When no readable value exists, the supplied fallback is used.
     */
    public static long configuredCapacity(final EnergyHatchSize size, final long fallback) {
        return configuredValue(size, fallback, true);
    }

    /**
     * Returns the effective configured transfer limit, including energy_hatch*.toml.bak values.
     *
     * When no readable value exists, the supplied fallback is used.
     */
    public static long configuredTransferLimit(final EnergyHatchSize size, final long fallback) {
        return configuredValue(size, fallback, false);
    }

    /**
     * The capacity flag selects which map is read. A missing file or a read error gives max(1,
     * fallback), the same floor that chooseConfiguredValue applies.
     */
    private static long configuredValue(final EnergyHatchSize size, final long fallback, final boolean capacity) {
        final Path configPath = energyHatchConfigPath();
        if (!Files.isRegularFile(configPath)) {
            return Math.max(1L, fallback);
        }

        try {
            final ParsedEnergyHatchConfig actual = parseConfigFile(configPath);
            final ParsedEnergyHatchConfig backups = parseBackupConfigs(configPath.getParent());
            final long actualValue = capacity ? actual.capacity(size) : actual.transferLimit(size);
            final long backupValue = capacity ? backups.capacity(size) : backups.transferLimit(size);
            return chooseConfiguredValue(actualValue, backupValue, fallback);
        } catch (final IOException exception) {
            ModularMachineryRebornGE.LOGGER.warn("Failed to read MMR energy hatch long config value from {}", configPath, exception);
            return Math.max(1L, fallback);
        }
    }

    /**
     * Values of zero or less mean "absent". For example, actual 2147483647 with backup 5000000000
     * gives 5000000000; actual 1000 with backup 5000000000 gives 1000; actual -1, backup -1 and
     * fallback 0 give 1.
     */
    private static long chooseConfiguredValue(final long actualValue, final long backupValue, final long fallback) {
        if (actualValue > 0L) {
            // A value sitting exactly at Integer.MAX_VALUE yields to a larger backup value.
            if (actualValue == Integer.MAX_VALUE && backupValue > actualValue) {
                return backupValue;
            }
            return actualValue;
        }

        return backupValue > 0L ? backupValue : Math.max(1L, fallback);
    }

    private static Path energyHatchConfigPath() {
        return FMLPaths.CONFIGDIR.get().resolve(CONFIG_DIRECTORY).resolve(CONFIG_FILE);
    }

    /**
     * Returns an empty result when the directory is null or not a directory. Otherwise it collects
     * regular files whose names start with "energy_hatch" and end with ".toml.bak".
     */
    private static ParsedEnergyHatchConfig parseBackupConfigs(final Path configDirectory) throws IOException {
        final ParsedEnergyHatchConfig merged = new ParsedEnergyHatchConfig();
        if (configDirectory == null || !Files.isDirectory(configDirectory)) {
            return merged;
        }

        final List<Path> backupFiles = new ArrayList<>();
        try (final Stream<Path> stream = Files.list(configDirectory)) {
            stream
                    .filter(Files::isRegularFile)
                    .filter(path -> {
                        final String name = path.getFileName().toString();
                        return name.startsWith(BACKUP_GLOB_PREFIX) && name.endsWith(BACKUP_GLOB_SUFFIX);
                    })
                    .forEach(backupFiles::add);
        }

        // Newest backups first, so their values win when filling gaps.
        backupFiles.sort(Comparator.comparingLong(MmrEnergyHatchLongConfigBridge::lastModifiedTime).reversed());
        for (final Path backupFile : backupFiles) {
            merged.fillMissingFrom(parseConfigFile(backupFile));
        }
        return merged;
    }

    private static long lastModifiedTime(final Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (final IOException ignored) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Handles a small subset of TOML. Blank lines and lines starting with # are skipped, a
     * [header] line sets the section name in lower case, and a key = value line later in the same
     * section overwrites an earlier one. Only sections named after a size's serialized name are
     * used, and from each only the "size" and "transfer_rate" keys are read.
     */
    private static ParsedEnergyHatchConfig parseConfigFile(final Path path) throws IOException {
        final Map<String, Map<String, String>> sections = new HashMap<>();
        String currentSection = "";

        for (final String rawLine : Files.readAllLines(path, StandardCharsets.UTF_8)) {
            final String line = rawLine.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }

            if (line.startsWith("[") && line.endsWith("]")) {
                currentSection = line.substring(1, line.length() - 1).trim().toLowerCase(Locale.ROOT);
                sections.computeIfAbsent(currentSection, ignored -> new HashMap<>());
                continue;
            }

            final int equalsIndex = line.indexOf('=');
            // Lines without '=' and key lines that come before the first header are ignored.
            if (equalsIndex < 0 || currentSection.isEmpty()) {
                continue;
            }

            final String key = line.substring(0, equalsIndex).trim();
            final String value = stripInlineComment(line.substring(equalsIndex + 1).trim());
            sections.computeIfAbsent(currentSection, ignored -> new HashMap<>()).put(key, value);
        }

        final ParsedEnergyHatchConfig parsed = new ParsedEnergyHatchConfig();
        for (final EnergyHatchSize size : EnergyHatchSize.values()) {
            final Map<String, String> section = sections.get(size.getSerializedName());
            if (section == null) {
                continue;
            }

            // Missing or invalid entries parse to -1, which putCapacity and putTransferLimit drop,
            // so they stay absent.
            parsed.putCapacity(size, parsePositiveLong(section.get("size")));
            parsed.putTransferLimit(size, parsePositiveLong(section.get("transfer_rate")));
        }

        return parsed;
    }

    /**
     * Cuts the value at the first '#' that lies outside double quotes. For example, "a#b" # note
     * keeps "a#b".
     */
    private static String stripInlineComment(final String value) {
        boolean quoted = false;
        for (int index = 0; index < value.length(); index++) {
            final char current = value.charAt(index);
            if (current == '"') {
                quoted = !quoted;
            } else if (current == '#' && !quoted) {
                return value.substring(0, index).trim();
            }
        }

        return value.trim();
    }

    /**
     * Removes one pair of surrounding quotes, then every underscore and comma. For example,
     * "1_000,000" in quotes gives 1000000. Null, non-numeric, zero, negative and out-of-range text
     * all give -1.
     */
    private static long parsePositiveLong(final String configuredValue) {
        if (configuredValue == null) {
            return -1L;
        }

        String normalized = configuredValue.trim();
        if (normalized.length() >= 2 && normalized.startsWith("\"") && normalized.endsWith("\"")) {
            normalized = normalized.substring(1, normalized.length() - 1);
        }

        normalized = normalized.replace("_", "").replace(",", "");
        try {
            final long parsed = Long.parseLong(normalized);
            return parsed > 0L ? parsed : -1L;
        } catch (final NumberFormatException ignored) {
            return -1L;
        }
    }

    /**
     * Holds only positive values. The getters return -1 for a size that has no entry.
     */
    private static final class ParsedEnergyHatchConfig {
        private final Map<EnergyHatchSize, Long> capacities = new EnumMap<>(EnergyHatchSize.class);
        private final Map<EnergyHatchSize, Long> transferLimits = new EnumMap<>(EnergyHatchSize.class);

        long capacity(final EnergyHatchSize size) {
            return this.capacities.getOrDefault(size, -1L);
        }

        long transferLimit(final EnergyHatchSize size) {
            return this.transferLimits.getOrDefault(size, -1L);
        }

        void putCapacity(final EnergyHatchSize size, final long value) {
            if (value > 0L) {
                this.capacities.put(size, value);
            }
        }

        void putTransferLimit(final EnergyHatchSize size, final long value) {
            if (value > 0L) {
                this.transferLimits.put(size, value);
            }
        }

        /**
         * Copies values from other only for sizes that this instance still lacks, so values that
         * are already present are never replaced.
         */
        void fillMissingFrom(final ParsedEnergyHatchConfig other) {
            for (final EnergyHatchSize size : EnergyHatchSize.values()) {
                final long capacity = other.capacity(size);
                if (capacity > 0L) {
                    this.capacities.putIfAbsent(size, capacity);
                }

                final long transferLimit = other.transferLimit(size);
                if (transferLimit > 0L) {
                    this.transferLimits.putIfAbsent(size, transferLimit);
                }
            }
        }
    }
}
