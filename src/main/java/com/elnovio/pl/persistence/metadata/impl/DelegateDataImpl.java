/*
 * Mutable metadata for a delegate: its name and flags, declared fields, datetime orderings, check
 * builders, implemented interfaces, indexes and index removals. A delegate can implement other
 * delegates. Those declarations are kept in a DelegateImplementorImpl, which resolves them by name
 * through the metadata service into a map rebuilt on every query. getFields joins copies of the
 * implemented delegates' fields with this delegate's own declared fields, and getField searches
 * that joined list by name, ignoring case. addField attaches a field and points the field back at
 * this delegate.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.DelegateImplementor;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.MetadataService;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DelegateDataImpl
    extends WritableMetadataObject
    implements DelegateData, DelegateImplementor, WritableFullDescriptionable, WritableIndexable {

  /**
   * Stores only the declarations; the resolved delegate map is never kept and is built again on
   * each request.
   */
  private final DelegateImplementorImpl _delegateImplementor = new DelegateImplementorImpl();

  /**
   * Used to look up implemented delegates by name while the map is filled.
   */
  @NotNull
  private final MetadataService _metadataService;

  /**
   * Holds only fields added through addField; getDeclaredFields returns this live list.
   */
  private final List<FieldData> _declaredFields = new ArrayList<>();

  private final List<DateTimeOrderingDataImpl> _dateTimeOrderings = new ArrayList<>();

  private final List<DBCheckBuilderDataImpl> _dbCheckBuilders = new ArrayList<>();

  private final List<ImplementsInterfaceDataImpl> _implementedInterfaces = new ArrayList<>();

  private final List<IndexDataImpl> _indexes = new ArrayList<>();
  private final List<RemoveIndexDataImpl> _removeIndexes = new ArrayList<>();
  private String _name;
  private boolean _base;
  private boolean _extendable;
  private boolean _platform;
  private String _subpackage;
  private String _fullDescription;
  private ScriptabilityLevel _scriptability;
  private EntityTypeEnum _requiresType;

  public DelegateDataImpl( @NotNull MetadataService metadataService )
  {
    _metadataService = metadataService;
  }

  public DelegateDataImpl( @NotNull MetadataService metadataService, @NotNull String name )
  {
    _metadataService = metadataService;
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  public void setName( String name )
  {
    _name = name;
  }

  public boolean isBase()
  {
    return _base;
  }

  public void setBase( boolean base )
  {
    _base = base;
  }

  public boolean isExtendable()
  {
    return _extendable;
  }

  public void setExtendable( boolean extendable )
  {
    _extendable = extendable;
  }

  public boolean isPlatform()
  {
    return _platform;
  }

  public void setPlatform( boolean platform )
  {
    _platform = platform;
  }

  public String getSubpackage()
  {
    return _subpackage;
  }

  public void setSubpackage( String subpackage )
  {
    _subpackage = subpackage;
  }

  @Nullable
  public FieldData getField( @Nullable String fieldName )
  {
    // Calls getFields, so each lookup rebuilds the delegate map and copies inherited fields. The
    // first match wins, so an inherited field comes before a declared one with the same name. A
    // null name matches nothing, so the method returns null.
    for( FieldData field : getFields() )
    {
      if( field.getName().equalsIgnoreCase( fieldName ) )
      {
        return field;
      }
    }
    return null;
  }

  /**
   * Returns all the delegate's fields.
   * @return all the delegate's fields
   */
  @NotNull
  public List<FieldData> getFields()
  {
    List<FieldData> fields = new ArrayList<>();

    // Inherited fields follow the map's insertion order, where each delegate's own implemented
    // delegates come before it.
    for( DelegateData implementedDelegate : getImplementedDelegatesMap().values() )
    {
      for( FieldData field : implementedDelegate.getDeclaredFields() )
      {
        // Unlike the entity version, the copy's defining type is not changed here.
        FieldDataImpl copyOfField = ((FieldDataImpl) field).makeCopy();
        fields.add( copyOfField );
      }
    }

    fields.addAll( getDeclaredFields() );
    return fields;
  }

  /**
   * Adds an implements delegate declaration (naming another delegate implemented by this delegate).
   * @param implementsDelegateDeclaration the declaration of the implemented delegate (not null)
   */
  @Override
  public void addImplementsDelegateDeclaration( @NotNull ImplementsEntityDataImpl implementsDelegateDeclaration )
  {
    _delegateImplementor.addImplementsDelegateDeclaration( implementsDelegateDeclaration );
  }

  /**
   * Returns declarations for all implemented delegates.
   * @return declarations for all implemented delegates
   */
  @Override
  @NotNull
  public List<ImplementsEntityDataImpl> getImplementsDelegateDeclarations()
  {
    return _delegateImplementor.getImplementsDelegateDeclarations();
  }

  @NotNull
  private Map<String, DelegateData> getImplementedDelegatesMap()
  {
    return _delegateImplementor.getImplementedDelegatesMap( this::populateImplementedDelegatesMap );
  }

  /**
   * Package-private so DelegateImplementorImpl can recurse into this delegate when another
   * delegate's declarations reach it.
   */
  void populateImplementedDelegatesMap( @NotNull Map<String, DelegateData> implementedDelegatesMap )
  {
    _delegateImplementor.populateImplementedDelegatesMap( implementedDelegatesMap, _metadataService );
  }

  /**
   * Returns all fields declared by this delegate.
   *
   * @return all fields declared by this delegate
   */
  @NotNull
  public List<FieldData> getDeclaredFields()
  {
    return _declaredFields;
  }

  public void addField( @NotNull DelegateContainedField field )
  {
    // The cast requires every DelegateContainedField passed in to also be a FieldData; the
    // back-reference is set after the field is stored.
    _declaredFields.add( (FieldData) field );

    field.setDelegate( this );
  }

  public List<DateTimeOrderingDataImpl> getDateTimeOrderings()
  {
    return _dateTimeOrderings;
  }

  public void addDateTimeOrdering( DateTimeOrderingDataImpl dateTimeOrderingData )
  {
    _dateTimeOrderings.add( dateTimeOrderingData );
  }

  public void addDBCheckBuilder( DBCheckBuilderDataImpl result )
  {
    _dbCheckBuilders.add( result );
  }

  public List<DBCheckBuilderDataImpl> getDBCheckBuilders()
  {
    return _dbCheckBuilders;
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

  public void addRemoveIndex( RemoveIndexDataImpl removeIndexData )
  {
    _removeIndexes.add( removeIndexData );
  }

  public List<IndexDataImpl> getIndexes()
  {
    return _indexes;
  }

  public List<RemoveIndexDataImpl> getRemoveIndexes()
  {
    return _removeIndexes;
  }

  public String getFullDescription()
  {
    return _fullDescription;
  }

  public void setFullDescription( String description )
  {
    _fullDescription = description;
  }

  public ScriptabilityLevel getScriptability()
  {
    return _scriptability;
  }

  public void setScriptability( ScriptabilityLevel scriptability )
  {
    _scriptability = scriptability;
  }

  public EntityTypeEnum getRequiresType()
  {
    return _requiresType;
  }

  public void setRequiresType(EntityTypeEnum requiresType)
  {
    _requiresType = requiresType;
  }

  public String toString()
  {
    // Appends the quoted name when one is set: a delegate named Foo gives the base text followed
    // by a space and "Foo" in quotes.
    return super.toString() + ( _name == null ? "" : (" \"" + _name + "\"") );
  }
}
