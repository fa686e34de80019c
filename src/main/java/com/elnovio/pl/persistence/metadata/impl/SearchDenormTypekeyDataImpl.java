/*
 * Describes a nullable entity column whose source is a typekey column of another entity,
 * identified by name. The base class picks the source entity from the subtype or the foreign key.
 * getSourceTypekeyData looks the name up there and casts the result to TypekeyColumnData.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.MetadataService;
import com.elnovio.pl.persistence.metadata.SearchDenormTypekeyData;
import com.elnovio.pl.persistence.metadata.TypekeyColumnData;

public class SearchDenormTypekeyDataImpl extends SearchDenormDataImpl implements SearchDenormTypekeyData {
  private String _sourceTypekeyColumnName;

  public SearchDenormTypekeyDataImpl(MetadataService service) {
    super(service);
  }

  public SearchDenormTypekeyDataImpl(SearchDenormTypekeyDataImpl basis) {
    super(basis);
    _sourceTypekeyColumnName = basis._sourceTypekeyColumnName;
  }

  @Override
  protected FieldDataImpl makeCopy() {
    return new SearchDenormTypekeyDataImpl(this);
  }

  public String getSourceTypekeyColumnName() {
    return _sourceTypekeyColumnName;
  }

  public void setSourceTypekeyColumnName(String columnname) {
    _sourceTypekeyColumnName = columnname;
  }

  @Override
  public TypekeyColumnData getSourceTypekeyData() {
    // Fails with ClassCastException when the field found under the stored name is not a typekey
    // column.
    return (TypekeyColumnData) getSourceFieldData(getSourceTypekeyColumnName());
  }

  @Override
  public boolean isNullable() {
    return true;
  }
}
