// Stand-in for Jade's EnergyView: an energy bar, sent from the server as a tag.
package snownee.jade.api.view;

import net.minecraft.nbt.CompoundTag;

public record EnergyView(long current, long max, String unit) {
    public static CompoundTag of(long current, long max) {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Cur", current);
        tag.putLong("Max", max);
        return tag;
    }

    public static EnergyView read(CompoundTag tag, String unit) {
        return new EnergyView(tag.getLong("Cur"), tag.getLong("Max"), unit);
    }
}
