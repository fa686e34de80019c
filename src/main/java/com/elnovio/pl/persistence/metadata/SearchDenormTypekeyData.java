/*
 * Search denorm variant whose source is typekey column data.
 */
package com.elnovio.pl.persistence.metadata;

public interface SearchDenormTypekeyData extends SearchDenormData {
  TypekeyColumnData getSourceTypekeyData();
}
