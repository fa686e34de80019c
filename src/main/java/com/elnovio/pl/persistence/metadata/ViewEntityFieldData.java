/*
 * Column field of a view entity, exposing a path to its basis column.
 */
package com.elnovio.pl.persistence.metadata;

public interface ViewEntityFieldData extends ColumnData {
  String getPathToBasisColumn();
}
