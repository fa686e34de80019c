/*
 * Describes a one-to-one field that points from its defining entity to a target entity. The target
 * is held only as a name and is resolved through the metadata service on each call. getFkColumn
 * uses that resolved target to find the foreign key column that links back to the defining type.
 * getAssociatedArray looks up the companion array field on the owner under the name built by
 * PostParseOneToOneArrayCreator. isEffDated combines the entity types of both ends.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.ArrayData;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.ForeignKeyColumnData;
import com.elnovio.pl.persistence.metadata.MetadataService;
import com.elnovio.pl.persistence.metadata.OneToOneData;
import com.elnovio.pl.persistence.metadata.ValidationTriggerField;
import com.elnovio.pl.persistence.metadata.reader.PostParseOneToOneArrayCreator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 
 * OneToOneData implementation
 */
public class OneToOneDataImpl extends FieldDataImpl implements OneToOneData, ValidationTriggerField, WritableEventGenerating, WritableExportable
{

  /**
   * copy ctor
   * @param basis original OneToOneData
   */
  public OneToOneDataImpl( OneToOneDataImpl basis )
  {
    // The service is copied by reference, so the copy resolves target entities through the same
    // metadata service as the basis.
    super(basis);
    _targetEntityName = basis._targetEntityName;
    _fkColumnName = basis._fkColumnName;
    _service = basis._service;
    _ignoreForEvents = basis._ignoreForEvents;
    _cascadeDelete = basis._cascadeDelete;
    _exportable = basis._exportable;
    _owned = basis._owned;
    _nullable = basis._nullable;
    _triggersValidation = basis._triggersValidation;
    _exportable = basis._exportable;
  }

  /**
   * ctor
   * @param service a service - to handle entity resolution
   */
  public OneToOneDataImpl( MetadataService service )
  {
    // Only the service is set here; every other field keeps its Java default (null or false) until
    // a setter runs.
    _service = service;
  }

  @Override
  protected OneToOneDataImpl makeCopy()
  {
    // Used by the base class to clone this field with every one-to-one attribute carried over by
    // the copy constructor.
    return new OneToOneDataImpl( this );
  }

  @Override
  @NotNull
  public String getFieldElementName()
  {
    return "onetoone";
  }

  @Override
  @Nullable
  public EntityData getTargetEntity()
  {
    // The target is looked up by name on every call rather than cached, so it reflects the
    // service's current state; the result is annotated nullable.
    return _service.getEntity( _targetEntityName );
  }

  @Override
  public ForeignKeyColumnData getFkColumn()
  {
    // Stays null when the target cannot be resolved, when the scan finds no match, or when the
    // named field is absent.
    ForeignKeyColumnData retVal = null;
    final EntityData targetEntity = getTargetEntity();
    if( targetEntity != null ) {
      // With no explicit column name, the code scans the target's fields for the first foreign key
      // that refers back to this field's defining type.
      if( _fkColumnName == null || _fkColumnName.isEmpty() ) {
        for( FieldData fieldData : targetEntity.getAllFields() ) {
          if( fieldData instanceof ForeignKeyColumnDataImpl ) {
            final ForeignKeyColumnDataImpl fkData = (ForeignKeyColumnDataImpl)fieldData;
            // ensure that we dont match to extension templates in customized datamodels
            // if the onetoone is not an extension template
            if( fkData.isCustomerExtension() && !this.isCustomerExtension() ) {
              continue;
            }
            final EntityData possiblyUs = fkData.getTargetEntity();
            // assignableFrom lets a key that targets a supertype of the defining type also match,
            // and the break keeps the first match in getAllFields order.
            if( possiblyUs != null && possiblyUs.assignableFrom( getDefiningType() ) ) {
              retVal = fkData;
              break;
            }
          }
        }
      }
      else {
        // The cast throws ClassCastException if the named field exists but is not a
        // ForeignKeyColumnData.
        retVal = (ForeignKeyColumnData )targetEntity.getField( _fkColumnName );
      }
    }
    return retVal;
  }

  public String getTargetEntityName()
  {
    return _targetEntityName;
  }

  public String getFkColumnName() {
    return _fkColumnName;
  }

  /**
   * attribute accessor
   * @param value name of entity
   */
  public void setTargetEntityName( String value )
  {
    _targetEntityName = value;
  }

  /**
   * attribute accessor
   * @param value name of fk column
   */
  public void setFkColumnName( String value )
  {
    _fkColumnName = value;
  }

  public ArrayData getAssociatedArray()
  {
    // The array's name is derived from this one-to-one, and the array is looked up on the defining
    // entity.
    String arrayName = PostParseOneToOneArrayCreator.getArrayOfOneToOneEntitiesName(this);
    EntityData owner = this.getDefiningType();
    if( owner != null) {
      FieldData array = owner.getField( arrayName );
      // Returns null when no field has that name or when the field is not an array.
      return (array instanceof ArrayData) ? (ArrayData) array : null;
    }
    else {
      return null;
    }
  }

  @Override
  public boolean triggersValidation() {
    return _triggersValidation;
  }

  @Override
  public void setTriggersValidation( boolean value ) {
    _triggersValidation = value;
  }

  public boolean isNullable()
  {
    return _nullable;
  }

  public void setNullable(boolean value) {
    _nullable = value;
  }

  @Override
  public boolean isOwned()
  {
    return _owned;
  }

  public void setOwned(boolean value) {
    _owned = value;
  }

  @Override
  public boolean isIgnoreForEvents()
  {
    return _ignoreForEvents;
  }

  @Override
  public void setIgnoreForEvents(boolean value)
  {
    _ignoreForEvents = value;
  }

  public boolean cascadeDelete()
  {
    return _cascadeDelete;
  }

  public void setCascadeDelete(boolean value)
  {
    _cascadeDelete = value;
  }

  @Override
  public boolean isExportable() {
    return _exportable;
  }

  @Override
  public void setExportable(boolean value) {
    _exportable = value;
  }

  @Override
  public boolean isEffDated() {
    boolean retVal = false;
    EntityData targetEntity = getTargetEntity();
    EntityData declaringType = getDeclaringType();
    if (targetEntity instanceof PersistentEntityDataImpl && declaringType instanceof PersistentEntityDataImpl) {
      // True only when both ends are persistent entities, the declaring type is eff-dated or an
      // eff-dated branch, and the target is eff-dated; for example, a declaring type that is a
      // branch with an eff-dated target gives true.
      retVal = (((PersistentEntityDataImpl) declaringType).getEntityType().isEffDatedBranch() || ((PersistentEntityDataImpl) declaringType).getEntityType().isEffDated()) && ((PersistentEntityDataImpl) targetEntity).getEntityType().isEffDated();
    }
    return retVal;
  }

  private boolean _ignoreForEvents;
  private String _targetEntityName;
  private String _fkColumnName;
  private MetadataService _service;
  private boolean _triggersValidation;
  private boolean _nullable;
  private boolean _owned;
  private boolean _cascadeDelete;
  private boolean _exportable;
}
