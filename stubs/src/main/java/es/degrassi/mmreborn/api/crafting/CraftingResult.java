// Stand-in for MMR's CraftingResult: success, or an error with its message.
package es.degrassi.mmreborn.api.crafting;

import net.minecraft.network.chat.Component;

public record CraftingResult(Component message) {
    public static CraftingResult success() {
        return new CraftingResult(null);
    }

    public static CraftingResult error(Component message) {
        return new CraftingResult(message);
    }

    public boolean isSuccess() {
        return message == null;
    }
}
