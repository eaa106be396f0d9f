// Stand-in for Grid Engineering's ConfiguredPowerSource: a grid source with its voltage and amps.
package dev.melratra.energy;

import net.minecraft.core.Direction;

public interface ConfiguredPowerSource {
    long getOutputVoltage();

    long getOutputAmps();

    long getAvailableOutputPower();

    boolean canOutputToGrid(Direction side);
}
