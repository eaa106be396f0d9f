// Stand-in for Grid Engineering's InternalPowerEndpoint: a block the grid moves power into or out of.
package dev.melratra.energy;

import net.minecraft.core.Direction;

public interface InternalPowerEndpoint {
    long receiveInternalPower(Direction side, long amount, boolean simulate);

    long extractInternalPower(Direction side, long amount, boolean simulate);

    boolean canReceiveInternalPower(Direction side);

    boolean canExtractInternalPower(Direction side);
}
