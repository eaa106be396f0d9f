// Stand-in for MMR's IRequirement: something a machine recipe asks for or gives each tick.
package es.degrassi.mmreborn.api.crafting.requirement;

public interface IRequirement {
}
