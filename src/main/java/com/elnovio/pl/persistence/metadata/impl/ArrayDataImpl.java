/*
 * Metadata for an array field of an entity. It holds the element entity by name, an optional
 * foreign key column name, behaviour flags, a required-match mode and association data. The
 * element entity is resolved through the metadata service on each call, so the name can be set
 * before that entity exists. getFkFromElementToThis finds the foreign key on the element entity
 * that points back at the entity defining this array, either by explicit name or by search. The
 * copy constructor backs makeCopy, which entity metadata uses when it copies inherited fields into
 * a subtype.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.ArrayData;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.ForeignKeyColumnData;
import com.elnovio.pl.persistence.metadata.MetadataService;
import com.elnovio.pl.persistence.metadata.ValidationTriggerField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ArrayDataImpl extends FieldDataImpl implements ArrayData, ValidationTriggerField, WritableEventGenerating, WritableExportable {

  /**
   * Only the name is stored; getElementType resolves it through _service on every call.
   */
  private String _targetEntityName;
  /**
   * When set, getFkFromElementToThis looks up this field by name instead of searching the element
   * type.
   */
  private String _fkColumnName;
  private MetadataService _service;
  private boolean _cascadeDelete;
  private boolean _isOwned;
  private boolean _triggersValidation;
  private boolean _ignoreForEvents;
  private boolean _exportable;
  private ArrayRequiredMatchType _requiredmatch;

  private ArrayAssociationDataImpl _arrayAssociation;
  private LinkAssociationDataImpl _linkAssociation;
  private boolean _edgeFKArray;
  private boolean _oneToOneArray;

  /**
   * Backs makeCopy; the copy keeps the same service, so its element type resolves exactly as the
   * basis does.
   */
  public ArrayDataImpl(ArrayDataImpl basis) {
    super(basis);

    // Shallow copy: the array association data is shared with the basis
    _targetEntityName = basis._targetEntityName;
    _fkColumnName = basis._fkColumnName;
    _service = basis._service;
    _cascadeDelete = basis._cascadeDelete;
    _isOwned = basis._isOwned;
    _triggersValidation = basis._triggersValidation;
    _ignoreForEvents = basis._ignoreForEvents;
    _exportable = basis._exportable;
    _requiredmatch = basis._requiredmatch;
    _arrayAssociation = basis._arrayAssociation;
    _linkAssociation = basis._linkAssociation;
    _edgeFKArray = basis._edgeFKArray;
    _oneToOneArray = basis._oneToOneArray;
  }

  /**
   * All other fields start as null names, false flags and a null required match until their
   * setters are called.
   */
  public ArrayDataImpl(MetadataService service) {
    _service = service;
  }

  @Override
  protected ArrayDataImpl makeCopy() {
    return new ArrayDataImpl(this);
  }

  @Override
  @NotNull
  public String getFieldElementName() {
    return "array";
  }

  @Override
  @Nullable
  public ForeignKeyColumnData getFkFromElementToThis() {
    EntityData elementType = getElementType();
    if (elementType == null) {
      return null;
    }
    if (_fkColumnName != null) {
      // The named field is fetched from the element entity and cast to a foreign key column; a
      // name with no matching field gives null.
      return (ForeignKeyColumnData) elementType.getField(_fkColumnName);
    }

    // Without an explicit name, every field of the element entity, internal-only ones included, is
    // scanned, and the first foreign key whose target is the defining type or one of its
    // supertypes wins. Example: an array defined on Person, where Person extends Contact, matches
    // a foreign key targeting Contact because Contact.assignableFrom(Person) is true.
    for (FieldData fieldData : elementType.getAllFields()) {
      if (fieldData instanceof ForeignKeyColumnDataImpl) {
        final ForeignKeyColumnDataImpl fkData = (ForeignKeyColumnDataImpl) fieldData;
        // Customer-extension foreign keys are considered only when this array is itself a customer
        // extension.
        if (fkData.isCustomerExtension() && !isCustomerExtension())
          continue;
        final EntityData targetEntity = fkData.getTargetEntity();
        if (targetEntity != null && targetEntity.assignableFrom(getDefiningType())) {
          return fkData;
        }
      }
    }
    return null;
  }

  @Override
  public EntityData getElementType() {
    // The lookup runs on each call, so changes to the name or to the service's entities are
    // reflected at once.
    return _service.getEntity(_targetEntityName);
  }

  public String getElementTypeName() {
    return _targetEntityName;
  }

  public void setElementTypeName(String entityName) {
    _targetEntityName = entityName;
  }

  public String getFkColumnName() {
    return _fkColumnName;
  }

  public void setFkColumnName(String name) {
    _fkColumnName = name;
  }

  public void setCascadeDelete(boolean cascade) {
    _cascadeDelete = cascade;
  }

  @Override
  public boolean isCascadeDelete() {
    return _cascadeDelete;
  }

  public void setOwned(boolean owns) {
    _isOwned = owns;
  }

  @Override
  public boolean isOwned() {
    return _isOwned;
  }

  @Override
  public void setTriggersValidation(boolean triggers) {
    _triggersValidation = triggers;
  }

  @Override
  public boolean triggersValidation() {
    return _triggersValidation;
  }

  @Override
  public boolean isIgnoreForEvents() {
    return _ignoreForEvents;
  }

  @Override
  public void setIgnoreForEvents(boolean ignore) {
    _ignoreForEvents = ignore;
  }

  @Override
  public void setExportable(boolean exportable) {
    _exportable = exportable;
  }

  @Override
  public boolean isExportable() {
    return _exportable;
  }

  /**
   * Which containers a required-match rule covers; null until it is set.
   */
  public ArrayRequiredMatchType getRequiredmatch() {
    return _requiredmatch;
  }

  public void setRequiredmatch(ArrayRequiredMatchType requiredmatch) {
    _requiredmatch = requiredmatch;
  }

  public ArrayAssociationDataImpl getArrayAssociation() {
    return _arrayAssociation;
  }

  public void setArrayAssociation(ArrayAssociationDataImpl aArrayAssociation) {
    _arrayAssociation = aArrayAssociation;
  }

  public LinkAssociationDataImpl getLinkAssociation() {
    return _linkAssociation;
  }

  public void setLinkAssociation(LinkAssociationDataImpl linkAssociation) {
    _linkAssociation = linkAssociation;
  }

  public void setEdgeFKArray(boolean edgeFKArray) {
    _edgeFKArray = edgeFKArray;
  }

  @Override
  public boolean isEdgeFKArray() {
    return _edgeFKArray;
  }

  public void setOneToOneArray(boolean oneToOneArray) {
    _oneToOneArray = oneToOneArray;
  }

  @Override
  public boolean isOneToOneArray() {
    return _oneToOneArray;
  }

}
