/*
 * Replaces the energy hatch's FE receive and extract with long-valued logic that checks voltage
 * and amperage against the config. Outside FE calls are routed into the internal power methods at
 * tier-0 voltage, and their results are saturated back to int. Each real receive records its
 * voltage, which is saved with the block entity and reused as the output voltage when the hatch
 * feeds a grid. Input at a rejected voltage or above the configured amperage destroys the block
 * once, on the server.
 */
package dev.melratra.mmrge.mixin;

import dev.melratra.energy.ConfiguredPowerSource;
import dev.melratra.energy.InternalPowerEndpoint;
import dev.melratra.energy.VoltageAwarePowerSink;
import dev.melratra.energy.VoltageTiers;
import dev.melratra.mmrge.config.MmrGeConfig;
import dev.melratra.mmrge.config.MmrGeFailureConfig;

import es.degrassi.mmreborn.common.block.prop.EnergyHatchSize;
import es.degrassi.mmreborn.common.entity.base.EnergyHatchEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = EnergyHatchEntity.class, remap = false)
public abstract class EnergyHatchEntityMixin implements InternalPowerEndpoint, VoltageAwarePowerSink, ConfiguredPowerSource {
    @Shadow
    protected EnergyHatchSize size;

    @Shadow
    public abstract boolean canReceive();

    @Shadow
    public abstract boolean canExtract();

    @Shadow
    public abstract long getCurrentEnergy();

    @Shadow
    public abstract void setCurrentEnergy(long energy);

    @Shadow
    public abstract long getMaxEnergy();

    @Inject(method = "receiveEnergy", at = @At("HEAD"), cancellable = true)
    private void mmrge$receiveFeEnergy(int maxReceive, boolean simulate, CallbackInfoReturnable<Integer> cir) {
        // FE callers carry no voltage, so they are checked as the lowest tier.
        long received = receiveInternalPower(null, maxReceive, VoltageTiers.voltage(0), simulate);
        cir.setReturnValue(mmrge$toIntSaturated(received));
    }

    @Inject(method = "extractEnergy", at = @At("HEAD"), cancellable = true)
    private void mmrge$extractFeEnergy(int maxExtract, boolean simulate, CallbackInfoReturnable<Integer> cir) {
        long extracted = extractInternalPower(null, maxExtract, simulate);
        cir.setReturnValue(mmrge$toIntSaturated(extracted));
    }

    @Override
    public long receiveInternalPower(Direction side, long amount, long voltage, boolean simulate) {
        if (amount <= 0L || !canReceive()) {
            return 0L;
        }

        // Voltages of 0 or below become 1, which also keeps the amperage division from dividing by
        // zero.
        long safeVoltage = Math.max(1L, voltage);
        boolean invalidVoltage = !MmrGeConfig.acceptsVoltage(size, safeVoltage);
        boolean invalidAmperage = mmrge$exceedsConfiguredAmperage(amount, safeVoltage);
        if (invalidVoltage || invalidAmperage) {
            if (!simulate) {
                mmrge$fail();
            }
            // A simulation still reports what would fit. Only a real transfer triggers the
            // failure, and it then returns 0.
            return simulate ? Math.min(amount, Math.min(mmrge$remainingCapacity(), mmrge$transferLimit())) : 0L;
        }

        // Takes the least of the offer, free space, transfer limit and power allowed at this
        // voltage. Offer 5000, space 3000, limit 4000 and a higher voltage cap give 3000.
        long accepted = Math.min(amount, Math.min(mmrge$remainingCapacity(), Math.min(mmrge$transferLimit(), MmrGeConfig.maximumPowerAtVoltage(size, safeVoltage))));
        if (!simulate && accepted > 0L) {
            setCurrentEnergy(getCurrentEnergy() + accepted);
            // Recorded only after a real, non-zero transfer, so simulations leave the output
            // voltage untouched.
            mmrge$lastVoltage = safeVoltage;
        }
        return accepted;
    }

    @Override
    public long receiveInternalPower(Direction side, long amount, boolean simulate) {
        return receiveInternalPower(side, amount, VoltageTiers.voltage(0), simulate);
    }

    @Override
    public long extractInternalPower(Direction side, long amount, boolean simulate) {
        if (amount <= 0L || !canExtract()) {
            return 0L;
        }

        // Extraction has no voltage check. It is bounded only by stored energy and the transfer
        // limit.
        long extracted = Math.min(amount, Math.min(getCurrentEnergy(), mmrge$transferLimit()));
        if (!simulate && extracted > 0L) {
            setCurrentEnergy(getCurrentEnergy() - extracted);
        }
        return extracted;
    }

    @Override
    public boolean canReceiveInternalPower(Direction side) {
        return canReceive() && mmrge$remainingCapacity() > 0L && mmrge$transferLimit() > 0L;
    }

    @Override
    public boolean canExtractInternalPower(Direction side) {
        return canExtract()
                && getCurrentEnergy() > 0L
                && mmrge$transferLimit() > 0L
                && MmrGeConfig.maximumPowerAtVoltage(size, getOutputVoltage()) > 0L;
    }

    @Override
    public long getOutputVoltage() {
        return Math.max(1L, mmrge$lastVoltage);
    }

    @Override
    public long getOutputAmps() {
        long voltage = getOutputVoltage();
        long available = getAvailableOutputPower();
        if (available <= 0L || voltage <= 0L) {
            return 0L;
        }
        // Ceiling division, capped by the configured amperage: 1000 available at 32 V gives 999/32
        // + 1 = 32 amps.
        return Math.min(MmrGeConfig.maximumAmperage(size), ((available - 1L) / voltage) + 1L);
    }

    @Override
    public long getAvailableOutputPower() {
        return canExtractInternalPower(null)
                ? Math.min(getCurrentEnergy(), Math.min(mmrge$transferLimit(), MmrGeConfig.maximumPowerAtVoltage(size, getOutputVoltage())))
                : 0L;
    }

    @Override
    public boolean canOutputToGrid(Direction side) {
        return canExtractInternalPower(side);
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void mmrge$loadGeEnergyData(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        if (tag.contains(MMRGE_LAST_VOLTAGE_TAG)) {
            mmrge$lastVoltage = Math.max(1L, tag.getLong(MMRGE_LAST_VOLTAGE_TAG));
        }
    }

    @Inject(method = "saveAdditional", at = @At("TAIL"))
    private void mmrge$saveGeEnergyData(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        tag.putLong(MMRGE_LAST_VOLTAGE_TAG, Math.max(1L, mmrge$lastVoltage));
    }

    @Unique
    private long mmrge$remainingCapacity() {
        long current = getCurrentEnergy();
        long maximum = Math.max(0L, getMaxEnergy());
        // Returns 0 when the hatch is full or over-full instead of a negative space.
        return current >= maximum ? 0L : maximum - current;
    }

    @Unique
    private long mmrge$transferLimit() {
        return Math.max(0L, size.transferLimit);
    }

    @Unique
    private boolean mmrge$exceedsConfiguredAmperage(long amount, long voltage) {
        if (amount <= 0L || voltage <= 0L) {
            return false;
        }
        // Rounds up, so 33 units at 32 V count as 2 amps.
        long amperage = ((amount - 1L) / voltage) + 1L;
        return amperage > MmrGeConfig.maximumAmperage(size);
    }

    @Unique
    private void mmrge$fail() {
        // This latch means repeated bad transfers destroy the block only once.
        if (mmrge$failed) {
            return;
        }

        EnergyHatchEntity hatch = (EnergyHatchEntity) (Object) this;
        Level level = hatch.getLevel();
        // Calls on the client or without a level do nothing and do not set the latch.
        if (level == null || level.isClientSide()) {
            return;
        }

        mmrge$failed = true;
        BlockPos pos = hatch.getBlockPos();
        // BREAK destroys the block without drops and plays a glass sound. Any other setting
        // removes the block and sets off a block-damaging explosion of power 4 at its centre.
        if (MmrGeFailureConfig.energyHatchFailure() == MmrGeFailureConfig.FailureAction.BREAK) {
            level.destroyBlock(pos, false);
            level.playSound(null, pos, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 1.0F, 0.75F);
        } else {
            level.removeBlock(pos, false);
            level.explode(null, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 4.0F, Level.ExplosionInteraction.BLOCK);
        }
    }

    @Unique
    private static int mmrge$toIntSaturated(long value) {
        if (value <= 0L) {
            return 0;
        }
        // Long results are clamped into int range for the FE API, and negative values become 0.
        return value >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) value;
    }

    @Unique
    private static final String MMRGE_LAST_VOLTAGE_TAG = "MMRGE_LastVoltage";

    @Unique
    private long mmrge$lastVoltage = VoltageTiers.voltage(0);

    @Unique
    private boolean mmrge$failed;
}
