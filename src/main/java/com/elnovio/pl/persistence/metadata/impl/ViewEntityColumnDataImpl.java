package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.LinkAssociationProperty;
import com.elnovio.pl.persistence.metadata.LinkColumnData;
import com.elnovio.pl.persistence.metadata.PersistentEntityData;
import com.elnovio.pl.persistence.metadata.ViewEntityColumnData;

/**
 * Base class for any view entity field that has a path to a column of the primary entity
 */
public abstract class ViewEntityColumnDataImpl
    extends FieldDataImpl implements ViewEntityColumnData, WritableExportable {

  private String _pathToFieldOfPrimary;
  private boolean _exportable;

  protected ViewEntityColumnDataImpl() {
    super();
  }

  protected ViewEntityColumnDataImpl(ViewEntityColumnDataImpl basis) {
    super(basis);
    // The copy shares the path string with the basis.
    _pathToFieldOfPrimary = basis._pathToFieldOfPrimary;
    _exportable = basis._exportable;
  }

  @Override
  public String getPathToBasisColumn() {
    // The basis column path is the same path as the field of the primary.
    return getPathToFieldOfPrimary();
  }

  @Override
  public String getPathToFieldOfPrimary() {
    return _pathToFieldOfPrimary;
  }

  public void setPathToFieldOfPrimary(String pathToFieldOfPrimary) {
    _pathToFieldOfPrimary = pathToFieldOfPrimary;
  }

  /**
   * Returns the last slot of the path, or null for an empty path. It is also null when the walk
   * stopped before the last element, since those slots are never filled.
   */
  public FieldData getFieldFromPrimary() {
    FieldData retVal = null;
    FieldData[] fields = getFieldsOfPathToPrimary();
    if (fields.length > 0) {
      retVal = fields[fields.length-1];
    }
    return retVal;
  }

  /**
   * @return the list of fields along the path from the primary entity
   */
  public FieldData[] getFieldsOfPathToPrimary() {
    // Empty, never null, when there is no persistent primary entity or no path.
    FieldData[] retVal = new FieldData[0];
    EntityData entityData = getPrimaryEntity();
    String pathToFieldOfPrimary = getPathToFieldOfPrimary();
    if (entityData != null && pathToFieldOfPrimary != null) {
      // For example, "A.B.C" gives three elements. Each element is resolved against the entity
      // reached by the one before it.
      String[] pathElements = pathToFieldOfPrimary.split("\\.");
      retVal = new FieldData[pathElements.length];
      for (int cntr = 0; cntr < pathElements.length; cntr++) {
        // Get the field (either regular or via a link association)
        entityData = getFieldOrLinkAssociation(entityData, pathElements[cntr], retVal, cntr);
        // A field that is missing, or that is not a link, ends the walk. Later slots stay null, so
        // callers must expect null entries.
        if (entityData == null) {
          return retVal;
        }
      }
    }
    return retVal;
  }

  /**
   * Determine the field corresponding to <code>fieldName</code> on <code>entityData</code>.
   * Add it to <code>pathOut</code> at <code>index</code>.
   *
   * @return the entity pointed to by <code>entityData.fieldName</code>, if it exists
   *         and one can descend into it.
   *         If the field did not exist or is not a link, then this method returns null.
   */
  private EntityData getFieldOrLinkAssociation(EntityData entityData, String fieldName, FieldData[] pathOut, int index) {
    EntityData nextEntity = null;
    FieldData field = entityData.getField(fieldName);
    // Only persistent entities carry link association properties. For other entities an unknown
    // name stays null.
    if (field == null && entityData instanceof PersistentEntityData) {
      LinkAssociationProperty linkAssociationProperty = ((PersistentEntityData) entityData).getLinkAssociationProperty(fieldName);
      if (linkAssociationProperty != null) {
        final EntityData arrayElementType = linkAssociationProperty.getDeclaringArray().getElementType();
        if (arrayElementType != null) {
          // With a value field, the path lands on that field of the array element. The walk then
          // stops, since nextEntity stays null.
          String valueField = ((LinkAssociationPropertyImpl) linkAssociationProperty).getAssociationData().getValueField();
          if (valueField != null) {
            field = arrayElementType.getField(valueField);
          }
          else {
            // Just descend into the target entity
            nextEntity = arrayElementType;
          }
        }
      }
    }
    else if (field instanceof LinkColumnData) {
      nextEntity = ((LinkColumnData) field).getTargetEntity();
    }

    // Written even when null, so each slot lines up with its path element.
    pathOut[index] = field;
    return nextEntity;
  }

  private PersistentEntityDataImpl getPrimaryEntity() {
    // Assumes the declaring type is a view entity. Any other type throws ClassCastException.
    ViewEntityDataImpl declaringEntity = (ViewEntityDataImpl) getDeclaringType();
    EntityData retVal = declaringEntity.getPrimaryType();
    // A primary that is not persistent is treated as absent, which makes the field path empty.
    if (!(retVal instanceof PersistentEntityDataImpl)) {
      retVal = null;
    }
    return ((PersistentEntityDataImpl) retVal);
  }

  @Override
  public void setExportable(boolean isExportable) {
    _exportable = isExportable;
  }

  @Override
  public boolean isExportable() {
    return _exportable;
  }

}
