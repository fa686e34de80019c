/*
 * Search denorm column exposing its foreign key to the source entity.
 */
package com.elnovio.pl.persistence.metadata;

public interface SearchDenormData extends EntityColumnData {
  ForeignKeyColumnData getForeignKeyToSourceEntity();
}
