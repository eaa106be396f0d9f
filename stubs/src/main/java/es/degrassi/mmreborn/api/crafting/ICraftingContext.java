// Stand-in for MMR's ICraftingContext: applies the machine's modifiers to a per-tick value.
// Scaled is the machine's context with one multiplier.
package es.degrassi.mmreborn.api.crafting;

import es.degrassi.mmreborn.api.crafting.requirement.IRequirement;

public interface ICraftingContext {
    float getPerTickModifiedValue(float value, IRequirement requirement);

    int getPerTickIntegerModifiedValue(float value, IRequirement requirement);

    record Scaled(float multiplier) implements ICraftingContext {
        @Override
        public float getPerTickModifiedValue(float value, IRequirement requirement) {
            return value * multiplier;
        }

        @Override
        public int getPerTickIntegerModifiedValue(float value, IRequirement requirement) {
            return Math.round(getPerTickModifiedValue(value, requirement));
        }
    }
}
