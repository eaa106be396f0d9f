// Stand-in for MMR's IOType: whether a requirement or hatch takes in or gives out.
package es.degrassi.mmreborn.common.machine;

public enum IOType {
    INPUT, OUTPUT
}
