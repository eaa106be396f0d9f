// Stand-in for Jade's common registration: server-side energy providers by target class.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

import snownee.jade.api.view.IServerExtensionProvider;

public interface IWailaCommonRegistration {
    void registerEnergyStorage(IServerExtensionProvider<CompoundTag> provider, Class<?> target);
}
