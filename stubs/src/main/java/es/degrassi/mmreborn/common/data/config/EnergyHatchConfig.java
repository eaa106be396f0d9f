// Stand-in for MMR's EnergyHatchConfig: per hatch size, the int capacity ("size") and transfer
// rate ("transfer_rate") in energy_hatch.toml.
package es.degrassi.mmreborn.common.data.config;

import es.degrassi.mmreborn.common.block.prop.EnergyHatchSize;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

public class EnergyHatchConfig {
    private final Map<EnergyHatchSize, ModConfigSpec.IntValue> sizes = new EnumMap<>(EnergyHatchSize.class);
    private final Map<EnergyHatchSize, ModConfigSpec.IntValue> transferRates = new EnumMap<>(EnergyHatchSize.class);

    public EnergyHatchConfig(ModConfigSpec.Builder builder) {
        for (EnergyHatchSize size : EnergyHatchSize.values()) {
            builder.push(size.getSerializedName());
            sizes.put(size, builder.comment("Energy capacity of the hatch").defineInRange("size", size.defaultConfigurationEnergy, 1, Integer.MAX_VALUE));
            transferRates.put(size, builder.comment("Energy transfer limit per tick").defineInRange("transfer_rate", size.defaultConfigurationTransferLimit, 1, Integer.MAX_VALUE));
            builder.pop();
        }
    }

    public long energySize(EnergyHatchSize size) {
        return sizes.get(size).get();
    }

    public long energyLimit(EnergyHatchSize size) {
        return transferRates.get(size).get();
    }
}
