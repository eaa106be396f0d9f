// Stand-in for MMR's BlockEnergyHatch: the energy hatch block.
package es.degrassi.mmreborn.common.block;

import net.minecraft.world.level.block.Block;

public class BlockEnergyHatch extends Block {
}
