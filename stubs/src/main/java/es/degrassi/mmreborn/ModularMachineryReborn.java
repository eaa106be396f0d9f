// Stand-in for MMR's mod class: registers MMR's energy hatch config and, when it loads, sets each
// hatch size's capacity and transfer limit from it.
package es.degrassi.mmreborn;

import es.degrassi.mmreborn.common.block.prop.EnergyHatchSize;
import es.degrassi.mmreborn.common.data.config.EnergyHatchConfig;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

@Mod("modular_machinery_reborn")
public class ModularMachineryReborn {
    public ModularMachineryReborn(IEventBus modEventBus, ModContainer modContainer) {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        EnergyHatchConfig energyHatchConfig = new EnergyHatchConfig(builder);
        ModConfigSpec spec = builder.build();
        modContainer.registerConfig(ModConfig.Type.COMMON, spec, "modular_machinery_reborn/base/energy_hatch.toml");
        modEventBus.addListener(ModConfigEvent.Loading.class, event -> {
            if (event.getConfig().getSpec() == spec) {
                for (EnergyHatchSize size : EnergyHatchSize.values()) {
                    size.maxEnergy = energyHatchConfig.energySize(size);
                    size.transferLimit = energyHatchConfig.energyLimit(size);
                }
            }
        });
    }
}
