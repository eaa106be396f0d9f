// Stand-in for FML's FMLPaths: folders of the game directory that the loader sets.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path gameDirectory = Path.of("");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path gameDir) {
        gameDirectory = gameDir.toAbsolutePath();
    }

    public Path get() {
        return gameDirectory.resolve(relative);
    }
}
