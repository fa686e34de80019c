/*
 * Describes a nullable entity column whose source is a column of another entity, identified by
 * name. The base class chooses the source entity from a named subtype or a foreign key.
 * getSourceColumnData looks the stored name up there each time it is called, so the answer follows
 * the metadata the service holds at that moment.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.EntityColumnData;
import com.elnovio.pl.persistence.metadata.MetadataService;
import com.elnovio.pl.persistence.metadata.SearchDenormColumnData;

public class SearchDenormColumnDataImpl extends SearchDenormDataImpl implements SearchDenormColumnData {
  private String _sourceColumnName;

  /**
   * Constructs a new, empty SearchDenormColumnDataImpl.
   *
   * @param service The MetadataService to use to look up related objects.
   */
  public SearchDenormColumnDataImpl(MetadataService service) {
    super(service);
  }

  public SearchDenormColumnDataImpl(SearchDenormColumnDataImpl basis) {
    super(basis);
    _sourceColumnName = basis._sourceColumnName;
  }

  @Override
  protected FieldDataImpl makeCopy() {
    return new SearchDenormColumnDataImpl(this);
  }

  public String getSourceColumnName() {
    return _sourceColumnName;
  }

  public void setSourceColumnName(String columnname) {
    _sourceColumnName = columnname;
  }

  @Override
  public EntityColumnData getSourceColumnData() {
    // The cast fails with ClassCastException if the field found under this name in the source
    // entity is not an EntityColumnData.
    return (EntityColumnData) getSourceFieldData(getSourceColumnName());
  }

  @Override
  public boolean isNullable() {
    return true;
  }
}
