/*
 * Registers the one hatch provider instance with Jade as the energy storage source for both the
 * energy hatch block class and its block entity class. The same instance is also registered as the
 * client converter, so server data and client views come from one place.
 */
package dev.melratra.mmrge.integration.jade;

import es.degrassi.mmreborn.common.block.BlockEnergyHatch;
import es.degrassi.mmreborn.common.entity.base.EnergyHatchEntity;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public final class MmrGeJadePlugin implements IWailaPlugin {
    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerEnergyStorage(MmrEnergyHatchJadeProvider.INSTANCE, BlockEnergyHatch.class);
        registration.registerEnergyStorage(MmrEnergyHatchJadeProvider.INSTANCE, EnergyHatchEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerEnergyStorageClient(MmrEnergyHatchJadeProvider.INSTANCE);
    }
}
