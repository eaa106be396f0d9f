// Host stand-in's example: starts the game host on a game directory, places one input and one
// output energy hatch and does once what the game does, printing each result.
// Arguments: <game dir> <hatch size> <grid voltage> <grid power offered> <energy per tick>.
package host;

import dev.melratra.energy.ConfiguredPowerSource;
import dev.melratra.energy.InternalPowerEndpoint;
import dev.melratra.energy.VoltageAwarePowerSink;
import dev.melratra.mmrge.ModularMachineryRebornGE;
import dev.melratra.mmrge.integration.jade.MmrGeJadePlugin;

import es.degrassi.mmreborn.ModularMachineryReborn;
import es.degrassi.mmreborn.api.crafting.CraftingResult;
import es.degrassi.mmreborn.api.crafting.ICraftingContext;
import es.degrassi.mmreborn.api.crafting.requirement.RecipeRequirement;
import es.degrassi.mmreborn.common.block.prop.EnergyHatchSize;
import es.degrassi.mmreborn.common.crafting.requirement.RequirementEnergyPerTick;
import es.degrassi.mmreborn.common.entity.base.EnergyHatchEntity;
import es.degrassi.mmreborn.common.integration.kubejs.MachineRecipeBuilderJS;
import es.degrassi.mmreborn.common.item.EnergyHatchItem;
import es.degrassi.mmreborn.common.machine.IOType;
import es.degrassi.mmreborn.common.machine.component.EnergyComponent;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        EnergyHatchSize size = EnergyHatchSize.valueOf(args[1].toUpperCase(Locale.ROOT));
        long voltage = Long.parseLong(args[2]);
        long offered = Long.parseLong(args[3]);
        GameHost host = new GameHost(Path.of(args[0]), ModularMachineryReborn.class, ModularMachineryRebornGE.class, MmrGeJadePlugin.class);
        System.out.printf("%s hatch: capacity %d, transfer limit %d%n", size, size.maxEnergy, size.transferLimit);

        Level level = new Level(false);
        EnergyHatchEntity input = new EnergyHatchEntity(new BlockPos(0, 64, 0), size, IOType.INPUT);
        EnergyHatchEntity output = new EnergyHatchEntity(new BlockPos(1, 64, 0), size, IOType.OUTPUT);
        level.setBlockEntity(input);
        level.setBlockEntity(output);

        List<Component> tooltip = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(new EnergyHatchItem(size)), tooltip));
        tooltip.forEach(line -> System.out.println("tooltip: " + line.getString()));

        long accepted = ((VoltageAwarePowerSink) input).receiveInternalPower(null, offered, voltage, false);
        System.out.printf("grid in: %d of %d at %d V accepted, input hatch holds %d%n", accepted, offered, voltage, input.getCurrentEnergy());

        // A KubeJS script reaches the builder's methods by reflection.
        MachineRecipeBuilderJS builder = new MachineRecipeBuilderJS();
        MachineRecipeBuilderJS.class.getMethod("requireEnergyPerTick", Object.class).invoke(builder, args[4]);
        MachineRecipeBuilderJS.class.getMethod("produceEnergyPerTick", Object.class).invoke(builder, args[4]);
        for (RecipeRequirement recipeRequirement : builder.requirements) {
            RequirementEnergyPerTick requirement = (RequirementEnergyPerTick) recipeRequirement.requirement();
            CraftingResult result = requirement.mode == IOType.INPUT
                    ? requirement.processInputs(new EnergyComponent(input), new ICraftingContext.Scaled(1.0F))
                    : requirement.processOutputs(new EnergyComponent(output), new ICraftingContext.Scaled(1.0F));
            System.out.printf("recipe %s %d per tick: %s%n", requirement.mode, requirement.requirementPerTick, result.isSuccess() ? "success" : result.message().getString());
        }
        System.out.printf("input hatch holds %d, output hatch holds %d%n", input.getCurrentEnergy(), output.getCurrentEnergy());

        ConfiguredPowerSource source = (ConfiguredPowerSource) output;
        System.out.printf("grid out: can output %b at %d V, %d A, %d available%n", source.canOutputToGrid(null), source.getOutputVoltage(), source.getOutputAmps(), source.getAvailableOutputPower());
        System.out.printf("grid out: %d extracted%n", ((InternalPowerEndpoint) output).extractInternalPower(null, source.getAvailableOutputPower(), false));

        GameHost.JadeView jade = host.jadeEnergy(input);
        System.out.println("jade: " + (jade == null ? "nothing" : jade.client().get(0).views));

        CompoundTag tag = input.saveWithoutMetadata(null);
        EnergyHatchEntity loaded = new EnergyHatchEntity(input.getBlockPos(), size, IOType.INPUT);
        loaded.loadWithComponents(tag, null);
        System.out.printf("saved and loaded: holds %d, outputs at %d V%n", loaded.getCurrentEnergy(), ((ConfiguredPowerSource) loaded).getOutputVoltage());
        System.out.println("level events: " + level.events);
    }
}
