// Stand-in for Grid Engineering's VoltageAwarePowerSink: a sink told the voltage power arrives at.
package dev.melratra.energy;

import net.minecraft.core.Direction;

public interface VoltageAwarePowerSink {
    long receiveInternalPower(Direction side, long amount, long voltage, boolean simulate);
}
