/*
 * Presents every row of one named entity type in an archived document being upgraded, and edits
 * that type's schema and rows together. Rows are looked up from the shared document data by the
 * current entity name on each call. Schema edits go to the entity type held by the document
 * schema, and row edits are applied to each matching row. Every mutating method marks the active
 * upgrade context dirty before doing anything else, so a call that then fails still leaves the
 * context dirty. Most operations throw UpgradeException once the named type is absent from the
 * schema.
 */
package com.elnovio.pl.domain.archiving.upgrade;

import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.server.InitTab;

import entity.KeyableBean;
import entity.Retireable;

import gw.api.archiving.upgrade.ArchivedPropertyType;
import gw.api.archiving.upgrade.IArchivedEntity;
import gw.api.archiving.upgrade.IArchivedEntitySet;
import gw.api.archiving.upgrade.IArchivedTypekey;
import gw.pl.util.ArgCheck;
import gw.util.Pair;
import gw.util.Predicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ArchivedEntitySetImpl implements IArchivedEntitySet {
  /**
   * Shared by every set over the same document; it holds both the schema and the row storage, and
   * rows are found in it by entity name.
   */
  private final ArchivedDocumentData _documentData;
  /**
   * Not final because rename() replaces it, so this set keeps pointing at the type under its new
   * name.
   */
  private String _entityName;

  ArchivedEntitySetImpl(ArchivedDocumentData documentData, String entityName) {
    ArgCheck.nonNull(documentData, "documentData");
    ArgCheck.nonNull(entityName, "entityName");
    _documentData = documentData;
    _entityName = entityName;
  }

  public boolean exists() {
    // True only while the schema still has a type under the current name, so it turns false after
    // delete().
    return getType() != null;
  }

  @Override
  public boolean isEmpty() {
    // Counts rows, not schema, so an existing type with no rows is empty.
    return getAllEntityRows().isEmpty();
  }

  public int size() {
    return getAllEntityRows().size();
  }

  public String getEntityName() {
    return _entityName;
  }

  @Override
  public IArchivedEntitySet createEntity() {
    // Does not add a row: it marks the active context dirty and asks that context for a set under
    // the same entity name.
    ArchivedDocumentUpgradeContext activeContext = ArchivedDocumentUpgradeContext.getActiveContext();
    activeContext.markDirty();
    return activeContext.createArchivedEntitySet(getEntityName());
  }

  public ArchivedEntitySetImpl rename(String newEntityName) {
    // Dirty marking comes before argument and existence checks, so even a rejected rename marks
    // the context dirty.
    markDirty();
    ArgCheck.nonNull(newEntityName, "newEntityName");
    if (!exists()) {
      throw new UpgradeException("Cannot rename entity to \"" + newEntityName + "\" because it does not exist: " + getEntityName());
    }

    for (ArchivedEntityImpl entityRow : getAllEntityRows()) {
      // Only rows whose own entity name equals the old name are renamed.
      if (entityRow.getEntityName().equals(_entityName)) {
        entityRow.setEntityName(newEntityName);
      }
    }

    _documentData.getDocumentSchema().renameType(_entityName, newEntityName);
    // Cached row lists are cleared after rows and schema have both been renamed, so later lookups
    // see the new names.
    _documentData.clearEntityRowCache();

    // Assigned last because the row lookup and the schema rename above must still use the old
    // name.
    _entityName = newEntityName;
    return this;
  }

  public ArchivedEntitySetImpl delete() {
    markDirty();
    if (!exists()) {
      throw new UpgradeException("Cannot delete entity because it does not exist: " + getEntityName());
    }

    // Each row is deleted through its own delete() before the schema type is removed, after which
    // exists() returns false.
    for (IArchivedEntity entityRow : this) {
      entityRow.delete();
    }

    //TODO References to this entity are not found and nullified here.
    _documentData.getDocumentSchema().deleteEntity(_entityName);
    return this;
  }

  public List<IArchivedEntity> search(Predicate<IArchivedEntity> predicate) {
    ArgCheck.nonNull(predicate, "predicate");
    if (!exists()) {
      throw new UpgradeException("Cannot search entity because it does not exist: " + getEntityName());
    }

    // Linear scan in row order; returns a new list, empty when nothing matches.
    List<IArchivedEntity> entityRowsFound = new ArrayList<IArchivedEntity>();
    for (ArchivedEntityImpl entityRow : getAllEntityRows()) {
      if (predicate.evaluate(entityRow)) {
        entityRowsFound.add(entityRow);
      }
    }

    return entityRowsFound;
  }

  private ArchivedDocumentEntityType getType() {
    return _documentData.getDocumentSchema().getEntityType(_entityName);
  }

  public ArchivedEntityImpl createReferencedEntity(String publicID, String displayName) {
    markDirty();
    ArgCheck.nonNull(publicID, "publicID");
    ArgCheck.nonNull(displayName, "displayName");
    if (!exists())  {
      throw new UpgradeException("Cannot create a new instance of entity because it does not exist: " + getEntityName());
    }

    // The row gets the document's next generated ID and is flagged true, unlike create() which
    // passes false.
    ArchivedEntityImpl newEntityRow =
        new ArchivedEntityImpl(_documentData, _entityName, _documentData.generateNextID(), true);

    newEntityRow.updatePropertyValueInternal("public-id", publicID);
    newEntityRow.updatePropertyValueInternal("display-name", displayName);

    // The row joins the document only after both identifying values are set.
    _documentData.addEntityRow(newEntityRow);
    return newEntityRow;
  }

  public IArchivedEntity createReferencedEntity(KeyableBean bean) {
    markDirty();
    // Delegates with the bean's public ID and display name; the delegate marks the context dirty
    // again.
    return createReferencedEntity(bean.getPublicID(), bean.getDisplayName());
  }

  public ArchivedEntityImpl create(String referenceInfo, List<Pair<String, Object>> properties) {
    markDirty();
    ArgCheck.nonNull(properties, "properties");
    if (!exists()) {
      throw new UpgradeException("Cannot create new instance of entity that does not exist: " + getEntityName());
    }

    // The next generated ID, with ":" and referenceInfo appended when present; for example, next
    // ID 17 and referenceInfo "claim" give "17:claim", while a null referenceInfo gives just "17".
    String id = _documentData.generateNextID() + (referenceInfo == null ? "" : ":" + referenceInfo);

    // assumes that public-id and display-name will never be nullable
    ArchivedEntityImpl newEntityRow = new ArchivedEntityImpl(_documentData, _entityName, id, false);
    // display-name takes referenceInfo, which may be null, and public-id is always null for rows
    // made here.
    newEntityRow.updatePropertyValueInternal("display-name", referenceInfo);
    newEntityRow.updatePropertyValueInternal("public-id", null);

    // Retireable entities start out as not retired.
    String retireablePropertyName = Retireable.RETIRED_DYNPROP.getPropertyName().toString();
    if (hasProperty(retireablePropertyName)) {
      newEntityRow.updatePropertyValue(retireablePropertyName, "0");
    }

    // Every schema property except public-id and display-name is seeded with its declared default,
    // except that a retired property with no declared default keeps the "0" set above.
    // Only REGULAR and TYPEKEY properties get a default here; REFERENCE properties are skipped,
    // and addProperty rejects reference defaults anyway.
    for (Map.Entry<String, ArchivedDocumentEntityType.PropertyInfo> entry : getType().getAllProperties().entrySet()) {
      String propertyName = entry.getKey();
      // For example, with properties public-id, display-name, a retired property without a default
      // and a typekey property with a default, only the typekey property is seeded in this loop.
      if (!propertyName.equals("public-id") && !propertyName.equals("display-name")
          && !(propertyName.equals(retireablePropertyName) && entry.getValue().getDefaultValue() == null)) {
        final ArchivedDocumentEntityType.PropertyInfo propertyInfo = entry.getValue();
        final Object defaultValue = propertyInfo.getDefaultValue();
        final ArchivedPropertyType propertyType = propertyInfo.getPropertyType();

        if (propertyType == ArchivedPropertyType.REGULAR) {
          // The default is cast to the overload's type, so a REGULAR default that is not a String
          // fails here with a ClassCastException.
          newEntityRow.updatePropertyValue(propertyName, (String) defaultValue);
        } else if (propertyType == ArchivedPropertyType.TYPEKEY) {
          newEntityRow.updatePropertyValue(propertyName, (ArchivedTypekeyImpl) defaultValue);
        }
      }
    }

    // Caller values are applied after the defaults, so they override them; a null value goes
    // through the String overload, whatever the property's type.
    for (Pair<String, Object> property : properties) {
      final Object propertyValue = property.getSecond();
      if (propertyValue == null || propertyValue instanceof String) {
        newEntityRow.updatePropertyValue(property.getFirst(), (String) propertyValue);
      } else if (propertyValue instanceof ArchivedEntityImpl) {
        newEntityRow.updatePropertyValue(property.getFirst(), (ArchivedEntityImpl) propertyValue);
      } else if (propertyValue instanceof ArchivedTypekeyImpl) {
        newEntityRow.updatePropertyValue(property.getFirst(), (ArchivedTypekeyImpl) propertyValue);
      } else {
        // Anything other than a null, String, ArchivedEntityImpl or ArchivedTypekeyImpl value is
        // rejected, and the row is then never added to the document.
        throw new IllegalStateException("Unknown property class for " + propertyValue + ": " + propertyValue.getClass());
      }
    }

    _documentData.addEntityRow(newEntityRow);
    return newEntityRow;
  }

  public boolean hasProperty(String propertyName) {
    if (!exists()) {
      throw new UpgradeException("Cannot look for property " + propertyName + " on entity that does not exist: " + getEntityName());
    }
    // Throws instead of returning false when the type itself is missing; create() and
    // addCrossGraphRelationship() rely on this lookup.
    return getType().hasProperty(propertyName);
  }

  public boolean isPropertyNullable(String propertyName) {
    if (!exists()) {
      throw new UpgradeException("Cannot look for property " + propertyName + " on entity that does not exist: " + getEntityName());
    }
    return getType().isPropertyNullable(propertyName);
  }

  public Object getPropertyDefaultValue(String propertyName) {
    if (!exists()) {
      throw new UpgradeException("Cannot look for property " + propertyName + " on entity that does not exist: " + getEntityName());
    }
    return getType().getPropertyDefaultValue(propertyName);
  }

  public void changePropertyNullability(String propertyName, boolean isNullable) {
    markDirty();
    if (!exists()) {
      throw new UpgradeException("Cannot modify nullability of property " + propertyName + " on entity that does not exist: " + getEntityName());
    }
    // Changes only the schema; values already in the rows are not checked against the new
    // nullability.
    getType().changePropertyNullability(propertyName, isNullable);
  }

  public IArchivedEntitySet addProperty(String propertyName, ArchivedPropertyType propertyType) {
     // Nullable by default, with no default value and no reference type.
     return addProperty(propertyName, propertyType, true);
  }

  public IArchivedEntitySet addProperty(String propertyName, ArchivedPropertyType propertyType, boolean isNullable) {
     return addProperty(propertyName, propertyType, isNullable, null);
  }

  public IArchivedEntitySet addProperty(String propertyName, ArchivedPropertyType propertyType, boolean isNullable, Object defaultValue) {
    return addProperty(propertyName, propertyType, isNullable, defaultValue, null);
  }

  public IArchivedEntitySet addProperty(String propertyName, ArchivedPropertyType propertyType, boolean isNullable, Object defaultValue, String gwIType) {
    // Only the schema gains the property; existing rows are not given a value here.
    markDirty();
    ArgCheck.nonNull(propertyName, "propertyName");
    ArgCheck.nonNull(propertyType, "propertyType");
    if (!exists()) {
      throw new UpgradeException("Cannot add property " + propertyName + " on entity that does not exist: " + getEntityName());
    } else if ((propertyType == ArchivedPropertyType.REFERENCE) && (defaultValue != null)) {
      throw new UpgradeException("Cannot add reference property " + propertyName + " on entity " + getEntityName() + " with default value: " + defaultValue);
    } else if ((propertyType == ArchivedPropertyType.TYPEKEY) && (defaultValue != null) && !(defaultValue instanceof IArchivedTypekey)) {
      throw new UpgradeException("Cannot add typekey property " + propertyName + " on entity " + getEntityName() + " with default value that is not an IArchiveTypekey: " + defaultValue);
    } else if ((defaultValue instanceof IArchivedTypekey) && (propertyType != ArchivedPropertyType.TYPEKEY)) {
      IArchivedTypekey archivedTypekey = (IArchivedTypekey) defaultValue;
      throw new UpgradeException("Cannot add non-typekey property " + propertyName + " on entity " + getEntityName() + " with default value that is an IArchiveTypekey: " + archivedTypekey.getTypelistName() + "." + archivedTypekey.getTypecode());
    } else if ((propertyType != ArchivedPropertyType.REFERENCE) && (gwIType != null)) {
      throw new UpgradeException("Cannot add property " + propertyName + " on entity that has reference type but is not reference property: " + getEntityName());
    } else if (gwIType != null && gwIType.startsWith("entity.")) {
      ArchivedDocumentEntityType targetEntityType = _documentData.getDocumentSchema().getEntityType(gwIType.substring("entity.".length()));
      if (targetEntityType == null) {
        throw new IllegalArgumentException("Entity Type not found: " + gwIType);
      }
    }

    getType().addPropertyInternal(propertyName, propertyType, isNullable, defaultValue, gwIType);
    return this;
  }

  public IArchivedEntitySet updateProperty(String propertyName, Object propertyValue) {
    markDirty();
    ArgCheck.nonNull(propertyName, "propertyName");
    if (!exists()) {
      throw new UpgradeException("Cannot update values for property " + propertyName + " on entity that does not exist: " + getEntityName());
    }

    // With no rows the loop never runs, so the property type is never read and an unknown property
    // name goes unnoticed.
    for (ArchivedEntityImpl entityRow : getAllEntityRows()) {

      // Every row receives the same value; a value of the wrong class for the property type fails
      // with a ClassCastException partway through, after earlier rows were already updated.
      ArchivedPropertyType archivedPropertyType = getType().getPropertyType(propertyName);
      switch (archivedPropertyType) {
        case REGULAR:
          entityRow.updatePropertyValue(propertyName, (String) propertyValue);
          break;
        case REFERENCE:
          entityRow.updatePropertyValue(propertyName, (IArchivedEntity) propertyValue);
          break;
        case TYPEKEY:
          entityRow.updatePropertyValue(propertyName, (IArchivedTypekey) propertyValue);
          break;
        default:
          throw new IllegalStateException("Unknown property type: " + archivedPropertyType);
      }
    }

    return this;
  }

  public ArchivedEntitySetImpl removeProperty(String propertyName) {
    markDirty();
    ArgCheck.nonNull(propertyName, "propertyName");
    if (!exists()) {
      throw new UpgradeException("Cannot remove property " + propertyName + " on entity that does not exist: " + getEntityName());
    }

    // The schema changes first, then each row drops the value; renameProperty below follows the
    // same order.
    getType().removePropertyInternal(propertyName);
    for (ArchivedEntityImpl entityRow : getAllEntityRows()) {
      entityRow.removePropertyInternal(propertyName);
    }

    return this;
  }

  public ArchivedEntitySetImpl renameProperty(String oldPropertyName, String newPropertyName) {
    markDirty();
    ArgCheck.nonNull(oldPropertyName, "oldPropertyName");
    ArgCheck.nonNull(newPropertyName, "newPropertyName");
    if (!exists()) {
      throw new UpgradeException("Cannot rename property from " + oldPropertyName + " to " + newPropertyName + " on entity that does not exist: " + getEntityName());
    }

    getType().renamePropertyInternal(oldPropertyName, newPropertyName);
    for (ArchivedEntityImpl entityRow : getAllEntityRows()) {
      entityRow.renamePropertyInternal(oldPropertyName, newPropertyName);
    }

    return this;
  }

  public IArchivedEntitySet addCrossGraphRelationship(String publicIDFieldName, String linkFieldName) {
    markDirty();
    ArgCheck.nonNull(publicIDFieldName, "publicIDFieldName");
    ArgCheck.nonNull(linkFieldName, "linkFieldName");
    if (!exists()) {
      throw new UpgradeException("Cannot add cross graph relationship between publicID field " + publicIDFieldName + " and link filed " + linkFieldName + " on entity that does not exist: " + getEntityName());
    } else if (!hasProperty(publicIDFieldName)) {
      throw new IllegalArgumentException("PubllicID Property not found: " + publicIDFieldName);
    }

    //add graph relationship on OWNER side
    getType().addCrossGraphPairByOwnerInternal(publicIDFieldName, linkFieldName);

    //get LINK side entity type
    String targetEntityTypeName = getType().getPropertyReferenceType(linkFieldName).substring("entity.".length());
    ArchivedDocumentEntityType targetEntityType = _documentData.getDocumentSchema().getEntityType(targetEntityTypeName);
    if (targetEntityType == null) {
      throw new IllegalArgumentException("Cross Graph Link Entity Type not found: " + targetEntityTypeName);
    }

    //add graph relationship on LINK side
    targetEntityType.addCrossGraphPairByTargetInternal(getEntityName(), publicIDFieldName, linkFieldName);
    return this;
  }

  public IArchivedEntitySet removeCrossGraphRelationship(String publicIDFieldName, String linkFieldName) {
    markDirty();
    // Unlike the add method, no check is made that the public-ID property still exists.
    ArgCheck.nonNull(publicIDFieldName, "publicIDFieldName");
    ArgCheck.nonNull(linkFieldName, "linkFieldName");
    if (!exists()) {
      throw new UpgradeException("Cannot remove cross graph relationship between publicID field " + publicIDFieldName + " and link filed " + linkFieldName + " on entity that does not exist: " + getEntityName());
    }

    //remove graph relationship on OWNER side
    getType().removeCrossGraphPairByOwnerInternal(publicIDFieldName, linkFieldName);

    //get LINK side entity type
    String targetEntityTypeName = getType().getPropertyReferenceType(linkFieldName).substring("entity.".length());
    ArchivedDocumentEntityType targetEntityType = _documentData.getDocumentSchema().getEntityType(targetEntityTypeName);
    if (targetEntityType == null) {
      throw new IllegalArgumentException("Cross Graph Link Entity Type not found: " + targetEntityTypeName);
    }

    //remove graph relationship on LINK side
    targetEntityType.removeCrossGraphPairByTargetInternal(getEntityName(), publicIDFieldName, linkFieldName);
    return this;
  }

  public Iterator<IArchivedEntity> iterator() {
    final List<ArchivedEntityImpl> list = getAllEntityRows();
    final Iterator<ArchivedEntityImpl> iterator = list.iterator();
    // Wraps the row iterator only to present the rows as IArchivedEntity; remove() deletes from
    // the list that findAllEntityRows returned.
    return new Iterator<IArchivedEntity>() {
      public boolean hasNext() {
        return iterator.hasNext();
      }

      public IArchivedEntity next() {
        return iterator.next();
      }

      public void remove() {
        iterator.remove();
      }
    };
  }

  private ArrayList<ArchivedEntityImpl> getAllEntityRows() {
    // Looked up by the current name on every call, so results follow rename().
    return _documentData.findAllEntityRows(_entityName);
  }

  private void markDirty() {
    ArchivedDocumentUpgradeContext context = ArchivedDocumentUpgradeContext.getActiveContext();
    // A missing context is tolerated only when running tests; with assertions disabled it is
    // silently ignored.
    if (context == null) {
      // It will get here only in tests.
      assert InitTab.isRunningTests(): "Context must exist outside of tests";
    } else {
      context.markDirty();
    }
  }
}
