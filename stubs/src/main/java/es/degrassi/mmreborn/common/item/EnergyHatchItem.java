// Stand-in for MMR's EnergyHatchItem: the item of an energy hatch of one size.
package es.degrassi.mmreborn.common.item;

import es.degrassi.mmreborn.common.block.prop.EnergyHatchSize;

import net.minecraft.world.item.Item;

public class EnergyHatchItem extends Item {
    private final EnergyHatchSize type;

    public EnergyHatchItem(EnergyHatchSize type) {
        this.type = type;
    }

    public EnergyHatchSize getType() {
        return type;
    }
}
