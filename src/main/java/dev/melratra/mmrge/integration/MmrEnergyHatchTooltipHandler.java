/*
 * Adds two gray lines to the tooltip of any energy hatch item. They show the configured maximum
 * voltage tier and the maximum amperage for that hatch's size. Tooltips of all other items are
 * left unchanged.
 */
package dev.melratra.mmrge.integration;

import dev.melratra.mmrge.config.MmrGeConfig;

import es.degrassi.mmreborn.common.block.prop.EnergyHatchSize;
import es.degrassi.mmreborn.common.item.EnergyHatchItem;

import java.text.NumberFormat;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class MmrEnergyHatchTooltipHandler {
    private MmrEnergyHatchTooltipHandler() {
    }

    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // The pattern match binds the hatch item so its size can be read, and every other item
        // returns here.
        if (!(stack.getItem() instanceof EnergyHatchItem hatch)) {
            return;
        }

        EnergyHatchSize size = hatch.getType();
        event.getToolTip().add(Component.translatable(
                        "tooltip.modular_machinery_reborn_ge.maximum_voltage",
                        MmrGeConfig.maximumVoltageTierName(size))
                .withStyle(ChatFormatting.GRAY));
        event.getToolTip().add(Component.translatable(
                        "tooltip.modular_machinery_reborn_ge.maximum_ampere",
                        formatAmperage(MmrGeConfig.maximumAmperage(size)))
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * Locale.ROOT fixes the grouping, so 2048 reads as "2,048 A" whatever the player's locale is.
     */
    private static Component formatAmperage(long amperage) {
        return Component.literal(NumberFormat.getIntegerInstance(Locale.ROOT).format(amperage) + " A");
    }
}
