/*
 * Scalar column reporting its data type by name, with event, delegate and loadable traits.
 */
package com.elnovio.pl.persistence.metadata;

public interface ScalarColumnData extends EntityColumnData, EventGenerating, DelegateField, Loadable {
  String getDataTypeName();
}
