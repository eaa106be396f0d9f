// Stand-in for MMR's RequirementEnergyPerTick: energy a recipe drains from (INPUT) or gives to
// (OUTPUT) a hatch each tick, through the FE int methods.
package es.degrassi.mmreborn.common.crafting.requirement;

import es.degrassi.mmreborn.api.crafting.CraftingResult;
import es.degrassi.mmreborn.api.crafting.ICraftingContext;
import es.degrassi.mmreborn.api.crafting.requirement.IRequirement;
import es.degrassi.mmreborn.common.machine.IOType;
import es.degrassi.mmreborn.common.machine.component.EnergyComponent;
import es.degrassi.mmreborn.common.util.IEnergyHandler;

import net.minecraft.network.chat.Component;

public class RequirementEnergyPerTick implements IRequirement {
    public final IOType mode;
    public final long requirementPerTick;
    public final PositionedRequirement position;

    public RequirementEnergyPerTick(IOType mode, long requirementPerTick, PositionedRequirement position) {
        this.mode = mode;
        this.requirementPerTick = requirementPerTick;
        this.position = position;
    }

    public CraftingResult processInputs(EnergyComponent component, ICraftingContext context) {
        IEnergyHandler handler = component.getContainerProvider();
        int amount = context.getPerTickIntegerModifiedValue(requirementPerTick, this);
        if (handler.extractEnergy(amount, true) != amount) {
            return CraftingResult.error(Component.translatable("craftcheck.failure.energy.input", amount));
        }
        handler.extractEnergy(amount, false);
        return CraftingResult.success();
    }

    public CraftingResult processOutputs(EnergyComponent component, ICraftingContext context) {
        IEnergyHandler handler = component.getContainerProvider();
        int amount = context.getPerTickIntegerModifiedValue(requirementPerTick, this);
        if (handler.receiveEnergy(amount, true) != amount) {
            return CraftingResult.error(Component.translatable("craftcheck.failure.energy.output", amount));
        }
        handler.receiveEnergy(amount, false);
        return CraftingResult.success();
    }
}
