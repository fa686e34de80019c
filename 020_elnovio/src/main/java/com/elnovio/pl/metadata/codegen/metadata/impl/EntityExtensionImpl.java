/*
 * Holds the delegates, fields, interfaces and events that an extension adds to an entity, and
 * resolves them against the analyzer. Builders fill the inherited name lists, and merge can fold
 * in another extension. Link must then run to look up the extended entity and delegates, link each
 * linkable field and freeze the lists into immutable copies. Until link runs, getEntity and the
 * getters that return those copies give null. getFieldType works from the raw lists, so it does
 * not need link.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.metadata.codegen.metadata.Entity;
import com.elnovio.pl.metadata.codegen.metadata.EntityExtension;
import com.elnovio.pl.metadata.codegen.metadata.ExtensionType;
import com.elnovio.pl.metadata.codegen.metadata.Field;
import com.elnovio.pl.metadata.codegen.metadata.NoSuchMetadataObjectException;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

class EntityExtensionImpl extends EntityImplBase implements EntityExtension, Linkable {
  private String _packagePrefix;
  private String _internalPackagePrefix;
  private ExtensionType _extensionType;
  private EntityImpl _entity;
  private ImmutableList<Entity> _immutableDelegates;
  private ImmutableList<Field> _immutableFields;
  private ImmutableList<String> _immutableInterfaces;
  private ImmutableList<String> _immutableEvents;

  EntityExtensionImpl() {
  }

  @Override
  public Entity getEntity() {
    return _entity;
  }

  @Override
  public String getPackagePrefix() {
    return _packagePrefix;
  }

  @Override
  public String getInternalPackagePrefix() {
    return _internalPackagePrefix;
  }

  /**
   * Walks delegates depth first, starting from those declared here. The insertion-ordered set
   * keeps first-seen order and stops revisits, so a delegate reached through two branches appears
   * once and a cycle ends.
   */
  @Override
  public Collection<Entity> getAllDelegatesInHierarchy() {
    LinkedHashSet<Entity> result = new LinkedHashSet<Entity>();
    for (Entity delegate : getDeclaredImplementedDelegates()) {
      collectAllDelegatesInHierarchy(delegate, result);
    }
    return result;
  }

  private void collectAllDelegatesInHierarchy(Entity delegate, Set<Entity> visited) {
    if (visited.add(delegate)) {
      for (Entity extendedDelegate : delegate.getDeclaredImplementedDelegates()) {
        collectAllDelegatesInHierarchy(extendedDelegate, visited);
      }
    }
  }

  @Override
  public ExtensionType getExtensionType() {
    return _extensionType;
  }

  @Override
  public Collection<Entity> getDeclaredImplementedDelegates() {
    return _immutableDelegates;
  }

  @Override
  public Collection<String> getDeclaredImplementedInterfaces() {
    return _immutableInterfaces;
  }

  @Override
  public Collection<Field> getDeclaredFields() {
    return _immutableFields;
  }

  /**
   * The extension's own interfaces come first, then each delegate's in hierarchy order; a
   * duplicate keeps its first position.
   */
  @Override
  public Collection<String> getAllInterfacesInHierarchy() {
    LinkedHashSet<String> result = new LinkedHashSet<String>();
    result.addAll(getDeclaredImplementedInterfaces());
    for (Entity delegate : getAllDelegatesInHierarchy()) {
      result.addAll(delegate.getDeclaredImplementedInterfaces());
    }
    return result;
  }

  @Override
  public Collection<String> getEvents() {
    return _immutableEvents;
  }

  public void setExtensionType(ExtensionType extensionType) {
    _extensionType = extensionType;
  }

  public void setPackagePrefix(String packagePrefix) {
    _packagePrefix = packagePrefix;
  }

  public void setInternalPackagePrefix(String internalPackagePrefix) {
    _internalPackagePrefix = internalPackagePrefix;
  }

  /**
   * Own fields are searched in declaration order, matching names without regard to case, and an
   * array field can also answer for a name through its array association. Only when no own field
   * matches are delegates asked, in declaration order. The first non-null type wins, and null
   * means nothing matched.
   */
  FieldType getFieldType(MetadataAnalyzerImpl metadataAnalyzer, String name) {
    for (FieldImplBase field : _fields) {
      if (name.equalsIgnoreCase(field.getName())) {
        return field;
      } else if (field instanceof ArrayImpl) {
        FieldType arrayAssociationFieldType = ((ArrayImpl) field).getArrayAssociationFieldType(metadataAnalyzer, name);
        if (arrayAssociationFieldType != null) {
          return arrayAssociationFieldType;
        }
      }
    }

    for (String delegateName : _delegateNames) {
      FieldType field = getDelegate(metadataAnalyzer, delegateName).getFieldType(metadataAnalyzer, name);
      if (field != null) {
        return field;
      }
    }
    return null;
  }

  @Override
  public void link(MetadataAnalyzerImpl metadataAnalyzer) {
    try {
      // The extension's name is the name of the entity it extends, so a missing entity fails the
      // link.
      _entity = metadataAnalyzer.getEntity(getName());
    } catch (NoSuchMetadataObjectException e) {
      throw new MetadataLinkageException(String.format("Could not find entity for extension"), e);
    }
    ImmutableList.Builder<Entity> delegatesListBuilder = ImmutableList.builder();
    for (String delegateName : _delegateNames) {
      delegatesListBuilder.add(getDelegate(metadataAnalyzer, delegateName));
    }
    _immutableDelegates = delegatesListBuilder.build();

    ImmutableList.Builder<Field> fieldsBuilder = ImmutableList.builder();
    for (Field field : _fields) {
      // A field's linkage failure is rewrapped with this extension's name; fields that are not
      // linkable are added unchanged.
      if (field instanceof Linkable) {
        try {
          ((Linkable) field).link(metadataAnalyzer);
        } catch (MetadataLinkageException e) {
          throw new MetadataLinkageException(String.format("Could not link field for entity extension %s", getName()), e);
        }
      }
      fieldsBuilder.add(field);
    }
    _immutableFields = fieldsBuilder.build();
    // These copies do not reflect later additions or merges.
    _immutableInterfaces = ImmutableList.copyOf(_interfaces);
    _immutableEvents = ImmutableList.copyOf(_events);
  }

  @Override
  public String toString() {
    return getName();
  }

  private EntityImpl getDelegate(MetadataAnalyzerImpl metadataAnalyzer, String delegateName) {
    try {
      return metadataAnalyzer.getEntity(delegateName);
    } catch (NoSuchMetadataObjectException e) {
      throw new MetadataLinkageException(String.format("Could not find delegate for entity extension %s", getName()), e);
    }
  }

  /**
   * Appends the other extension's lists to this one. Call it before link, because the immutable
   * copies are built only there.
   */
  public void merge(EntityExtensionImpl other) {
    merge((EntityImplBase) other);
  }
}
