/*
 * Adds recipe builder methods for per-tick energy that accept a long amount given as a number or
 * as text. Each require or produce variant, with or without a slot position, goes through one
 * helper. That helper parses the amount and adds an input or output energy-per-tick requirement at
 * the given position, which defaults to 0,0. Parsing accepts whole values in signed 64-bit range
 * and raises anything below 1 to 1.
 */
package dev.melratra.mmrge.mixin;

import es.degrassi.mmreborn.api.crafting.requirement.RecipeRequirement;
import es.degrassi.mmreborn.common.crafting.requirement.PositionedRequirement;
import es.degrassi.mmreborn.common.crafting.requirement.RequirementEnergyPerTick;
import es.degrassi.mmreborn.common.integration.kubejs.MachineRecipeBuilderJS;
import es.degrassi.mmreborn.common.machine.IOType;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = MachineRecipeBuilderJS.class, remap = false)
public abstract class MachineRecipeBuilderJSMixin {
    public MachineRecipeBuilderJS requireEnergyPerTick(Object energyPerTick, int x, int y) {
        return mmrge$addEnergyPerTick(IOType.INPUT, energyPerTick, x, y);
    }

    public MachineRecipeBuilderJS produceEnergyPerTick(Object energyPerTick, int x, int y) {
        return mmrge$addEnergyPerTick(IOType.OUTPUT, energyPerTick, x, y);
    }

    public MachineRecipeBuilderJS requireEnergyPerTick(Object energyPerTick) {
        return requireEnergyPerTick(energyPerTick, 0, 0);
    }

    public MachineRecipeBuilderJS produceEnergyPerTick(Object energyPerTick) {
        return produceEnergyPerTick(energyPerTick, 0, 0);
    }

    /**
     * These Ge-named variants do the same as requireEnergyPerTick and produceEnergyPerTick.
     */
    public MachineRecipeBuilderJS requireGeEnergyPerTick(Object energyPerTick, int x, int y) {
        return mmrge$addEnergyPerTick(IOType.INPUT, energyPerTick, x, y);
    }

    public MachineRecipeBuilderJS produceGeEnergyPerTick(Object energyPerTick, int x, int y) {
        return mmrge$addEnergyPerTick(IOType.OUTPUT, energyPerTick, x, y);
    }

    public MachineRecipeBuilderJS requireGeEnergyPerTick(Object energyPerTick) {
        return requireGeEnergyPerTick(energyPerTick, 0, 0);
    }

    public MachineRecipeBuilderJS produceGeEnergyPerTick(Object energyPerTick) {
        return produceGeEnergyPerTick(energyPerTick, 0, 0);
    }

    @Unique
    private MachineRecipeBuilderJS mmrge$addEnergyPerTick(IOType mode, Object energyPerTick, int x, int y) {
        // Parsing runs before the requirement is built, so a bad value throws
        // IllegalArgumentException and nothing is added.
        long parsedEnergyPerTick = mmrge$parseLongEnergyPerTick(energyPerTick);
        RequirementEnergyPerTick requirement = new RequirementEnergyPerTick(
                mode,
                parsedEnergyPerTick,
                new PositionedRequirement(x, y)
        );
        // Casts to the target class to reach addRequirement and returns whatever it returns, so
        // calls can be chained.
        return ((MachineRecipeBuilderJS) (Object) this).addRequirement(new RecipeRequirement(requirement));
    }

    @Unique
    private static long mmrge$parseLongEnergyPerTick(Object value) {
        // BigInteger and BigDecimal must be whole and within long range. A BigDecimal is parsed
        // as its plain text, so a fractional one is rejected like "1.5".
        if (value instanceof BigInteger bigInteger) {
            return mmrge$positiveExactLong(bigInteger, value);
        }
        if (value instanceof BigDecimal bigDecimal) {
            return mmrge$parseLongEnergyPerTick(bigDecimal.toPlainString());
        }
        // Other numbers are truncated by longValue, so 2.9 becomes 2, and 0 or negative values
        // become 1.
        if (value instanceof Number number) {
            return Math.max(1L, number.longValue());
        }

        // Underscores and commas are stripped as digit separators, so "1_000,000" parses as
        // 1000000.
        String normalized = String.valueOf(value).trim().replace("_", "").replace(",", "");
        if (normalized.isEmpty()) {
            throw new IllegalArgumentException("Energy per tick must not be empty");
        }
        try {
            // BigDecimal also accepts forms such as "1e3". toBigIntegerExact passes "1.0" as 1 but
            // rejects "1.5" with ArithmeticException.
            return mmrge$positiveExactLong(new BigDecimal(normalized).toBigIntegerExact(), value);
        } catch (ArithmeticException | NumberFormatException exception) {
            throw new IllegalArgumentException("Energy per tick must be a whole number that fits in a signed 64-bit long: " + value, exception);
        }
    }

    @Unique
    private static long mmrge$positiveExactLong(BigInteger value, Object originalValue) {
        try {
            // Values in range but below 1 are raised to 1, so "-5" gives 1.
            return Math.max(1L, value.longValueExact());
        } catch (ArithmeticException exception) {
            throw new IllegalArgumentException("Energy per tick is outside the signed 64-bit long range: " + originalValue, exception);
        }
    }
}
