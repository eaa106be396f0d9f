/*
 * Defines a common config with one section per energy hatch size under energyHatches. Each section
 * holds a maximum voltage string, either a tier name or a number, and a maximum amperage. The
 * lookups turn these into numbers. Voltage strings are resolved against VoltageTiers, falling back
 * first to the size's default tier name and then to the first tier. The switch defaults repeat the
 * values passed to defineHatch and are used when a size has no registered entry.
 */
package dev.melratra.mmrge.config;

import dev.melratra.energy.VoltageTiers;

import es.degrassi.mmreborn.common.block.prop.EnergyHatchSize;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class MmrGeConfig {
    public static final ModConfigSpec SPEC;

    private static final Map<EnergyHatchSize, ModConfigSpec.ConfigValue<String>> MAXIMUM_VOLTAGE = new EnumMap<>(EnergyHatchSize.class);
    private static final Map<EnergyHatchSize, ModConfigSpec.LongValue> MAXIMUM_AMPERAGE = new EnumMap<>(EnergyHatchSize.class);

    static {
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("energyHatches");
        defineHatch(builder, EnergyHatchSize.TINY, "LV", 2L);
        defineHatch(builder, EnergyHatchSize.SMALL, "LV", 4L);
        defineHatch(builder, EnergyHatchSize.NORMAL, "MV", 8L);
        defineHatch(builder, EnergyHatchSize.REINFORCED, "MV", 16L);
        defineHatch(builder, EnergyHatchSize.BIG, "HV", 32L);
        defineHatch(builder, EnergyHatchSize.HUGE, "HV", 64L);
        defineHatch(builder, EnergyHatchSize.LUDICROUS, "SHV", 64L);
        defineHatch(builder, EnergyHatchSize.ULTIMATE, "CHV", 64L);
        builder.pop();
        SPEC = builder.build();
    }

    private MmrGeConfig() {
    }

    public static long maximumVoltage(final EnergyHatchSize size) {
        final ModConfigSpec.ConfigValue<String> value = MAXIMUM_VOLTAGE.get(size);
        // The default tier name is passed as well, so that a blank or unknown configured string
        // still resolves to the size's usual tier.
        return resolveVoltage(value == null ? defaultVoltageName(size) : value.get(), defaultVoltageName(size));
    }

    public static String maximumVoltageTierName(final EnergyHatchSize size) {
        return VoltageTiers.nameForVoltage(maximumVoltage(size));
    }

    public static long maximumAmperage(final EnergyHatchSize size) {
        final ModConfigSpec.LongValue value = MAXIMUM_AMPERAGE.get(size);
        // defineInRange already keeps the stored value at 1 or more, and Math.max repeats that
        // floor on read.
        return value == null ? defaultAmperage(size) : Math.max(1L, value.get());
    }

    /**
     * Returns 0 for voltages of zero or less. Otherwise the result is voltage times amperage,
     * capped at Long.MAX_VALUE. For example, voltage 2^62 with amperage 4: Long.MAX_VALUE / 2^62
     * is 1, and 4 > 1, so the result is Long.MAX_VALUE.
     */
    public static long maximumPowerAtVoltage(final EnergyHatchSize size, final long voltage) {
        if (voltage <= 0L) {
            return 0L;
        }

        final long amperage = maximumAmperage(size);
        if (amperage > Long.MAX_VALUE / voltage) {
            return Long.MAX_VALUE;
        }

        return voltage * amperage;
    }

    /**
     * Only positive voltages at or below the size's resolved maximum are accepted.
     */
    public static boolean acceptsVoltage(final EnergyHatchSize size, final long voltage) {
        return voltage > 0L && voltage <= maximumVoltage(size);
    }

    private static void defineHatch(
        final ModConfigSpec.Builder builder,
        final EnergyHatchSize size,
        final String defaultVoltage,
        final long defaultAmperage
    ) {
        // Nests the keys under the size's serialized name, giving paths such as
        // energyHatches.<name>.maximumVoltage.
        builder.push(size.getSerializedName());
        MAXIMUM_VOLTAGE.put(size, builder
            .comment("Maximum Grid Engineering voltage this MMR energy hatch tier can receive. Use a tier name like LV/MV/HV/SHV/CHV or an exact positive voltage number.")
            .define("maximumVoltage", defaultVoltage));
        MAXIMUM_AMPERAGE.put(size, builder
            .comment("Maximum Grid Engineering current, in amperes, this MMR energy hatch tier can receive.")
            .defineInRange("maximumAmperage", defaultAmperage, 1L, Long.MAX_VALUE));
        builder.pop();
    }

    /**
     * Tries a number first, clamped to at least 1; for example, "0" gives 1 and "2_048" gives
     * 2048. If parsing fails, the text is matched against tier names ignoring case. Empty or
     * unmatched text falls back to fallbackTierName and, if that matches no tier, to tier 0.
     */
    private static long resolveVoltage(final String configuredValue, final String fallbackTierName) {
        final String trimmed = configuredValue == null ? "" : configuredValue.trim();
        if (!trimmed.isEmpty()) {
            try {
                return Math.max(1L, Long.parseLong(normalizeNumberText(trimmed)));
            } catch (final NumberFormatException ignored) {
                // Fall through and try tier names.
                final String normalized = trimmed.toUpperCase(Locale.ROOT);
                for (int index = 0; index < VoltageTiers.count(); index++) {
                    if (VoltageTiers.name(index).equalsIgnoreCase(normalized)) {
                        return VoltageTiers.voltage(index);
                    }
                }
            }
        }

        for (int index = 0; index < VoltageTiers.count(); index++) {
            if (VoltageTiers.name(index).equalsIgnoreCase(fallbackTierName)) {
                return VoltageTiers.voltage(index);
            }
        }

        return VoltageTiers.voltage(0);
    }

    private static String normalizeNumberText(final String value) {
        String normalized = value.trim();
        if (normalized.length() >= 2 && normalized.startsWith("\"") && normalized.endsWith("\"")) {
            normalized = normalized.substring(1, normalized.length() - 1);
        }

        // Underscores and commas are removed so that digit groups such as 8_192 or 8,192 parse.
        return normalized.replace("_", "").replace(",", "");
    }

    private static String defaultVoltageName(final EnergyHatchSize size) {
        return switch (size) {
            case TINY, SMALL -> "LV";
            case NORMAL, REINFORCED -> "MV";
            case BIG, HUGE -> "HV";
            case LUDICROUS -> "SHV";
            case ULTIMATE -> "CHV";
        };
    }

    private static long defaultAmperage(final EnergyHatchSize size) {
        return switch (size) {
            case TINY -> 2L;
            case SMALL -> 4L;
            case NORMAL -> 8L;
            case REINFORCED -> 16L;
            case BIG -> 32L;
            case HUGE, LUDICROUS, ULTIMATE -> 64L;
        };
    }
}
