/*
 * Checks energy-per-tick requirements, the KubeJS builder, hatch tooltips and the Jade energy view
 * with long energy values. One host serves the whole class. It is started after an
 * energy_hatch.toml gives BIG a capacity of 10000000000 and a transfer rate of 6000000000, both
 * past int range. A requirement is expected to move its whole scaled amount or fail and move
 * nothing.
 */
package dev.melratra.mmrge;

import static es.degrassi.mmreborn.common.block.prop.EnergyHatchSize.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.degrassi.mmreborn.api.crafting.CraftingResult;
import es.degrassi.mmreborn.api.crafting.ICraftingContext;
import es.degrassi.mmreborn.common.crafting.requirement.PositionedRequirement;
import es.degrassi.mmreborn.common.crafting.requirement.RequirementEnergyPerTick;
import es.degrassi.mmreborn.common.entity.base.EnergyHatchEntity;
import es.degrassi.mmreborn.common.integration.kubejs.MachineRecipeBuilderJS;
import es.degrassi.mmreborn.common.item.EnergyHatchItem;
import es.degrassi.mmreborn.common.machine.IOType;
import es.degrassi.mmreborn.common.machine.component.EnergyComponent;

import host.GameHost;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import snownee.jade.api.view.EnergyView;
import snownee.jade.api.view.ViewGroup;

class RecipeAndIntegrationTest {
    static final ICraftingContext UNMODIFIED = new ICraftingContext.Scaled(1.0F);
    static final BlockPos ORIGIN = new BlockPos(0, 0, 0);

    @TempDir
    static Path gameDir;
    static GameHost host;

    @BeforeAll
    static void start() throws Exception {
        ModStartAndConfigTest.write(gameDir, "modular_machinery_reborn/base/energy_hatch.toml", "[big]\nsize = 10000000000\ntransfer_rate = 6000000000\n");
        host = ModStartAndConfigTest.start(gameDir);
    }

    static RequirementEnergyPerTick requirement(IOType mode, long perTick) {
        return new RequirementEnergyPerTick(mode, perTick, new PositionedRequirement(0, 0));
    }

    @Test
    void recipesDrainAndFillLongEnergyAllOrNothing() {
        EnergyHatchEntity input = new EnergyHatchEntity(ORIGIN, BIG, IOType.INPUT);
        input.setCurrentEnergy(6000000000L);
        EnergyComponent inputComponent = new EnergyComponent(input);
        // 5000000000 fits within the 6000000000 transfer limit and leaves 1000000000. A second one
        // exceeds what is left, so it fails with the input message and drains nothing.
        assertTrue(requirement(IOType.INPUT, 5000000000L).processInputs(inputComponent, UNMODIFIED).isSuccess());
        assertEquals(1000000000L, input.getCurrentEnergy());
        CraftingResult failed = requirement(IOType.INPUT, 5000000000L).processInputs(inputComponent, UNMODIFIED);
        assertEquals("craftcheck.failure.energy.input", failed.message().getString());
        assertEquals(1000000000L, input.getCurrentEnergy());
        assertFalse(input.canExtract());
        // The context doubles the amount: 300000000 × 2 leaves 400000000. Starting from 6000000000
        // again, 2500000000 × 2 leaves 1000000000.
        assertTrue(requirement(IOType.INPUT, 300000000L).processInputs(inputComponent, new ICraftingContext.Scaled(2.0F)).isSuccess());
        assertEquals(400000000L, input.getCurrentEnergy());
        input.setCurrentEnergy(6000000000L);
        assertTrue(requirement(IOType.INPUT, 2500000000L).processInputs(inputComponent, new ICraftingContext.Scaled(2.0F)).isSuccess());
        assertEquals(1000000000L, input.getCurrentEnergy());

        EnergyHatchEntity output = new EnergyHatchEntity(ORIGIN, BIG, IOType.OUTPUT);
        EnergyComponent outputComponent = new EnergyComponent(output);
        // Two outputs of 5000000000 fill the 10000000000 capacity exactly. One more unit fails
        // with the output message and adds nothing.
        assertTrue(requirement(IOType.OUTPUT, 5000000000L).processOutputs(outputComponent, UNMODIFIED).isSuccess());
        assertTrue(requirement(IOType.OUTPUT, 5000000000L).processOutputs(outputComponent, UNMODIFIED).isSuccess());
        assertEquals(10000000000L, output.getCurrentEnergy());
        assertEquals("craftcheck.failure.energy.output", requirement(IOType.OUTPUT, 1L).processOutputs(outputComponent, UNMODIFIED).message().getString());
        assertEquals(10000000000L, output.getCurrentEnergy());
        assertFalse(output.canReceive());
    }

    /**
     * Picks the overload by argument count: one argument means (Object), three mean (Object, int,
     * int) with a position. The method must return the builder, and the first requirement it added
     * is returned.
     */
    static RequirementEnergyPerTick build(String method, Object... args) throws Exception {
        MachineRecipeBuilderJS builder = new MachineRecipeBuilderJS();
        Class<?>[] types = args.length == 1 ? new Class<?>[] {Object.class} : new Class<?>[] {Object.class, int.class, int.class};
        assertEquals(builder, MachineRecipeBuilderJS.class.getMethod(method, types).invoke(builder, args));
        return (RequirementEnergyPerTick) builder.requirements.get(0).requirement();
    }

    @Test
    void kubeJsBuilderAddsLongRequirementsAndRejectsBadInput() throws Exception {
        // Thousands commas are accepted, and without a position the requirement sits at 0, 0.
        RequirementEnergyPerTick input = build("requireEnergyPerTick", "5,000,000,000");
        assertEquals(IOType.INPUT, input.mode);
        assertEquals(5000000000L, input.requirementPerTick);
        assertEquals(new PositionedRequirement(0, 0), input.position);
        // The Ge and plain names behave alike. A double, an exponent string, a BigInteger and a
        // BigDecimal all become exact longs.
        RequirementEnergyPerTick output = build("produceGeEnergyPerTick", 1.0E10, 3, 4);
        assertEquals(IOType.OUTPUT, output.mode);
        assertEquals(10000000000L, output.requirementPerTick);
        assertEquals(new PositionedRequirement(3, 4), output.position);
        assertEquals(IOType.OUTPUT, build("produceEnergyPerTick", "1e10").mode);
        assertEquals(10000000000L, build("requireGeEnergyPerTick", "1e10").requirementPerTick);
        assertEquals(7L, build("requireEnergyPerTick", BigInteger.valueOf(7L)).requirementPerTick);
        assertEquals(10000000000L, build("requireEnergyPerTick", new BigDecimal("1E+10")).requirementPerTick);
        // Empty text, fractions and 9223372036854775808, one above Long.MAX_VALUE, are refused
        // with IllegalArgumentException. Reflection wraps that exception, so the cause is what
        // gets checked.
        for (Object bad : new Object[] {"", "1.5", new BigDecimal("1.5"), "9223372036854775808", new BigInteger("9223372036854775808")}) {
            InvocationTargetException thrown = assertThrows(InvocationTargetException.class, () -> build("requireEnergyPerTick", bad));
            assertInstanceOf(IllegalArgumentException.class, thrown.getCause(), String.valueOf(bad));
        }
    }

    /**
     * Posts a tooltip event for a new stack with an empty line list, so each line returned was
     * added by a listener on the NeoForge bus.
     */
    static List<String> tooltip(Item item) {
        List<Component> lines = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(item), lines));
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void hatchTooltipsShowTheConfiguredLimits() throws Exception {
        // BIG's default limits show as the tier name HV and 32 A, and an item that is not a hatch
        // gets no lines.
        assertEquals(List.of("Maximum voltage: HV", "Maximum ampere: 32 A"), tooltip(new EnergyHatchItem(BIG)));
        assertEquals(List.of(), tooltip(new Item()));
        // The written file sets only BIG's amperage. After the reload it shows as 2,048 A while
        // the voltage stays HV.
        ModStartAndConfigTest.write(gameDir, "modular-machinery-reborn-ge-common.toml", "[energyHatches.big]\nmaximumAmperage = 2048\n");
        host.reloadConfigs();
        assertEquals(List.of("Maximum voltage: HV", "Maximum ampere: 2,048 A"), tooltip(new EnergyHatchItem(BIG)));
    }

    @Test
    void jadeShowsClampedLongEnergyOfHatchesOnly() {
        EnergyHatchEntity hatch = new EnergyHatchEntity(ORIGIN, BIG, IOType.INPUT);
        // 12000000000 exceeds BIG's 10000000000 capacity, so the server data and client view both
        // show it clamped to 10000000000 in FE. A negative amount shows as 0.
        hatch.setCurrentEnergy(12000000000L);
        GameHost.JadeView view = host.jadeEnergy(hatch);
        ViewGroup<CompoundTag> group = view.server().get(0);
        assertEquals("FE", group.getExtraData().getString("Unit"));
        assertEquals(10000000000L, group.views.get(0).getLong("Cur"));
        assertEquals(List.of(new EnergyView(10000000000L, 10000000000L, "FE")), view.client().get(0).views);
        hatch.setCurrentEnergy(-5L);
        assertEquals(0L, host.jadeEnergy(hatch).client().get(0).views.get(0).current());

        // No view comes back for a block entity that is not a hatch, or for a hatch whose size has
        // capacity 0.
        assertNull(host.jadeEnergy(new BlockEntity(ORIGIN)));
        NORMAL.maxEnergy = 0L;
        assertNull(host.jadeEnergy(new EnergyHatchEntity(ORIGIN, NORMAL, IOType.INPUT)));
        // The enum is shared by every test in the JVM, so the capacity is set back to the default
        // for later tests.
        NORMAL.maxEnergy = NORMAL.defaultConfigurationEnergy;
    }
}
