// Stand-in for MMR's PositionedRequirement: where a requirement shows in the recipe view.
package es.degrassi.mmreborn.common.crafting.requirement;

public record PositionedRequirement(int x, int y) {
}
