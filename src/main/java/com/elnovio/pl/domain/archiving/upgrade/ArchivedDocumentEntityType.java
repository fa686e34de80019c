/*
 * Models one entity type of an archived document schema: the properties it declares itself, a link
 * to its supertype, a list of its subtypes, and the cross-graph links it owns or receives.
 * Property lookups, default value changes, removals and renames walk up the supertype chain, so a
 * subtype sees every property its ancestors declare. A typekey default value stays unresolved
 * until it is first read inside an active upgrade context. At that point it is found or created in
 * that context's typekey set and cached. The static copy method rebuilds a type inside a schema
 * copy, with its supertype and subtypes pointing at the copy's own instances.
 */
package com.elnovio.pl.domain.archiving.upgrade;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.pl.system.server.InitTab;

import gw.api.archiving.upgrade.ArchivedPropertyType;
import gw.api.archiving.upgrade.IArchivedTypekeySet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ArchivedDocumentEntityType {
  
  /**
   * Describes one declared property. Nullability and the default value can change after
   * construction; the kind and the reference type stay fixed.
   */
  static final class PropertyInfo {
    private final ArchivedPropertyType _propertyType;
    private boolean _isNullable;
    // When dealing with a typekey property, the default value is stored until an upgrade context is available
    // to resolve it.
    // The default value can be one of the following:
    // 1. A String typekey id
    // 2. An ArchivedTypekeyImpl
    // 3. A Pair<String, String> where first is the typelist name and second is the code
    private Object _defaultValue;
    // The gw:itype of a REFERENCE or TYPEKEY property, for example "entity.Contact"; null otherwise.
    private final String _referenceType;

    private PropertyInfo(ArchivedPropertyType propertyType, boolean isNullable, Object defaultValue, String referenceType) {
      _propertyType = propertyType;
      setNullable(isNullable);
      setDefaultValue(defaultValue);
      _referenceType = referenceType;
    }

    /**
     * Copies the field values, so the copy can change nullability or its default without touching
     * the original. It shares the default value object itself, so a default that is already a
     * resolved typekey stays resolved in the copy.
     */
    private PropertyInfo(PropertyInfo original) {
      this(original._propertyType, original._isNullable, original._defaultValue, original._referenceType);
    }

    private void setNullable(boolean nullable) {
      _isNullable = nullable;
    }

    private void setDefaultValue(Object defaultValue) {
      _defaultValue = defaultValue;
    }

    public ArchivedPropertyType getPropertyType() {
      return _propertyType;
    }

    public boolean isNullable() {
      return _isNullable;
    }

    public String getReferenceType() {
      return _referenceType;
    }

    /**
     * Resolves a typekey default lazily. While the stored value is a pair of typelist name and
     * code and an upgrade context is active, the pair is replaced by the typekey found in that
     * context's set for the typelist, or by a newly created one when the code is absent. The
     * result is kept in the field, so later calls skip the lookup. Other property kinds and null
     * defaults come back as stored.
     */
    public Object getDefaultValue() {
      if ((_defaultValue != null) && (_propertyType == gw.api.archiving.upgrade.ArchivedPropertyType.TYPEKEY)) {
        // See if we need to actually create or find the typekey
        if (_defaultValue instanceof Pair) {
          ArchivedDocumentUpgradeContext upgradeContext = ArchivedDocumentUpgradeContext.getActiveContext();
          // Without an active context the pair is returned unchanged and stays unresolved. When
          // assertions are on, the assertion restricts this to test runs.
          if (upgradeContext == null) {
            // Test without upgrade context
            assert InitTab.isRunningTests() : "Should be getting a default value outside of an upgrade only during tests";
            return _defaultValue;
          }
          
          @SuppressWarnings("unchecked")
          Pair<String, String> pair = (Pair<String, String>) _defaultValue;
          IArchivedTypekeySet archivedTypekeySet = upgradeContext.getArchivedTypekeySet(pair.getFirst());
          // For a pair of typelist T and code c, the set for T is asked for c first; creating c is
          // only the fallback below.
          _defaultValue = archivedTypekeySet.findTypekey(pair.getSecond());
          
          // If it doesn't exist yet, create it
          if (_defaultValue == null) {
            _defaultValue = archivedTypekeySet.createTypekey(pair.getSecond());
          }
        }
        
        return _defaultValue;
      } else {
        return _defaultValue;
      }
    }
  }

  /**
   * Not final because the schema's rename changes it in place, so references to this instance held
   * by other types stay valid.
   */
  public String _entityName;
  /**
   * Filled by setSupertype on each child, or directly by copy; callers get a read-only view
   * through getSubtypes.
   */
  public final List<ArchivedDocumentEntityType> _subtypes;
  /**
   * Only the properties declared on this type; inherited ones are reached through the supertype.
   */
  public final Map<String, PropertyInfo> _properties;
  /**
   * null for a root type, including one whose schema base is the root entity name.
   */
  public ArchivedDocumentEntityType _supertype;
  // null when the schema does not say whether the type is in the domain graph
  public Boolean _isInDomain;
  // Cross-graph links this type owns: public ID field name to (link field name, target entity name).
  private final Map<String, gw.util.Pair<String, String>> _crossGraphPairsByOwner;
  // Cross-graph links to this type: (owner entity name, (public ID field name, link field name)).
  private final List<gw.util.Pair<String, gw.util.Pair<String, String>>> _crossGraphPairsByTarget;
  
  
  /**
   * Turns a stored default into its string form. A resolved typekey gives its id, and a String or
   * null passes through the cast. Any other object, such as a still-unresolved pair, makes the
   * cast throw ClassCastException.
   */
  static String convertToIdIfTypekey(Object defaultValue) {
    if (defaultValue instanceof ArchivedTypekeyImpl) {
      return ((ArchivedTypekeyImpl) defaultValue).getId();
    } else {
      return (String) defaultValue;
    }
  }

  /**
   * Starts with no properties, supertype or subtypes. The schema's getOrCreateEntityType adds the
   * public-id and display-name properties right after construction.
   */
  ArchivedDocumentEntityType(String entityName, Boolean isInDomain) {
    _entityName = entityName;
    _subtypes = new ArrayList<ArchivedDocumentEntityType>();
    _properties = new HashMap<String, PropertyInfo>();
    _isInDomain = isInDomain;
    _crossGraphPairsByOwner = new HashMap<String, gw.util.Pair<String, String>>();
    _crossGraphPairsByTarget = new ArrayList<gw.util.Pair<String, gw.util.Pair<String, String>>>();
  }

  void setEntityName(String entityName) {
    _entityName = entityName;
  }

  Boolean isInDomain() {
    return _isInDomain;
  }
  
  void setInDomain(Boolean isInDomain) {
    _isInDomain = isInDomain;
  }

  /**
   * Links both directions: this type's supertype field and the supertype's subtype list. With
   * assertions on, only one call per type is allowed. A null argument, as given for root types,
   * leaves no link.
   */
  public void setSupertype(ArchivedDocumentEntityType supertype) {
    assert _supertype == null : "Supertype already set to " + _supertype + ". Cannot be set to " + supertype;
    _supertype = supertype;
    
    if (_supertype != null) {
      _supertype._subtypes.add(this);
    }
  }

  void addPropertyInternal(String propertyName, ArchivedPropertyType propertyType, boolean isNullable, Object defaultValue) {
    addPropertyInternal(propertyName, propertyType, isNullable, defaultValue, null);
  }

  /**
   * The duplicate check uses hasProperty, so once the supertype link is set it also rejects names
   * that any supertype declares.
   */
  void addPropertyInternal(String propertyName, ArchivedPropertyType propertyType, boolean isNullable, Object defaultValue, String referenceType) {
    if (hasProperty(propertyName)) {
      throw new IllegalArgumentException("Duplicate property found: " + propertyName);
    }
    
    _properties.put(propertyName, new PropertyInfo(propertyType, isNullable, defaultValue, referenceType));
  }

  void removePropertyInternal(String propertyName) {
    if (!hasProperty(propertyName)) {
      throw new IllegalArgumentException("Property not found: " + propertyName);
    }
    
    removePropertyInternalNoCheck(propertyName);
  }
  
  /**
   * Removes the name from this type and from every supertype up the chain, while subtypes keep
   * their own declarations. A level without the name is ignored.
   */
  private void removePropertyInternalNoCheck(String propertyName) {
    _properties.remove(propertyName);
    
    // Delete from the supertype too (if there is one)
    if (_supertype != null) {
      _supertype.removePropertyInternalNoCheck(propertyName);
    }
  }

  void renamePropertyInternal(String oldPropertyName, String newPropertyName) {
    if (!hasProperty(oldPropertyName)) {
      throw new IllegalArgumentException("Property not found: " + oldPropertyName);
    }

    renamePropertyInternalNoCheck(oldPropertyName, newPropertyName);
  }
  
  /**
   * Moves the same PropertyInfo to the new name wherever the old name exists in this type or its
   * supertypes; levels without the old name are skipped.
   */
  private void renamePropertyInternalNoCheck(String oldPropertyName, String newPropertyName) {
    PropertyInfo oldPropertyInfo = _properties.remove(oldPropertyName);
    if (oldPropertyInfo != null) {
      _properties.put(newPropertyName, oldPropertyInfo);
    }
    
    // Rename in the supertype too (if there is one)
    if (_supertype != null) {
      _supertype.renamePropertyInternalNoCheck(oldPropertyName, newPropertyName);
    }
  }

  void changePropertyNullability(String propertyName, boolean isNullable) {
    if (!hasProperty(propertyName)) {
      throw new IllegalArgumentException("Property not found: " + propertyName);
    }
    
    // getPropertyInfo returns the nearest declaration, so changing an inherited property changes
    // it for the declaring type and for all of that type's subtypes.
    getPropertyInfo(propertyName).setNullable(isNullable);
  }

  /**
   * Walks up to the type that declares the property. The hasProperty check guarantees that a
   * supertype exists whenever the name is not declared here.
   */
  void changePropertyDefaultValue(String propertyName, Object defaultValue) {
    if (!hasProperty(propertyName)) {
      throw new IllegalArgumentException("Property not found: " + propertyName);
    }
    
    // Set the default value on this entity if it is declared here
    if (_properties.containsKey(propertyName)) {
      _properties.get(propertyName).setDefaultValue(defaultValue);
    } else {
      // Set the default value on the supertype
      _supertype.changePropertyDefaultValue(propertyName, defaultValue);
    }
  }

  public String getEntityName() {
    return _entityName;
  }

  public ArchivedDocumentEntityType getSupertype() {
    return _supertype;
  }

  public List<ArchivedDocumentEntityType> getSubtypes() {
    return Collections.unmodifiableList(_subtypes);
  }
  
  /**
   * The live map of this type's own declarations, without inherited ones.
   */
  Map<String, PropertyInfo> getProperties() {
    return _properties;
  }
  
  Map<String, PropertyInfo> getAllProperties() {
    HashMap<String, PropertyInfo> map = new HashMap<String, PropertyInfo>();
    addProperties(map);
    return map;
  }
  
  /**
   * Copies this type's declarations into the map, then recurses into the supertype, so the result
   * covers the whole chain up to the root.
   */
  void addProperties(HashMap<String, PropertyInfo> map) {
    map.putAll(_properties);
    // add in the supertype
    if (_supertype != null) {
      _supertype.addProperties(map);
    }
  }
  
  /**
   * Like the other property getters below, this resolves through the supertype chain and throws
   * IllegalArgumentException when no level declares the name.
   */
  public ArchivedPropertyType getPropertyType(String propertyName) {
    PropertyInfo propertyInfo = getPropertyInfo(propertyName);
    if (propertyInfo == null) {
      throw new IllegalArgumentException("Property not found: " + propertyName);
    }
    
    return propertyInfo._propertyType;
  }

  public boolean isPropertyNullable(String propertyName) {
    PropertyInfo propertyInfo = getPropertyInfo(propertyName);
    if (propertyInfo == null) {
      throw new IllegalArgumentException("Property not found: " + propertyName);
    }
    
    return propertyInfo.isNullable();
  }

  public String getPropertyReferenceType(String propertyName) {
    PropertyInfo propertyInfo = getPropertyInfo(propertyName);
    if (propertyInfo == null) {
      throw new IllegalArgumentException("Property not found: " + propertyName);
    }
    
    return propertyInfo.getReferenceType();
  }

  Map<String, gw.util.Pair<String, String>> getCrossGraphPairsByOwner() {
    return _crossGraphPairsByOwner;
  }

  List<gw.util.Pair<String, gw.util.Pair<String, String>>> getCrossGraphPairsByTarget() {
    return _crossGraphPairsByTarget;
  }

  /**
   * Records that the link field of this type points into another graph, which is found again
   * through the public ID field. The target entity name comes from the link's reference type.
   */
  void addCrossGraphPairByOwnerInternal(String publicIDFieldName, String linkFieldName) {
    // Strips the entity prefix by length: a link typed "entity.Contact" gives the target name
    // "Contact". Storing under the public ID field replaces any link recorded earlier for that
    // field.
    String targetEntityName = getPropertyReferenceType(linkFieldName).substring("entity.".length());
    _crossGraphPairsByOwner.put(publicIDFieldName, gw.util.Pair.make(linkFieldName, targetEntityName));
  }

  void removeCrossGraphPairByOwnerInternal(String publicIDFieldName, String linkFieldName) {
    gw.util.Pair<String, String> pair = _crossGraphPairsByOwner.get(publicIDFieldName);
    // Removes the entry only when the recorded link field matches, so a different link stored
    // under the same public ID field is left in place.
    if (pair != null && pair.getFirst().equals(linkFieldName)) {
      _crossGraphPairsByOwner.remove(publicIDFieldName);
    }
  }

  void addCrossGraphPairByTargetInternal(String ownerEntityName, String publicIDFieldName, String linkFieldName) {
    gw.util.Pair<String, gw.util.Pair<String, String>> pair = gw.util.Pair.make(ownerEntityName, gw.util.Pair.make(publicIDFieldName, linkFieldName));
    // A pair the list already contains, judged by the pair's equals, is not added again.
    if (!_crossGraphPairsByTarget.contains(pair)) {
      _crossGraphPairsByTarget.add(pair);
    }
  }

  void removeCrossGraphPairByTargetInternal(String ownerEntityName, String publicIDFieldName, String linkFieldName) {
    _crossGraphPairsByTarget.remove(gw.util.Pair.make(ownerEntityName, gw.util.Pair.make(publicIDFieldName, linkFieldName)));
  }

  public Object getPropertyDefaultValue(String propertyName) {
    PropertyInfo propertyInfo = getPropertyInfo(propertyName);
    if (propertyInfo == null) {
      throw new IllegalArgumentException("Property not found: " + propertyName);
    }
    
    return propertyInfo.getDefaultValue();
  }

  /**
   * Looks in this type's own map first, then recursively in each supertype, so the nearest
   * declaration wins. Returns null when no level declares the name.
   */
  private PropertyInfo getPropertyInfo(String propertyName) {
    PropertyInfo propertyInfo = _properties.get(propertyName);
    if (propertyInfo != null) {
      return propertyInfo;
    }
    
    // Check the supertype too
    if (_supertype != null) {
      return _supertype.getPropertyInfo(propertyName);
    }
    
    return null;
  }

  public boolean hasProperty(String propertyName) {
    return _properties.containsKey(propertyName) || (_supertype != null && _supertype.hasProperty(propertyName));
  }

  /**
   * Collects the names of this type and of every type below it, at any depth.
   */
  Set<String> getSetOfSubtypeNamesIncludingSelf() {
    Set<String> entityNames = new HashSet<String>();
    addSubtypeTreeToSet(this, entityNames);
    return entityNames;
  }

  private static void addSubtypeTreeToSet(ArchivedDocumentEntityType entityType, Set<String> entityNames) {
    entityNames.add(entityType.getEntityName());
    for (ArchivedDocumentEntityType subtype : entityType.getSubtypes()) {
      entityNames.add(subtype.getEntityName());
      addSubtypeTreeToSet(subtype, entityNames);
    }
  }

  /**
   * Fetches or creates each related type by name in the target schema, so all references point at
   * that schema's instances. The supertype field is set directly, not through setSupertype. That
   * call would add this copy to the supertype copy's subtype list a second time, on top of the
   * subtypes copied for the supertype itself.
   */
  static ArchivedDocumentEntityType copy(ArchivedDocumentSchema schemaCopy, final ArchivedDocumentEntityType original) {
    // Create a partial copy which can be "filled in" later
    ArchivedDocumentEntityType copy = schemaCopy.getOrCreateEntityType(original.getEntityName(), original.isInDomain());
    
    if (original._supertype != null) {
      copy._supertype = schemaCopy.getOrCreateEntityType(original._supertype.getEntityName(), original._supertype.isInDomain());
    }
    
    for (ArchivedDocumentEntityType originalSubtype : original._subtypes) {
      copy._subtypes.add(schemaCopy.getOrCreateEntityType(originalSubtype.getEntityName(), originalSubtype.isInDomain()));
    }
    
    for (Map.Entry<String, PropertyInfo> entry : original._properties.entrySet()) {
      // Each PropertyInfo is duplicated so that changes on the copy leave the original alone.
      // These puts replace any same-named entries, such as public-id, that were added when the
      // type was created.
      copy._properties.put(entry.getKey(), new PropertyInfo(entry.getValue()));
    }

    // The pair objects are shared with the original; only the containing map and list are new.
    copy._crossGraphPairsByOwner.putAll(original._crossGraphPairsByOwner);
    copy._crossGraphPairsByTarget.addAll(original._crossGraphPairsByTarget);
    
    return copy;
  }
}
