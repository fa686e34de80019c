/*
 * Shared base for entity columns that take their value from a field of another entity. Each
 * instance names a foreign key column on its own declaring entity and, optionally, a subtype.
 * getSourceEntityData uses the subtype when one is set and otherwise follows the foreign key to
 * its target entity. getSourceFieldData then looks a field up by name in that entity, and
 * subclasses supply the field name and the cast to the field type they expect.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.ForeignKeyColumnData;
import com.elnovio.pl.persistence.metadata.MetadataService;
import com.elnovio.pl.persistence.metadata.SearchDenormData;

public abstract class SearchDenormDataImpl extends EntityColumnDataImpl implements SearchDenormData {

  private String _foreignKeyToSourceEntityName;
  private String _sourceSubtypeName;
  private MetadataService _metadataService;

  protected SearchDenormDataImpl(MetadataService metadataService) {
    _metadataService = metadataService;
  }
  protected SearchDenormDataImpl(SearchDenormDataImpl basis) {
    super(basis);
    _foreignKeyToSourceEntityName = basis._foreignKeyToSourceEntityName;
    _sourceSubtypeName = basis._sourceSubtypeName;
    // The metadata service reference is shared, not duplicated, so a copy resolves entity names
    // against the same metadata as its basis.
    _metadataService = basis._metadataService;
  }

  @Override
  public ForeignKeyColumnData getForeignKeyToSourceEntity() {
    // The foreign key is found by name on the entity that declares this column, so the declaring
    // type must already be set, and a field of another kind under that name fails the cast.
    EntityData owner = getDeclaringType();
    return (ForeignKeyColumnData)owner.getField(getForeignKeyToSourceEntityName());
  }

  public String getForeignKeyToSourceEntityName() {
    return _foreignKeyToSourceEntityName;
  }

  public void setForeignKeyToSourceEntityName(String name) {
    _foreignKeyToSourceEntityName = name;
  }

  public String getSourceSubtypeName() {
    return _sourceSubtypeName;
  }

  public void setSourceSubtypeName(String subtypeName) {
    _sourceSubtypeName = subtypeName;
  }

  protected BaseEntityDataImpl getSourceEntityData() {
    BaseEntityDataImpl retVal;
    // A named subtype takes precedence: with subtype "X" set, the entity is fetched from the
    // metadata service as "X" whatever the foreign key targets, and the foreign key is not
    // consulted at all.
    if (getSourceSubtypeName() != null) {
      retVal = (BaseEntityDataImpl) getMetadataService().getEntity(getSourceSubtypeName());
    } else {
      retVal = (BaseEntityDataImpl) getForeignKeyToSourceEntity().getTargetEntity();
    }
    return retVal;
  }

  protected FieldDataImpl getSourceFieldData(String fieldName) {
    BaseEntityDataImpl sourceEntity = getSourceEntityData();
    return (FieldDataImpl)sourceEntity.getField(fieldName);
  }

  protected MetadataService getMetadataService() {
    return _metadataService;
  }
}
