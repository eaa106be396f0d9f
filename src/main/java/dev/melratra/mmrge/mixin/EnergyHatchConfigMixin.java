/*
 * Widens the energy hatch configuration from int to long. While the config class is being built,
 * every int range definition is swapped for a long range from at least 1 up to Long.MAX_VALUE. The
 * IntValue it hands back is a reflective wrapper on the same path. The capacity and transfer-limit
 * lookups are then cancelled at their start and answered by the long config bridge, with each
 * size's built-in defaults as the fallback.
 */
package dev.melratra.mmrge.mixin;

import dev.melratra.mmrge.config.MmrEnergyHatchLongConfigBridge;

import es.degrassi.mmreborn.common.block.prop.EnergyHatchSize;
import es.degrassi.mmreborn.common.data.config.EnergyHatchConfig;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.function.Supplier;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = EnergyHatchConfig.class, remap = false)
public abstract class EnergyHatchConfigMixin {
    @Redirect(
            method = "<init>",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/neoforged/neoforge/common/ModConfigSpec$Builder;defineInRange("
                            + "Ljava/lang/String;III)Lnet/neoforged/neoforge/common/ModConfigSpec$IntValue;"
            )
    )
    private ModConfigSpec.IntValue mmrge$defineEnergyHatchLongValue(ModConfigSpec.Builder builder, String path, int defaultValue, int min, int max) {
        // The int default and minimum go through the long overload. The minimum is raised to 1 and
        // the int maximum is replaced by Long.MAX_VALUE.
        @SuppressWarnings("unchecked")
        ModConfigSpec.ConfigValue<Long> longValue = builder.defineInRange(path, defaultValue, Math.max(1L, min), Long.MAX_VALUE);
        // The redirected call must still return an IntValue, so one is built on the same path as
        // the long entry, with the original int default.
        return mmrge$intValueWrapper(builder, longValue.getPath(), () -> defaultValue);
    }

    @Inject(method = "energySize", at = @At("HEAD"), cancellable = true)
    private void mmrge$energySize(EnergyHatchSize size, CallbackInfoReturnable<Long> cir) {
        // Setting the return value at HEAD cancels the original body, so the bridge's long value
        // is always used.
        cir.setReturnValue(MmrEnergyHatchLongConfigBridge.configuredCapacity(size, size.defaultConfigurationEnergy));
    }

    @Inject(method = "energyLimit", at = @At("HEAD"), cancellable = true)
    private void mmrge$energyLimit(EnergyHatchSize size, CallbackInfoReturnable<Long> cir) {
        cir.setReturnValue(MmrEnergyHatchLongConfigBridge.configuredTransferLimit(size, size.defaultConfigurationTransferLimit));
    }

    /**
     * The IntValue constructor is reached by reflection and forced accessible. Any failure stops
     * config construction with an IllegalStateException.
     */
    @Unique
    private static ModConfigSpec.IntValue mmrge$intValueWrapper(ModConfigSpec.Builder builder, List<String> path, Supplier<Integer> defaultSupplier) {
        try {
            Constructor<ModConfigSpec.IntValue> constructor = ModConfigSpec.IntValue.class.getDeclaredConstructor(
                    ModConfigSpec.Builder.class, List.class, Supplier.class
            );
            constructor.setAccessible(true);
            return constructor.newInstance(builder, path, defaultSupplier);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to create MMR energy hatch config compatibility wrapper", exception);
        }
    }
}
