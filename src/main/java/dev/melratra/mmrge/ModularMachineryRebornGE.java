/*
 * Wires the addon into the mod loader. On construction it adds three listeners from the energy
 * hatch config bridge to the mod event bus and a tooltip listener to the game event bus, and it
 * registers two common config files. It then runs the bridge once, so hatch limits change even
 * before any config event fires.
 */
package dev.melratra.mmrge;

import com.mojang.logging.LogUtils;

import dev.melratra.mmrge.config.MmrEnergyHatchLongConfigBridge;
import dev.melratra.mmrge.config.MmrGeConfig;
import dev.melratra.mmrge.config.MmrGeFailureConfig;
import dev.melratra.mmrge.integration.MmrEnergyHatchTooltipHandler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * MMR Reborn compatibility addon.
 */
@Mod(ModularMachineryRebornGE.MOD_ID)
public final class ModularMachineryRebornGE {
    public static final String MOD_ID = "modular_machinery_reborn_ge";
    public static final String GRID_ENGINEERING_MOD_ID = "melratra";
    public static final String MMR_MOD_ID = "modular_machinery_reborn";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ModularMachineryRebornGE(final IEventBus modEventBus, final ModContainer modContainer) {
        modEventBus.addListener(MmrEnergyHatchLongConfigBridge::onConfigLoading);
        modEventBus.addListener(MmrEnergyHatchLongConfigBridge::onConfigReloading);
        modEventBus.addListener(MmrEnergyHatchLongConfigBridge::onCommonSetup);
        NeoForge.EVENT_BUS.addListener(MmrEnergyHatchTooltipHandler::onItemTooltip);
        modContainer.registerConfig(ModConfig.Type.COMMON, MmrGeConfig.SPEC, "modular-machinery-reborn-ge-common.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, MmrGeFailureConfig.SPEC, "modular-machinery-reborn-ge-failures.toml");
        // The bridge returns without changing anything if the hatch config file does not exist
        // yet. The loading, reloading and common-setup listeners run it again later.
        MmrEnergyHatchLongConfigBridge.apply();
        LOGGER.info("Initializing Modular Machinery Reborn GE compatibility addon");
    }
}
