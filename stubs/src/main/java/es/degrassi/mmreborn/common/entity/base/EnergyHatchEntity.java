// Stand-in for MMR's EnergyHatchEntity: a placed energy hatch storing FE up to its size's
// capacity. An input hatch takes energy in, an output hatch gives it out.
package es.degrassi.mmreborn.common.entity.base;

import es.degrassi.mmreborn.common.block.prop.EnergyHatchSize;
import es.degrassi.mmreborn.common.machine.IOType;
import es.degrassi.mmreborn.common.util.IEnergyHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

public class EnergyHatchEntity extends BlockEntity implements IEnergyHandler {
    protected EnergyHatchSize size;
    private long energy;
    private boolean canInsert;
    private boolean canExtract;

    public EnergyHatchEntity(BlockPos pos, EnergyHatchSize size, IOType ioType) {
        super(pos);
        this.size = size;
        this.canInsert = ioType == IOType.INPUT;
        this.canExtract = ioType == IOType.OUTPUT;
    }

    @Override
    public int receiveEnergy(int maxReceive, boolean simulate) {
        int received = canReceive() ? (int) Math.min(maxReceive, Math.min(getRemainingCapacity(), size.transferLimit)) : 0;
        if (!simulate) {
            energy += received;
        }
        return received;
    }

    @Override
    public int extractEnergy(int maxExtract, boolean simulate) {
        int extracted = canExtract() ? (int) Math.min(maxExtract, Math.min(energy, size.transferLimit)) : 0;
        if (!simulate) {
            energy -= extracted;
        }
        return extracted;
    }

    @Override
    public boolean canReceive() {
        return canInsert;
    }

    @Override
    public boolean canExtract() {
        return canExtract;
    }

    @Override
    public void setCanInsert(boolean canInsert) {
        this.canInsert = canInsert;
    }

    @Override
    public void setCanExtract(boolean canExtract) {
        this.canExtract = canExtract;
    }

    @Override
    public long getRemainingCapacity() {
        return Math.max(0L, getMaxEnergy() - energy);
    }

    public long getCurrentEnergy() {
        return energy;
    }

    public void setCurrentEnergy(long energy) {
        this.energy = energy;
    }

    public long getMaxEnergy() {
        return size.maxEnergy;
    }

    public EnergyHatchSize getTier() {
        return size;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        energy = tag.getLong("energy");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong("energy", energy);
    }
}
