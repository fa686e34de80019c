/*
 * A computed field that also exposes a function given as a string.
 */
package com.elnovio.pl.persistence.metadata;

public interface ComputedColumnData extends ComputedFieldData {
  String getFunction();
}
