/*
 * Starts the host with the MMR mod, this addon and its Jade plugin, and checks the config files
 * read and written at start and on reload. The static helpers build the host and read or write
 * files under the config folder, and the other test classes reuse them. Hatch limits are read as
 * longs from energy_hatch.toml and its .bak backups. The voltage and amperage settings accept
 * numbers with separators or tier names. Hatch sizes are enum constants, so their limits persist
 * between tests in one JVM.
 */
package dev.melratra.mmrge;

import static es.degrassi.mmreborn.common.block.prop.EnergyHatchSize.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melratra.mmrge.config.MmrEnergyHatchLongConfigBridge;
import dev.melratra.mmrge.config.MmrGeConfig;
import dev.melratra.mmrge.integration.jade.MmrGeJadePlugin;

import es.degrassi.mmreborn.ModularMachineryReborn;
import es.degrassi.mmreborn.common.block.prop.EnergyHatchSize;
import es.degrassi.mmreborn.common.data.config.EnergyHatchConfig;

import host.GameHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModStartAndConfigTest {
    @TempDir
    Path gameDir;

    static GameHost start(Path gameDir) throws Exception {
        return new GameHost(gameDir, ModularMachineryReborn.class, ModularMachineryRebornGE.class, MmrGeJadePlugin.class);
    }

    /**
     * Creates nested folders such as modular_machinery_reborn/base before writing, and replaces
     * any file already there.
     */
    static void write(Path gameDir, String file, String text) throws IOException {
        Path path = gameDir.resolve("config").resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    static String read(Path gameDir, String file) throws IOException {
        return Files.readString(gameDir.resolve("config").resolve(file));
    }

    @Test
    void startWritesBothConfigsWithDefaultsAndLogsInit() throws Exception {
        // System.err goes to a buffer so the init message can be checked. It is restored in
        // finally even if start throws.
        PrintStream stderr = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            start(gameDir);
        } finally {
            System.setErr(stderr);
        }
        String common = read(gameDir, "modular-machinery-reborn-ge-common.toml");
        for (EnergyHatchSize size : EnergyHatchSize.values()) {
            assertTrue(common.contains("[energyHatches." + size.getSerializedName() + "]"), size.name());
        }
        assertTrue(common.contains("#Maximum Grid Engineering current, in amperes"));
        assertTrue(common.contains("maximumVoltage = \"CHV\"") && common.contains("maximumAmperage = 16"));
        assertTrue(read(gameDir, "modular-machinery-reborn-ge-failures.toml").contains("failureAction = \"EXPLODE\""));
        assertTrue(log.toString().contains("Initializing Modular Machinery Reborn GE compatibility addon"));
    }

    @Test
    void hatchSizesTakeLongValuesFromMmrFileAndBackupsAndFollowReload() throws Exception {
        // Values above int range arrive as longs. For SMALL, the backup's 9000000000 wins over the
        // main file's 2147483647.
        write(gameDir, "modular_machinery_reborn/base/energy_hatch.toml", "[big]\nsize = 5000000000\ntransfer_rate = 3000000000\n[small]\nsize = 2147483647\n");
        write(gameDir, "modular_machinery_reborn/base/energy_hatch-1.toml.bak", "[small]\nsize = 9000000000\n");
        GameHost host = start(gameDir);
        assertEquals(5000000000L, BIG.maxEnergy);
        assertEquals(3000000000L, BIG.transferLimit);
        assertEquals(9000000000L, SMALL.maxEnergy);
        assertEquals(9000000000L, MmrEnergyHatchLongConfigBridge.configuredCapacity(SMALL, 1L));

        // The host reload applies the new 7000000000 without a restart.
        write(gameDir, "modular_machinery_reborn/base/energy_hatch.toml", "[big]\nsize = 7000000000\ntransfer_rate = 3000000000\n");
        host.reloadConfigs();
        assertEquals(7000000000L, BIG.maxEnergy);
        assertEquals(7000000000L, MmrEnergyHatchLongConfigBridge.configuredCapacity(BIG, 1L));
    }

    @Test
    void mmrHatchConfigKeepsAndAnswersLongValues() throws Exception {
        write(gameDir, "modular_machinery_reborn/base/energy_hatch.toml", "[big]\nsize = 5000000000\ntransfer_rate = 3000000000\n");
        start(gameDir);
        // Start leaves the long value in the file, and an EnergyHatchConfig built afterwards
        // answers both values as longs.
        assertTrue(read(gameDir, "modular_machinery_reborn/base/energy_hatch.toml").contains("size = 5000000000"));
        EnergyHatchConfig config = new EnergyHatchConfig(new ModConfigSpec.Builder());
        assertEquals(5000000000L, config.energySize(BIG));
        assertEquals(3000000000L, config.energyLimit(BIG));
    }

    @Test
    void voltageLimitsResolveNumbersTierNamesAndFallbacks() throws Exception {
        write(gameDir, "modular-machinery-reborn-ge-common.toml", """
                [energyHatches.tiny]
                maximumVoltage = "0"
                [energyHatches.small]
                maximumVoltage = "-5"
                maximumAmperage = 7
                [energyHatches.normal]
                maximumVoltage = "1,000"
                [energyHatches.reinforced]
                maximumVoltage = ""
                [energyHatches.big]
                maximumVoltage = "hv"
                maximumAmperage = 4611686018427387904
                [energyHatches.huge]
                maximumVoltage = "2_048"
                [energyHatches.ludicrous]
                maximumVoltage = "nonsense"
                """);
        start(gameDir);
        // "0" and "-5" become 1, and "1,000" and "2_048" lose their separators. "hv" matches HV in
        // any case. An empty or unreadable value falls back per size: 128 for REINFORCED, 2048 for
        // LUDICROUS.
        assertEquals(1L, MmrGeConfig.maximumVoltage(TINY));
        assertEquals(1L, MmrGeConfig.maximumVoltage(SMALL));
        assertEquals(7L, MmrGeConfig.maximumAmperage(SMALL));
        assertEquals(1000L, MmrGeConfig.maximumVoltage(NORMAL));
        assertEquals(128L, MmrGeConfig.maximumVoltage(REINFORCED));
        assertEquals(512L, MmrGeConfig.maximumVoltage(BIG));
        assertEquals(2048L, MmrGeConfig.maximumVoltage(HUGE));
        assertEquals(2048L, MmrGeConfig.maximumVoltage(LUDICROUS));
        assertEquals("SHV", MmrGeConfig.maximumVoltageTierName(HUGE));
        // Power is voltage × amperage and saturates: 4 × 4611686018427387904 is 2^64, past long
        // range, so the result is Long.MAX_VALUE. 0 V gives 0, and 8 × 7 gives 56.
        assertEquals(Long.MAX_VALUE, MmrGeConfig.maximumPowerAtVoltage(BIG, 4L));
        assertEquals(0L, MmrGeConfig.maximumPowerAtVoltage(NORMAL, 0L));
        assertEquals(56L, MmrGeConfig.maximumPowerAtVoltage(SMALL, 8L));
        // 0 V is refused as well as anything over the limit.
        assertTrue(MmrGeConfig.acceptsVoltage(BIG, 512L) && !MmrGeConfig.acceptsVoltage(BIG, 513L) && !MmrGeConfig.acceptsVoltage(BIG, 0L));
    }

    @Test
    void bridgeParsesSectionsCommentsQuotesSeparatorsAndNewestBackupFirst() throws Exception {
        // Points the config folder at the temp directory without a host, so apply can run
        // directly; with no file yet it changes nothing. Comparing against the value read first,
        // not the default, allows for earlier tests in the JVM having changed the enum.
        FMLPaths.loadAbsolutePaths(gameDir);
        long hugeBefore = HUGE.maxEnergy;
        MmrEnergyHatchLongConfigBridge.apply();
        assertEquals(hugeBefore, HUGE.maxEnergy);

        // The line before any section sets none of the asserted sizes, and the commented header is
        // skipped. "[ Tiny ]" matches tiny despite spaces and case. The quoted value drops its
        // separators and comment to give 1000000. The repeated NORMAL size keeps the last value.
        write(gameDir, "modular_machinery_reborn/base/energy_hatch.toml", """
                size = 11
                # [tiny]
                [ Tiny ]
                size = "1_000,000" # a comment
                transfer_rate = 0
                [normal]
                size = 3000000000
                size = 4000000000
                """);
        // The main file's transfer_rate 0 is not used, so a backup supplies TINY's rate. The plain
        // .bak is dated 1000 ms after the epoch, older than the -2 backup, whose 333 wins over
        // 111. REINFORCED takes 222 from a backup alone.
        write(gameDir, "modular_machinery_reborn/base/energy_hatch.toml.bak", "[tiny]\ntransfer_rate = 111\n[reinforced]\nsize = 222\n");
        write(gameDir, "modular_machinery_reborn/base/energy_hatch-2.toml.bak", "[tiny]\ntransfer_rate = 333\n");
        Files.setLastModifiedTime(gameDir.resolve("config/modular_machinery_reborn/base/energy_hatch.toml.bak"), FileTime.fromMillis(1000L));
        MmrEnergyHatchLongConfigBridge.apply();
        assertEquals(1000000L, TINY.maxEnergy);
        assertEquals(333L, TINY.transferLimit);
        assertEquals(4000000000L, NORMAL.maxEnergy);
        assertEquals(222L, REINFORCED.maxEnergy);
        assertEquals(hugeBefore, HUGE.maxEnergy);
        // A size no file names keeps its capacity, and configuredCapacity returns its fallback
        // argument.
        assertEquals(5L, MmrEnergyHatchLongConfigBridge.configuredCapacity(HUGE, 5L));
    }
}
