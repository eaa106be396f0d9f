// Stand-in for MMR's EnergyComponent: a machine's view of one energy hatch.
package es.degrassi.mmreborn.common.machine.component;

import es.degrassi.mmreborn.common.util.IEnergyHandler;

public record EnergyComponent(IEnergyHandler getContainerProvider) {
}
