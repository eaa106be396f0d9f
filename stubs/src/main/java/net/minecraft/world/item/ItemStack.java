// Stand-in for Minecraft's ItemStack: a stack of one item type.
package net.minecraft.world.item;

public record ItemStack(Item getItem) {
}
