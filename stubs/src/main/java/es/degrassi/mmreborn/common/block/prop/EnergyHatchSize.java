// Stand-in for MMR's EnergyHatchSize: the hatch sizes with their configured capacity and transfer
// limit per tick.
package es.degrassi.mmreborn.common.block.prop;

import java.util.Locale;

public enum EnergyHatchSize {
    TINY(2048, 128),
    SMALL(8192, 512),
    NORMAL(32768, 2048),
    REINFORCED(131072, 8192),
    BIG(524288, 32768),
    HUGE(2097152, 131072),
    LUDICROUS(8388608, 524288),
    ULTIMATE(33554432, 2097152);

    public final int defaultConfigurationEnergy;
    public final int defaultConfigurationTransferLimit;
    public long maxEnergy;
    public long transferLimit;

    EnergyHatchSize(int defaultConfigurationEnergy, int defaultConfigurationTransferLimit) {
        this.defaultConfigurationEnergy = defaultConfigurationEnergy;
        this.defaultConfigurationTransferLimit = defaultConfigurationTransferLimit;
        this.maxEnergy = defaultConfigurationEnergy;
        this.transferLimit = defaultConfigurationTransferLimit;
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
