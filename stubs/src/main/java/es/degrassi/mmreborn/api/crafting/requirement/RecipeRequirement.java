// Stand-in for MMR's RecipeRequirement: a requirement as a recipe holds it.
package es.degrassi.mmreborn.api.crafting.requirement;

public record RecipeRequirement(IRequirement requirement) {
}
