/*
 * Describes a target class by its parameters and a parent descriptor, which can form a chain.
 */
package app.descriptor;

import param.Param;

public interface Descriptor {
    Class<?> getTargetClass();
    Descriptor getSuperDescriptor();
    Param[] getParams();
}
