/*
 * Gathers what an extension adds to the entity named by getExtendedEntityName: fields, field
 * overrides, constraints, consistency checks, indexes to add or remove, interfaces, events and
 * internal-only fields. Each add method appends to its collection, and each getter returns that
 * collection itself, so callers see and can change the live contents. Delegate declarations are
 * not stored here but forwarded to a DelegateImplementorImpl owned by this object. toString
 * reports the declaration location path.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.DelegateImplementor;
import com.elnovio.pl.persistence.metadata.FieldData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class ExtensionDataImpl extends ExtensionMetadataObject implements DelegateImplementor, WritableIndexable,
  WritableFullDescriptionable
{
  /**
   * Final and created with the object, so the delegate methods never meet a null implementor.
   */
  private final DelegateImplementorImpl _delegateImplementor = new DelegateImplementorImpl();
  private String _extendedEntityName;
  /**
   * Fields and overrides are HashSets: adding an element equal to one already present has no
   * effect, and iteration is not guaranteed to follow insertion order.
   */
  private Set<FieldData> _fields = new HashSet<FieldData>();
  private Set<FieldOverride> _overrides = new HashSet<FieldOverride>();
  /**
   * The list-backed collections keep insertion order and accept duplicates.
   */
  private List<CheckConstraintDataImpl> _checkConstraints = new ArrayList<CheckConstraintDataImpl>();
  private List<CustomConsistencyCheckDataImpl> _customConsistencyChecks = new ArrayList<CustomConsistencyCheckDataImpl>();
  private List<DBCheckBuilderDataImpl> _dbCheckBuilders = new ArrayList<DBCheckBuilderDataImpl>();
  /**
   * _events and _internalOnlyFields are single objects, null until their setters run; setting one
   * again replaces it and does not merge.
   */
  private EventsDataImpl _events;
  private List<ImplementsInterfaceDataImpl> _implementedInterfaces = new ArrayList<ImplementsInterfaceDataImpl>();
  private List<IndexDataImpl> _indexes = new ArrayList<IndexDataImpl>();
  private List<RemoveIndexDataImpl> _removeIndexes = new ArrayList<RemoveIndexDataImpl>();
  private List<JoinTableConsistencyCheckDataImpl> _joinTableConsistencyChecks = new ArrayList<JoinTableConsistencyCheckDataImpl>();
  private InternalOnlyFieldsDataImpl _internalOnlyFields;
  private String _fullDescription;

  /**
   * Protected, so only subclasses such as ExternalExtensionDataImpl create instances.
   */
  protected ExtensionDataImpl()
  {
  }

  public String getExtendedEntityName()
  {
    return _extendedEntityName;
  }

  public void setExtendedEntityName( String extendedEntityName )
  {
    _extendedEntityName = extendedEntityName;
  }

  public void addField( FieldData fieldData )
  {
    _fields.add( fieldData );
  }

  /**
   * Returns the set itself, so removing from it also removes the field from this extension.
   */
  public Set<FieldData> getFields()
  {
    return _fields;
  }

  public void addOverride( FieldOverride overrideData )
  {
    _overrides.add( overrideData );
  }

  public Set<FieldOverride> getOverrides()
  {
    return _overrides;
  }

  public List<CheckConstraintDataImpl> getCheckConstraints()
  {
    return _checkConstraints;
  }

  public void addCheckConstraint( CheckConstraintDataImpl checkConstraintData )
  {
    _checkConstraints.add( checkConstraintData );
  }


  public List<CustomConsistencyCheckDataImpl> getCustomConsistencyChecks()
  {
    return _customConsistencyChecks;
  }


  public void addCustomConsistencyCheck( CustomConsistencyCheckDataImpl customConsistencyCheckData )
  {
    _customConsistencyChecks.add( customConsistencyCheckData );
  }


  public void addDBCheckBuilder( DBCheckBuilderDataImpl result )
  {
    _dbCheckBuilders.add( result );
  }


  public List<DBCheckBuilderDataImpl> getDBCheckBuilders()
  {
    return _dbCheckBuilders;
  }


  public void setEvents( EventsDataImpl events )
  {
    _events = events;
  }

  public EventsDataImpl getEvents()
  {
    return _events;
  }

  /**
   * Forwarded unchanged; getImplementsDelegateDeclarations reads back from the same implementor.
   */
  public void addImplementsDelegateDeclaration( @NotNull ImplementsEntityDataImpl implementsDelegateDeclaration )
  {
    _delegateImplementor.addImplementsDelegateDeclaration( implementsDelegateDeclaration );
  }


  @NotNull
  public List<ImplementsEntityDataImpl> getImplementsDelegateDeclarations()
  {
    return _delegateImplementor.getImplementsDelegateDeclarations();
  }

  public void addImplementedInterface( ImplementsInterfaceDataImpl implementsInterfaceData )
  {
    _implementedInterfaces.add( implementsInterfaceData );
  }

  public List<ImplementsInterfaceDataImpl> getImplementedInterfaces()
  {
    return _implementedInterfaces;
  }

  public void addIndex( IndexDataImpl indexData )
  {
    _indexes.add( indexData );
  }

  public List<IndexDataImpl> getIndexes()
  {
    return _indexes;
  }

  /**
   * Indexes to remove are kept in their own list, apart from the indexes to add.
   */
  public void addRemoveIndex( RemoveIndexDataImpl removeIndexData )
  {
    _removeIndexes.add( removeIndexData );
  }

  public List<RemoveIndexDataImpl> getRemoveIndexes()
  {
    return _removeIndexes;
  }

  public void addJoinTableConsistencyCheck( JoinTableConsistencyCheckDataImpl joinTableConsistencyCheckData )
  {
    _joinTableConsistencyChecks.add( joinTableConsistencyCheckData );
  }


  public List<JoinTableConsistencyCheckDataImpl> getJoinTableConsistencyChecks()
  {
    return _joinTableConsistencyChecks;
  }


  public void setInternalOnlyFields( InternalOnlyFieldsDataImpl internalOnlyFields )
  {
    _internalOnlyFields = internalOnlyFields;
  }

  public InternalOnlyFieldsDataImpl getInternalOnlyFields()
  {
    return _internalOnlyFields;
  }

  public String getFullDescription()
  {
    return _fullDescription;
  }

  public void setFullDescription( String description )
  {
    _fullDescription = description;
  }

  /**
   * Identifies the extension by where it was declared; if getDeclLocation() returns null, toString
   * throws NullPointerException.
   */
  @Override
  public String toString()
  {
    return getDeclLocation().path();
  }
}
