/*
 * Registers one common config option, energyHatch.failureAction, which chooses BREAK or EXPLODE
 * (default EXPLODE) when an energy hatch receives too much voltage or amperage; energyHatchFailure
 * returns the current setting.
 */
package dev.melratra.mmrge.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class MmrGeFailureConfig {
    public static final ModConfigSpec SPEC;

    private static final ModConfigSpec.EnumValue<FailureAction> ENERGY_HATCH_FAILURE;

    static {
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("energyHatch");
        ENERGY_HATCH_FAILURE = builder
            .comment("What happens when an MMR Energy Hatch receives too much Grid Engineering voltage or amperage.")
            .defineEnum("failureAction", FailureAction.EXPLODE);
        builder.pop();
        SPEC = builder.build();
    }

    private MmrGeFailureConfig() {
    }

    public static FailureAction energyHatchFailure() {
        return ENERGY_HATCH_FAILURE.get();
    }

    public enum FailureAction {
        BREAK,
        EXPLODE
    }
}
