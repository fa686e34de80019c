/*
 * An in-memory row for one archived entity: a type name, an id and a map from property name to raw
 * text. Reference and typekey properties hold the id of the row they point to. Reads and typed
 * updates look up the property's type in the owning document's schema. Reads turn stored ids back
 * into rows. Updates reject a value whose kind does not match the declared type. Referenced rows
 * refuse the public updates and the internal remove and rename. Each public mutator first marks
 * the active upgrade context dirty. The same data is also exposed as a graph Element whose
 * attributes are the raw property map.
 */
package com.elnovio.pl.domain.archiving.upgrade;

import com.elnovio.commons.entity.type2.EntityTypeFactory;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.util.ArgCheck;

import gw.api.archiving.upgrade.ArchivedPropertyType;
import gw.api.archiving.upgrade.IArchivedEntity;
import gw.api.archiving.upgrade.IArchivedTypekey;
import gw.api.importing.graph.Element;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * equals and hashCode compare only _id, so two rows with the same id are equal even if their names
 * or properties differ.
 */
final class ArchivedEntityImpl implements IArchivedEntity, Element {

  private final ArchivedDocumentData _documentData;
  private final String _id;
  private final boolean _isReferencedEntity;
  /**
   * getProperties returns this map itself, so callers such as ArchivedDocumentValidation edit the
   * row directly.
   */
  private final Map<String, CharSequence> _properties;
  private String _entityName;

  ArchivedEntityImpl(final ArchivedDocumentData documentData, final String entityName, final String id, final boolean referencedEntity) {
    ArgCheck.nonNull(documentData, "documentData");
    ArgCheck.nonNull(entityName, "entityName");
    ArgCheck.nonNull(id, "id");
    _documentData = documentData;
    _entityName = entityName;
    _id = id;
    _isReferencedEntity = referencedEntity;
    _properties = new HashMap<String, CharSequence>();
  }

  @Override
  public String getEntityName() {
    return _entityName;
  }

  void setEntityName(final String entityName) {
    _entityName = entityName;
  }

  String getId() {
    return _id;
  }

  @Override
  public boolean isReferencedEntity() {
    return _isReferencedEntity;
  }

  @Override
  public ArchivedEntityImpl move(final String entityName) {
    markDirty();
    final Boolean isInDomain = getType().isInDomain();
    _entityName = entityName;
    _documentData.clearEntityRowCache();
    _documentData.getDocumentSchema().getOrCreateEntityType(entityName, isInDomain);
    return this;
  }

  private ArchivedPropertyType getPropertyType(final String propertyName) {
    final ArchivedDocumentEntityType entityType = getType();
    // Returns null when the type is missing, whereas hasProperty calls the type without a null
    // check.
    return entityType == null ? null : entityType.getPropertyType(propertyName);
  }

  private boolean hasProperty(final String propertyName) {
    final ArchivedDocumentEntityType entityType = getType();
    return entityType.hasProperty(propertyName);
  }

  private ArchivedDocumentEntityType getType() {
    return _documentData.getDocumentSchema().getEntityType(_entityName);
  }

  @Override
  public ArchivedEntityImpl delete() {
    markDirty();
    // The row is removed from the document, but this object remains usable and is returned.
    _documentData.removeEntityRow(_id);
    return this;
  }

  Map<String, CharSequence> getProperties() {
    return _properties;
  }

  @Override
  public boolean hasPropertyValue(final String propertyName) {
    return _properties.containsKey(propertyName);
  }

  /**
   * Internal edits skip markDirty and the public-id and display-name guard, but still refuse
   * referenced rows.
   */
  void removePropertyInternal(final String propertyName) {
    if (_isReferencedEntity) {
      throw new UpgradeException("Properties cannot be removed from a referenced entity. Attempted to remove " + propertyName + " from " + _entityName);
    }
    _properties.remove(propertyName);
  }

  void renamePropertyInternal(final String oldPropertyName, final String newPropertyName) {
    if (_isReferencedEntity) {
      throw new UpgradeException("Properties cannot be renamed from a referenced entity. Attempted to rename " + oldPropertyName + " to " + newPropertyName + " on " + _entityName);
    }
    // If the old name is absent, remove returns null and the new name is added with a null value.
    // Renaming a to b on {a:"1"} gives {b:"1"}, while renaming c to d adds d with a null value.
    _properties.put(newPropertyName, _properties.remove(oldPropertyName));
  }

  /**
   * Writes the value with no checks at all, not even the referenced-row check.
   */
  void updatePropertyValueInternal(final String propertyName, final CharSequence newValue) {
    _properties.put(propertyName, newValue);
  }

  @Override
  public ArchivedEntityImpl updatePropertyValue(final String propertyName, final String newValue) {
    // markDirty runs before any check, so a rejected update still marks the context dirty. The
    // kind check applies only to properties the schema declares; an undeclared name is stored as a
    // plain string.
    markDirty();
    ArgCheck.nonNull(propertyName, "propertyName");
    verifyPropertyForUpdate(propertyName);
    if (hasProperty(propertyName)) {
      final ArchivedPropertyType propertyType = getPropertyType(propertyName);
      if (propertyType != ArchivedPropertyType.REGULAR) {
        final String propertyTypeDisplayName;
        final String expectedType;
        if (propertyType == ArchivedPropertyType.REFERENCE) {
          propertyTypeDisplayName = "link";
          expectedType = IArchivedEntity.class.getSimpleName();
        } else {
          propertyTypeDisplayName = "typekey";
          expectedType = IArchivedTypekey.class.getSimpleName();
        }
        throw new IllegalArgumentException("Property is a " + propertyTypeDisplayName + " property and cannot be updated with a String value. Expected " + expectedType + ".");
      }
    }
    _properties.put(propertyName, newValue);
    return this;
  }

  @Override
  public ArchivedEntityImpl updatePropertyValue(final String propertyName, final IArchivedEntity newValue) {
    markDirty();
    ArgCheck.nonNull(propertyName, "propertyName");
    verifyPropertyForUpdate(propertyName);
    if (hasProperty(propertyName)) {
      final ArchivedPropertyType propertyType = getPropertyType(propertyName);
      if (propertyType != ArchivedPropertyType.REFERENCE) {
        final String propertyTypeDisplayName;
        final String expectedType;
        if (propertyType == ArchivedPropertyType.REGULAR) {
          propertyTypeDisplayName = "regular";
          expectedType = "String";
        } else {
          propertyTypeDisplayName = "typekey";
          expectedType = IArchivedTypekey.class.getSimpleName();
        }
        throw new IllegalArgumentException("Property is a " + propertyTypeDisplayName + " property and cannot be updated with a value of type " + IArchivedEntity.class.getSimpleName() + ". Expected " + expectedType + ".");
      }
    }
    // The entity is stored by its id; the cast requires the value to be an ArchivedEntityImpl.
    _properties.put(propertyName, newValue == null ? null : ((ArchivedEntityImpl) newValue).getId());
    return this;
  }

  @Override
  public ArchivedEntityImpl updatePropertyValue(final String propertyName, final IArchivedTypekey newValue) {
    markDirty();
    ArgCheck.nonNull(propertyName, "propertyName");
    verifyPropertyForUpdate(propertyName);
    if (hasProperty(propertyName)) {
      final ArchivedPropertyType propertyType = getPropertyType(propertyName);
      if (propertyType != ArchivedPropertyType.TYPEKEY) {
        final String propertyTypeDisplayName;
        final String expectedType;
        if (propertyType == ArchivedPropertyType.REGULAR) {
          propertyTypeDisplayName = "regular";
          expectedType = "String";
        } else {
          propertyTypeDisplayName = "link";
          expectedType = IArchivedEntity.class.getSimpleName();
        }
        throw new IllegalArgumentException("Property is a " + propertyTypeDisplayName + " property and cannot be updated with a value of type " + IArchivedTypekey.class.getSimpleName() + ". Expected " + expectedType + ".");
      }
    }
    // The typekey is stored by its id; the cast requires the value to be an ArchivedTypekeyImpl.
    _properties.put(propertyName, newValue == null ? null : ((ArchivedTypekeyImpl) newValue).getId());
    return this;
  }

  private void verifyPropertyForUpdate(final String propertyName) {
    ArgCheck.nonNull(propertyName, "propertyName");
    if (isReferencedEntity()) {
      throw new IllegalArgumentException("Referenced entities are immutable. Cannot update property " + propertyName + " on entity " + getEntityName());
    }
    // These two names are rejected for every update; getPublicId reads "public-id".
    if (propertyName.equals("public-id") || propertyName.equals("display-name")) {
      throw new IllegalArgumentException("Property " + propertyName + " is not mutable.");
    }
  }

  /**
   * An absent key throws, while a stored null returns null. A property the schema does not declare
   * returns its raw text. A declared one is resolved by its type: for example, a REFERENCE value
   * "e7" returns _documentData.getEntityRow("e7").
   */
  @Override
  public Object getPropertyValue(final String propertyName) {
    ArgCheck.nonNull(propertyName, "propertyName");
    if (!hasPropertyValue(propertyName)) {
      throw new IllegalArgumentException("Property does not exist: " + propertyName);
    }
    final CharSequence propertyValue = _properties.get(propertyName);
    if (propertyValue == null) {
      return null;
    }
    if (!hasProperty(propertyName)) {
      return propertyValue;
    }
    final ArchivedPropertyType propertyType = getPropertyType(propertyName);
    switch (propertyType) {
      case REGULAR:
        return propertyValue;
      case REFERENCE:
        return _documentData.getEntityRow(propertyValue.toString());
      case TYPEKEY:
        return _documentData.getTypekeyRow(propertyValue.toString());
      default:
        throw new IllegalStateException("Unknown property type: " + propertyType);
    }
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final ArchivedEntityImpl entityRow = (ArchivedEntityImpl) o;

    if (!_id.equals(entityRow._id)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return _id.hashCode();
  }

  //
  // Element
  //

  @Override
  public Collection<String> getAttributeNames() {
    // The returned key set is a live view of the property map.
    return _properties.keySet();
  }

  @Override
  public String getAttribute(final String name) {
    final CharSequence propertyValue = _properties.get(name);
    return propertyValue == null ? null : propertyValue.toString();
  }

  @Override
  public String getEntityTypeName() {
    return EntityTypeFactory.ENTITY_PREFIX + getEntityName();
  }

  @Override
  public String getPublicId() {
    // getPropertyValue throws when "public-id" is absent, so this method, getDisplayName and
    // toString throw in that case too.
    final Object publicIdValue = getPropertyValue("public-id");
    return publicIdValue == null ? null : publicIdValue.toString();
  }

  @Override
  public String getDisplayName() {
    return getPublicId();
  }

  @Override
  public boolean isTypeKey() {
    return false;
  }

  @Override
  public boolean isReference() {
    return isReferencedEntity();
  }

  /**
   * Removes the attribute with no referenced-row check and no markDirty.
   */
  @Override
  public void removeAttribute(final String name) {
    _properties.remove(name);
  }

  @Override
  public String toString() {
    return "ArchivedEntity[" + getEntityName() + "-" + getPublicId() + "]";
  }

  /**
   * A missing context is tolerated only inside tests, and the assert checks this only when
   * assertions are enabled; otherwise nothing is marked.
   */
  private void markDirty() {
    final ArchivedDocumentUpgradeContext activeContext = ArchivedDocumentUpgradeContext.getActiveContext();
    if (activeContext == null) {
      assert InitTab.isRunningTests() : "Context must exist outside of tests";
    } else {
      activeContext.markDirty();
    }
  }

}
