// Stand-in for FML's ModConfig: one config file of a mod, named relative to the config folder.
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type getType, ModConfigSpec getSpec, ModContainer getModContainer, String getFileName) {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }
}
