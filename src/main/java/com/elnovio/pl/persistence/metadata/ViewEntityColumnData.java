/*
 * View field that also exposes a path to a field of the primary type.
 */
package com.elnovio.pl.persistence.metadata;

public interface ViewEntityColumnData extends ViewEntityFieldData {
  String getPathToFieldOfPrimary();
}
