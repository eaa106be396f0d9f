/*
 * Lets the energy-per-tick requirement handle amounts in the long range. Each injection cancels
 * the original input or output method at its head and computes the modified amount. It then turns
 * on extraction or insertion for the handler and simulates the transfer. The transfer is committed
 * only when the full amount fits, and the handler's previous flag is restored on both paths.
 * Transfers change energy hatch fields directly, go through InternalPowerEndpoint, or fall back to
 * the int-based handler API. Hatch capacity and transfer limits use MmrEnergyHatchLongConfigBridge
 * when the int-sized values sit at Integer.MAX_VALUE.
 */
package dev.melratra.mmrge.mixin;

import dev.melratra.energy.InternalPowerEndpoint;
import dev.melratra.mmrge.config.MmrEnergyHatchLongConfigBridge;

import es.degrassi.mmreborn.api.crafting.CraftingResult;
import es.degrassi.mmreborn.api.crafting.ICraftingContext;
import es.degrassi.mmreborn.api.crafting.requirement.IRequirement;
import es.degrassi.mmreborn.common.block.prop.EnergyHatchSize;
import es.degrassi.mmreborn.common.crafting.requirement.RequirementEnergyPerTick;
import es.degrassi.mmreborn.common.entity.base.EnergyHatchEntity;
import es.degrassi.mmreborn.common.machine.component.EnergyComponent;
import es.degrassi.mmreborn.common.util.IEnergyHandler;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RequirementEnergyPerTick.class, remap = false)
public abstract class RequirementEnergyPerTickMixin {
    @Shadow @Final public long requirementPerTick;

    @Inject(method = "processInputs", at = @At("HEAD"), cancellable = true)
    private void mmrge$processInputLong(EnergyComponent component, ICraftingContext context, CallbackInfoReturnable<CraftingResult> cir) {
        long amount = mmrge$modifiedAmount(context);
        IEnergyHandler handler = component.getContainerProvider();
        boolean previousExtract = handler.canExtract();
        // Extraction must be on because mmrge$extractLong returns 0 whenever canExtract() is
        // false.
        handler.setCanExtract(true);
        // Simulating first means a partial amount is never drained. For example, if 500 is needed
        // and a hatch holds 300, the simulation returns 300, nothing is removed, and the error
        // reports 500 and 300.
        long extracted = mmrge$extractLong(handler, amount, true);
        if (extracted == amount) {
            mmrge$extractLong(handler, amount, false);
            handler.setCanExtract(previousExtract);
            cir.setReturnValue(CraftingResult.success());
        } else {
            handler.setCanExtract(previousExtract);
            cir.setReturnValue(CraftingResult.error(Component.translatable("craftcheck.failure.energy.input", amount, extracted)));
        }
    }

    @Inject(method = "processOutputs", at = @At("HEAD"), cancellable = true)
    private void mmrge$processOutputLong(EnergyComponent component, ICraftingContext context, CallbackInfoReturnable<CraftingResult> cir) {
        long amount = mmrge$modifiedAmount(context);
        IEnergyHandler handler = component.getContainerProvider();
        boolean previousInsert = handler.canReceive();
        handler.setCanInsert(true);
        long received = mmrge$receiveLong(handler, amount, true);
        if (received == amount) {
            mmrge$receiveLong(handler, amount, false);
            handler.setCanInsert(previousInsert);
            cir.setReturnValue(CraftingResult.success());
        } else {
            handler.setCanInsert(previousInsert);
            // The error reports the handler's remaining capacity, not the simulated amount
            // received.
            cir.setReturnValue(CraftingResult.error(Component.translatable("craftcheck.failure.energy.output", amount, handler.getRemainingCapacity())));
        }
    }

    @Unique
    private long mmrge$modifiedAmount(ICraftingContext context) {
        // Values above the int range use the float modifier and round up, so 2.5e9 becomes
        // 2500000000. Smaller values use the integer modifier. Both paths return at least 1.
        if (this.requirementPerTick > Integer.MAX_VALUE) {
            float modified = context.getPerTickModifiedValue(this.mmrge$modifierInput(), (IRequirement) (Object) this);
            if (Float.isNaN(modified) || modified <= 0.0F) return 1L;
            // This clamps very large or infinite modifier results so that a multiplied requirement
            // saturates at Long.MAX_VALUE.
            if (Float.isInfinite(modified) || modified >= (float) Long.MAX_VALUE) return Long.MAX_VALUE;
            return Math.max(1L, (long) Math.ceil(modified));
        }
        long modified = context.getPerTickIntegerModifiedValue(this.mmrge$modifierInput(), (IRequirement) (Object) this);
        return Math.max(1L, modified);
    }

    @Unique
    private float mmrge$modifierInput() {
        if (this.requirementPerTick > Float.MAX_VALUE) return Float.MAX_VALUE;
        return this.requirementPerTick;
    }

    @Unique
    private static long mmrge$receiveLong(IEnergyHandler handler, long amount, boolean simulate) {
        if (amount <= 0 || !handler.canReceive()) return 0L;
        if (handler instanceof EnergyHatchEntity hatch) {
            // The amount accepted is the smallest of the request, the free room and the tier
            // limit. For example, a request of 1000 with 600 free and a limit of 800 accepts 600.
            long accepted = Math.min(amount, Math.min(mmrge$remainingCapacity(hatch), mmrge$transferLimit(hatch)));
            if (!simulate && accepted > 0) hatch.setCurrentEnergy(hatch.getCurrentEnergy() + accepted);
            return accepted;
        }
        if (handler instanceof InternalPowerEndpoint endpoint) {
            return endpoint.receiveInternalPower(null, amount, simulate);
        }
        // The int API cannot represent larger requests, so it reports 0 instead of casting. The
        // mismatch then makes the caller fail the craft.
        if (amount > Integer.MAX_VALUE) return 0L;
        return handler.receiveEnergy((int) amount, simulate);
    }

    @Unique
    private static long mmrge$extractLong(IEnergyHandler handler, long amount, boolean simulate) {
        if (amount <= 0 || !handler.canExtract()) return 0L;
        if (handler instanceof EnergyHatchEntity hatch) {
            // Negative stored energy counts as empty, so the amount extracted is never negative.
            long extracted = Math.min(amount, Math.min(Math.max(0L, hatch.getCurrentEnergy()), mmrge$transferLimit(hatch)));
            if (!simulate && extracted > 0) hatch.setCurrentEnergy(hatch.getCurrentEnergy() - extracted);
            return extracted;
        }
        if (handler instanceof InternalPowerEndpoint endpoint) {
            return endpoint.extractInternalPower(null, amount, simulate);
        }
        if (amount > Integer.MAX_VALUE) return 0L;
        return handler.extractEnergy((int) amount, simulate);
    }

    @Unique
    private static long mmrge$remainingCapacity(EnergyHatchEntity hatch) {
        long maximum = mmrge$capacity(hatch);
        long current = Math.max(0L, hatch.getCurrentEnergy());
        // This never goes below 0, even if stored energy exceeds the computed capacity.
        return current >= maximum ? 0L : maximum - current;
    }

    @Unique
    private static long mmrge$capacity(EnergyHatchEntity hatch) {
        EnergyHatchSize tier = hatch.getTier();
        // The hatch maximum is at least 1, so a zero or negative value still gives a positive
        // capacity.
        long fallback = Math.max(1L, hatch.getMaxEnergy());
        // An int-capped value defers to the long-range config
        return fallback == Integer.MAX_VALUE || tier.maxEnergy == Integer.MAX_VALUE
            ? MmrEnergyHatchLongConfigBridge.configuredCapacity(tier, fallback)
            : fallback;
    }

    @Unique
    private static long mmrge$transferLimit(EnergyHatchEntity hatch) {
        EnergyHatchSize tier = hatch.getTier();
        // A negative tier limit becomes 0, and then the hatch path moves no energy.
        long fallback = Math.max(0L, tier.transferLimit);
        return fallback == Integer.MAX_VALUE
            ? MmrEnergyHatchLongConfigBridge.configuredTransferLimit(tier, fallback)
            : fallback;
    }
}
