/*
 * Gives Jade a long-valued energy bar for energy hatch block entities. The server side reads the
 * hatch's current and maximum energy into one view group and tags it with an FE unit. The client
 * side turns the received groups back into energy views. Returning null means no group is shown
 * for that target.
 */
package dev.melratra.mmrge.integration.jade;

import dev.melratra.mmrge.ModularMachineryRebornGE;

import es.degrassi.mmreborn.common.entity.base.EnergyHatchEntity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.Accessor;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.view.ClientViewGroup;
import snownee.jade.api.view.EnergyView;
import snownee.jade.api.view.IClientExtensionProvider;
import snownee.jade.api.view.IServerExtensionProvider;
import snownee.jade.api.view.ViewGroup;

public enum MmrEnergyHatchJadeProvider implements IServerExtensionProvider<CompoundTag>, IClientExtensionProvider<CompoundTag, EnergyView> {
    INSTANCE;

    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath(ModularMachineryRebornGE.MOD_ID, "mmr_energy_hatch_long");
    private static final String UNIT_TAG = "Unit";
    private static final String FE_UNIT = "FE";

    @Override
    public List<ViewGroup<CompoundTag>> getGroups(Accessor<?> accessor) {
        if (!(accessor instanceof BlockAccessor blockAccessor)) {
            return null;
        }
        if (!(blockAccessor.getBlockEntity() instanceof EnergyHatchEntity hatch)) {
            return null;
        }

        // A negative maximum is folded to zero, so a hatch with no capacity is skipped instead of
        // drawing an empty bar.
        long max = Math.max(0L, hatch.getMaxEnergy());
        if (max <= 0L) {
            return null;
        }

        long current = hatch.getCurrentEnergy();
        // Clamps the stored amount into 0..max, so 1200 stored against a maximum of 1000 shows as
        // 1000/1000.
        current = current <= 0L ? 0L : Math.min(current, max);

        ViewGroup<CompoundTag> group = new ViewGroup<>(List.of(EnergyView.of(current, max)));
        group.getExtraData().putString(UNIT_TAG, FE_UNIT);
        return List.of(group);
    }

    @Override
    public List<ClientViewGroup<EnergyView>> getClientGroups(Accessor<?> accessor, List<ViewGroup<CompoundTag>> groups) {
        // Decodes each server tag into an energy view, with FE as the unit.
        return ClientViewGroup.map(groups, tag -> EnergyView.read(tag, FE_UNIT), null);
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }

    @Override
    public int getDefaultPriority() {
        return 500;
    }
}
