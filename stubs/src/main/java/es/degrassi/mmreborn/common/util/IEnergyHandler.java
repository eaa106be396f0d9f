// Stand-in for MMR's IEnergyHandler: an FE store whose insert and extract can be switched.
package es.degrassi.mmreborn.common.util;

public interface IEnergyHandler {
    int receiveEnergy(int maxReceive, boolean simulate);

    int extractEnergy(int maxExtract, boolean simulate);

    boolean canReceive();

    boolean canExtract();

    void setCanInsert(boolean canInsert);

    void setCanExtract(boolean canExtract);

    long getRemainingCapacity();
}
