// Stand-in for MMR's KubeJS MachineRecipeBuilderJS: collects a scripted recipe's requirements.
package es.degrassi.mmreborn.common.integration.kubejs;

import es.degrassi.mmreborn.api.crafting.requirement.RecipeRequirement;

import java.util.ArrayList;
import java.util.List;

public class MachineRecipeBuilderJS {
    public final List<RecipeRequirement> requirements = new ArrayList<>();

    public MachineRecipeBuilderJS addRequirement(RecipeRequirement requirement) {
        requirements.add(requirement);
        return this;
    }
}
