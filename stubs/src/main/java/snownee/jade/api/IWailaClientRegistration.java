// Stand-in for Jade's client registration: client-side energy providers.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

import snownee.jade.api.view.EnergyView;
import snownee.jade.api.view.IClientExtensionProvider;

public interface IWailaClientRegistration {
    void registerEnergyStorageClient(IClientExtensionProvider<CompoundTag, EnergyView> provider);
}
