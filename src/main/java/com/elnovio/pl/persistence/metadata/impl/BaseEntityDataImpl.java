/*
 * Base for entity metadata: names, descriptions, flags, declared fields split into regular and
 * internal-only lists, implemented interfaces, and a supertype held by name. The supertype is
 * resolved through the metadata service on each call. Field lists are rebuilt per call: every
 * inherited field is copied and given this entity as its defining type, and the declared fields
 * are then appended as the same objects. Hierarchy queries such as the supertype chain,
 * assignability, persistence, exportability and the root entity all walk that chain, which is
 * cached on first use.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.FieldDeclarationType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseEntityDataImpl extends WritableMetadataObject implements EntityData, WritableFullDescriptionable {

  public static final String SUBTYPE_FIELD_NAME = "Subtype";

  /**
   * Mutable fields
   */
  private final List<ImplementsInterfaceDataImpl> _implementedInterfaces = new ArrayList<>();
  private final List<FieldData> _declaredFields = new ArrayList<>();
  private final List<FieldData> _declaredInternalOnlyFields = new ArrayList<>();
  @NotNull
  protected final WritableMetadataService _metadataService;
  private String _displayName;
  private String _fullDescription;
  protected String _name;
  protected String _description;
  /**
   * Package-private, so other classes in this package can set it directly; a value equal to this
   * entity's own name means no supertype.
   */
  String _supertypeName;
  private int _priority;
  private boolean _final;
  private boolean _abstract;
  private boolean _platform;

  /**
   * Filled on the first getAllSupertypesInHierarchy call and never cleared, so later supertype
   * changes are not reflected in it.
   */
  @Nullable
  private List<EntityData> _allSupertypesInHierarchy = null;

  @Nullable
  private EntityData _supertype;

  BaseEntityDataImpl(@NotNull WritableMetadataService metadataService) {
    _metadataService = metadataService;
  }

  public void setName(@NotNull String name) {
    _name = name;
  }

  @Override
  public String getName() {
    return _name;
  }

  public void setDisplayName(@Nullable String displayName) {
    _displayName = displayName;
  }

  @Override
  public String getDisplayName() {
    return _displayName;
  }

  public void setPriority(int priority) {
    _priority = priority;
  }

  public int getPriority() {
    return _priority;
  }

  @Override
  public abstract boolean isExtendable();

  @Override
  public EntityData getSupertype() {
    // A supertype name equal to this entity's own name, compared case-sensitively, counts as no
    // supertype, which stops the chain walks from looping on self.
    if (_supertypeName != null && !_supertypeName.equals(getName())) {
      return _metadataService.getEntity(_supertypeName);
    }
    return null;
  }

  public void addField(FieldData field) {
    // Internal-only fields go to a separate list; both declaring and defining type are set to this
    // entity, and the casts require FieldDataImpl instances.
    if (field.getFieldDeclarationType().equals(FieldDeclarationType.InternalOnly)) {
      _declaredInternalOnlyFields.add(field);
    } else {
      _declaredFields.add(field);
    }
    ((FieldDataImpl) field).setDeclaringType(this);
    ((FieldDataImpl) field).setDefiningType(this);
  }

  @Override
  @NotNull
  public List<FieldData> getAllFields() {
    // The order is inherited regular, declared regular, inherited internal-only, then declared
    // internal-only fields.
    List<FieldData> allFields = new ArrayList<>();
    allFields.addAll(this.getFields());
    allFields.addAll(this.getInternalOnlyFields());
    return allFields;
  }

  @Override
  @NotNull
  public List<FieldData> getFields() {
    List<FieldData> fields = new ArrayList<>();
    // make copies of all supertype fields, and override the getDefiningType to this
    if (getSupertype() != null) {
      // The supertype's list already holds copies of its own inherited fields, so the whole chain
      // is covered. Example: A declares x, and B extends A and declares y; B.getFields() gives a
      // copy of x with defining type B, followed by the original y.
      for (FieldData fieldData : getSupertype().getFields()) {
        FieldDataImpl clone = ((FieldDataImpl) fieldData).makeCopy();
        clone.setDefiningType(this);
        fields.add(clone);
      }
    }
    fields.addAll(getDeclaredFields());
    return fields;
  }

  @Override
  @NotNull
  public List<FieldData> getDeclaredFields() {
    // Returns the backing list itself, so fields added to it directly skip addField's setting of
    // declaring and defining type.
    return _declaredFields;
  }

  @Override
  @NotNull
  public List<FieldData> getInternalOnlyFields() {
    List<FieldData> internalOnlyFields = new ArrayList<>();
    // make copies of all supertype fields, and override the getDefiningType to this
    if (getSupertype() != null) {
      for (FieldData fieldData : getSupertype().getInternalOnlyFields()) {
        FieldDataImpl clone = ((FieldDataImpl) fieldData).makeCopy();
        clone.setDefiningType(this);
        internalOnlyFields.add(clone);
      }
    }
    internalOnlyFields.addAll(_declaredInternalOnlyFields);
    return internalOnlyFields;
  }

  @NotNull
  public List<FieldData> getDeclaredInternalOnlyFields() {
    return _declaredInternalOnlyFields;
  }

  @Override
  @Nullable
  public FieldData getField(@Nullable String name) {
    for (FieldData field : this.getFields()) {
      String fieldName = field.getName();
      if (fieldName != null && fieldName.equalsIgnoreCase(name)) {
        return field;
      }
    }
    for (FieldData field : this.getInternalOnlyFields()) {
      String fieldName = field.getName();
      if (fieldName != null && fieldName.equalsIgnoreCase(name)) {
        return field;
      }
    }
    return null;
  }

  @Override
  @NotNull
  public Collection<EntityData> getImmediateSubtypes() {
    return _metadataService.getDirectSubtypes(this);
  }

  @Override
  @NotNull
  public final List<EntityData> getAllSupertypesInHierarchy() {
    // Built once: this entity first, then each supertype up to the root. Example: C extends B
    // extends A gives [C, B, A].
    if (_allSupertypesInHierarchy == null) {
      _allSupertypesInHierarchy = new ArrayList<>();
      _allSupertypesInHierarchy.add(this);

      EntityData currentSupertype = getSupertype();
      while (currentSupertype != null) {
        _allSupertypesInHierarchy.add(currentSupertype);
        currentSupertype = currentSupertype.getSupertype();
      }
    }
    return _allSupertypesInHierarchy;
  }

  @Override
  public boolean assignableFrom(@NotNull EntityData otherType) {
    // True when otherType is this entity or descends from it; A.assignableFrom(C) checks whether
    // [C, B, A] contains A.
    return otherType.getAllSupertypesInHierarchy().contains(this);
  }

  @Override
  public boolean isFinal() {
    return _final;
  }

  public void setAbstract(boolean anAbstract) {
    _abstract = anAbstract;
  }

  @Override
  public boolean isAbstract() {
    return _abstract;
  }

  public String getSupertypeName() {
    return _supertypeName;
  }

  public void setFinal(boolean finalFlag) {
    _final = finalFlag;
  }

  @Override
  public boolean isPersistent() {
    // Without a supertype other than itself, the entity is not persistent
    if (getSupertype() == null) {
      return false;
    }
    // Each level defers to its supertype, so the result comes from the nearest supertype that
    // overrides this method.
    return getSupertype().isPersistent();
  }

  @Override
  public String getFullDescription() {
    return _fullDescription;
  }

  @Override
  public void setFullDescription(@NotNull String fullDescription) {
    _fullDescription = fullDescription;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    _description = description;
  }

  public boolean platform() {
    return _platform;
  }

  public void setPlatform(boolean platform) {
    _platform = platform;
  }

  public boolean isExportable() {
    // Same deferral as isPersistent, ending false at the root; the cast expects the supertype to
    // be a BaseEntityDataImpl.
    boolean isExportable = false;
    if (getSupertype() != null) {
      isExportable = ((BaseEntityDataImpl) getSupertype()).isExportable();
    }
    return isExportable;
  }

  public void addImplementedInterface(@NotNull ImplementsInterfaceDataImpl implementsInterfaceData) {
    _implementedInterfaces.add(implementsInterfaceData);
  }

  @NotNull
  public List<ImplementsInterfaceDataImpl> getImplementedInterfaces() {
    return _implementedInterfaces;
  }

  public abstract EntityTypeEnum getEntityType();

  @Override
  @NotNull
  public String toString() {
    // Appends the quoted name when set, for example the base text followed by "Account" in quotes.
    return super.toString() + (_name == null ? "" : " \"" + _name + "\"");
  }

  @NotNull
  public BaseEntityDataImpl getRootEntity() {
    // Recurses up the supertype chain and returns this entity when it has no supertype.
    EntityData supertype = getSupertype();
    return supertype == null ? this : ((BaseEntityDataImpl) supertype).getRootEntity();
  }

}
