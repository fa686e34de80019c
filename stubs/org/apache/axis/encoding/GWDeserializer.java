// Stand-in for a class of the modified Axis 1 build this code was written for (in no Axis release): only the members this code uses.
package org.apache.axis.encoding;

/**
 * Reads values of the types a {@link GWTypeMapper} claims.
 */
public interface GWDeserializer extends Deserializer {
}
