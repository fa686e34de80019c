// Stand-in for a class of the modified Axis 1 build this code was written for (in no Axis release): only the members this code uses.
package org.apache.axis.utils;

/**
 * Makes the keys Axis uses to track objects it has already serialized. The factory in use can be
 * replaced by assigning {@link #factory}.
 */
public class IDKeyFactory {
  protected static IDKeyFactory factory = new IDKeyFactory();

  public IDKey getIDKey(Object object) {
    return new IDKey(object);
  }
}
