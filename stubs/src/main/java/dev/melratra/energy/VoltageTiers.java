// Stand-in for Grid Engineering's VoltageTiers: the grid's voltage tiers, lowest first.
package dev.melratra.energy;

public final class VoltageTiers {
    private static final String[] NAMES = {"LV", "MV", "HV", "SHV", "CHV"};
    private static final long[] VOLTAGES = {32L, 128L, 512L, 2048L, 8192L};

    private VoltageTiers() {
    }

    public static int count() {
        return NAMES.length;
    }

    public static String name(int tier) {
        return NAMES[tier];
    }

    public static long voltage(int tier) {
        return VOLTAGES[tier];
    }

    // The highest tier at or below the voltage; a voltage below the first tier gets the first.
    public static String nameForVoltage(long voltage) {
        int tier = 0;
        while (tier + 1 < VOLTAGES.length && VOLTAGES[tier + 1] <= voltage) {
            tier++;
        }
        return NAMES[tier];
    }
}
