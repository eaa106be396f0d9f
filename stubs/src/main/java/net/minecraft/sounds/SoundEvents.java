// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent GLASS_BREAK = new SoundEvent("block.glass.break");

    private SoundEvents() {
    }
}
