/*
 * A named property that can report the array field declaring it.
 */
package com.elnovio.pl.persistence.metadata;

public interface AssociationProperty {
  String getName();
  ArrayData getDeclaringArray();
}
