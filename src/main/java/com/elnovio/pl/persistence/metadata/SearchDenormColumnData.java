/*
 * Search denorm column that also exposes its source column data.
 */
package com.elnovio.pl.persistence.metadata;

public interface SearchDenormColumnData extends SearchDenormData {
  EntityColumnData getSourceColumnData();
}
