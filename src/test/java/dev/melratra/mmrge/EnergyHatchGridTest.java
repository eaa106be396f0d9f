/*
 * Tests an energy hatch through the grid's voltage-aware interfaces and its int FE calls, each
 * test on a fresh host. On a server level, a real transfer beyond the hatch size's voltage or
 * power limit fails the hatch. By default it explodes, and once the failures config says BREAK it
 * is broken instead. A client level only refuses the power. An output hatch offers power at the
 * last voltage it received, which is kept in its saved tag.
 */
package dev.melratra.mmrge;

import static es.degrassi.mmreborn.common.block.prop.EnergyHatchSize.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melratra.energy.ConfiguredPowerSource;
import dev.melratra.energy.InternalPowerEndpoint;
import dev.melratra.energy.VoltageAwarePowerSink;

import es.degrassi.mmreborn.common.block.prop.EnergyHatchSize;
import es.degrassi.mmreborn.common.entity.base.EnergyHatchEntity;
import es.degrassi.mmreborn.common.machine.IOType;

import host.GameHost;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnergyHatchGridTest {
    @TempDir
    Path gameDir;
    GameHost host;

    @BeforeEach
    void start() throws Exception {
        // @TempDir gives each test a new directory, so each host starts from default config files
        // unless a test writes its own first.
        host = ModStartAndConfigTest.start(gameDir);
    }

    /**
     * The fixed position 2, 70, -3 is what the expected event strings name, and the explosion is
     * centred half a block in, at 2.5, 70.5, -2.5.
     */
    static EnergyHatchEntity place(Level level, EnergyHatchSize size, IOType ioType) {
        EnergyHatchEntity hatch = new EnergyHatchEntity(new BlockPos(2, 70, -3), size, ioType);
        level.setBlockEntity(hatch);
        return hatch;
    }

    @Test
    void gridPowerInAcceptsWithinLimitsAndFailsTheHatchOnceOnOverload() throws Exception {
        Level level = new Level(false);
        EnergyHatchEntity hatch = place(level, BIG, IOType.INPUT);
        VoltageAwarePowerSink sink = (VoltageAwarePowerSink) hatch;
        // BIG's default limits are 512 V and 32 A, so one transfer may carry 512 × 32 = 16384.
        assertEquals(10000L, sink.receiveInternalPower(null, 10000L, 512L, false));
        assertEquals(10000L, hatch.getCurrentEnergy());
        // Simulated calls report the full amount even past 16384 or at 2048 V. They leave both the
        // hatch and the event list untouched.
        assertEquals(16384L, sink.receiveInternalPower(null, 16384L, 512L, true));
        assertEquals(20000L, sink.receiveInternalPower(null, 20000L, 512L, true));
        assertEquals(100L, sink.receiveInternalPower(null, 100L, 2048L, true));
        assertSame(hatch, level.getBlockEntity(hatch.getBlockPos()));
        assertTrue(level.events.isEmpty());

        // Both real calls break a limit and return 0, yet only one removal and one explosion are
        // recorded, so a hatch that has failed does not fail again.
        assertEquals(0L, sink.receiveInternalPower(null, 20000L, 512L, false));
        assertEquals(0L, sink.receiveInternalPower(null, 100L, 2048L, false));
        assertNull(level.getBlockEntity(hatch.getBlockPos()));
        assertEquals(List.of("removed block at BlockPos[getX=2, getY=70, getZ=-3]", "explosion at 2.5, 70.5, -2.5, power 4.0, BLOCK"), level.events);

        // After the reload the failure action is BREAK: the block is destroyed without drops and a
        // glass sound plays instead of an explosion.
        ModStartAndConfigTest.write(gameDir, "modular-machinery-reborn-ge-failures.toml", "[energyHatch]\nfailureAction = \"BREAK\"\n");
        host.reloadConfigs();
        Level otherLevel = new Level(false);
        assertEquals(0L, ((VoltageAwarePowerSink) place(otherLevel, BIG, IOType.INPUT)).receiveInternalPower(null, 100L, 2048L, false));
        assertEquals(List.of("destroyed block at BlockPos[getX=2, getY=70, getZ=-3] without drops", "sound block.glass.break at BlockPos[getX=2, getY=70, getZ=-3], volume 1.00, pitch 0.75"), otherLevel.events);

        // A client level refuses the overload too, but records no event and keeps the hatch in
        // place.
        Level clientLevel = new Level(true);
        EnergyHatchEntity clientHatch = place(clientLevel, BIG, IOType.INPUT);
        assertEquals(0L, ((VoltageAwarePowerSink) clientHatch).receiveInternalPower(null, 100L, 2048L, false));
        assertTrue(clientLevel.events.isEmpty());
        assertSame(clientHatch, clientLevel.getBlockEntity(clientHatch.getBlockPos()));
    }

    @Test
    void hatchAsGridSourceOutputsAtLastVoltageWithCeilingAmps() {
        EnergyHatchEntity hatch = place(new Level(false), BIG, IOType.OUTPUT);
        ConfiguredPowerSource source = (ConfiguredPowerSource) hatch;
        assertFalse(source.canOutputToGrid(null));
        hatch.setCurrentEnergy(100L);
        assertTrue(source.canOutputToGrid(null));
        // With no voltage received yet, the output voltage is 32.
        assertEquals(32L, source.getOutputVoltage());
        // Available power is min(stored, voltage × amps limit) = min(100, 32 × 32) = 100, and amps
        // round up: 100 / 32 = 3.125 gives 4.
        assertEquals(100L, source.getAvailableOutputPower());
        assertEquals(4L, source.getOutputAmps());
        hatch.setCurrentEnergy(50000L);
        assertEquals(1024L, source.getAvailableOutputPower());
        assertEquals(32L, source.getOutputAmps());
        // Each extraction is capped by BIG's transfer limit, 32768, not by the 1024 offered to the
        // grid; the second call takes the rest, 50000 − 32768 = 17232.
        assertEquals(32768L, ((InternalPowerEndpoint) hatch).extractInternalPower(null, 40000L, false));
        assertEquals(17232L, ((InternalPowerEndpoint) hatch).extractInternalPower(null, 40000L, false));
        assertEquals(0L, hatch.getCurrentEnergy());
    }

    @Test
    void feCallsRunThroughTheGridRulesAtTierZeroVoltage() {
        Level level = new Level(false);
        EnergyHatchEntity hatch = place(level, TINY, IOType.INPUT);
        // FE calls count as power at 32 V: TINY takes 64, but 65 is over its limit, returns 0 and
        // fails the hatch. Extracting from an input hatch gives 0.
        assertEquals(64, hatch.receiveEnergy(64, false));
        assertEquals(0, hatch.extractEnergy(64, false));
        assertEquals(0, hatch.receiveEnergy(65, false));
        assertNull(level.getBlockEntity(hatch.getBlockPos()));
    }

    @Test
    void lastVoltageIsSavedAndLoaded() {
        EnergyHatchEntity hatch = place(new Level(false), NORMAL, IOType.INPUT);
        ((VoltageAwarePowerSink) hatch).receiveInternalPower(null, 100L, 128L, false);
        CompoundTag tag = hatch.saveWithoutMetadata(null);
        assertEquals(128L, tag.getLong("MMRGE_LastVoltage"));

        EnergyHatchEntity loaded = new EnergyHatchEntity(hatch.getBlockPos(), NORMAL, IOType.INPUT);
        loaded.loadWithComponents(tag, null);
        assertEquals(128L, ((ConfiguredPowerSource) loaded).getOutputVoltage());
        assertEquals(100L, loaded.getCurrentEnergy());
        // A saved 0 loads as 1 V. A tag without the key loads as 32 V, the same as a hatch that
        // never received power.
        tag.putLong("MMRGE_LastVoltage", 0L);
        loaded.loadWithComponents(tag, null);
        assertEquals(1L, ((ConfiguredPowerSource) loaded).getOutputVoltage());

        EnergyHatchEntity old = new EnergyHatchEntity(hatch.getBlockPos(), NORMAL, IOType.INPUT);
        old.loadWithComponents(new CompoundTag(), null);
        assertEquals(32L, ((ConfiguredPowerSource) old).getOutputVoltage());
    }
}
