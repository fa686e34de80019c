/*
 * Entity metadata for entities that can implement delegates; the implements declarations are kept
 * by a DelegateImplementorImpl. getFields builds the full field list from copies of the fields of
 * every implemented delegate, then the fields of each supertype up the chain, then the entity's
 * own declared fields. Copies are retagged with this entity as their defining type. The
 * implemented-delegate map is rebuilt on every query by walking the supertype chain first, so
 * delegates inherited from supertypes are added before this entity's own, keyed by lowercase name.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.DelegateImplementor;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class DelegateContainingEntityDataImpl
    extends BaseEntityDataImpl
    implements DelegateImplementor {

  @NotNull
  private final DelegateImplementorImpl _delegateImplementor = new DelegateImplementorImpl();

  DelegateContainingEntityDataImpl( @NotNull WritableMetadataService metadataService )
  {
    super( metadataService );
  }

  /**
   * Returns all the entity's fields, including delegate and supertype fields
   * @return all the entity's fields
   */
  @Override
  @NotNull
  public List<FieldData> getFields()
  {
    List<FieldData> fields = new ArrayList<>();

    for( DelegateData implementedDelegate : getImplementedDelegatesMap().values() )
    {
      for( FieldData delegateField : implementedDelegate.getDeclaredFields() )
      {
        // A copy is retagged instead of the delegate's own field object, which other implementors
        // also read.
        FieldDataImpl copyOfDelegateField = ((FieldDataImpl) delegateField).makeCopy();
        copyOfDelegateField.setDefiningType( this );
        fields.add( copyOfDelegateField );
      }
    }

    //noinspection ConstantConditions
    for( EntityData supertype = getSupertype(); supertype != null; supertype = supertype.getSupertype() )
    {
      for( FieldData supertypeField : supertype.getDeclaredFields() )
      {
        FieldDataImpl copyOfSupertypeField = ((FieldDataImpl) supertypeField).makeCopy();
        copyOfSupertypeField.setDefiningType( this );
        fields.add( copyOfSupertypeField );
      }
    }
    // Declared fields are added last and unchanged; fields with the same name are not removed, so
    // one name can appear more than once.
    fields.addAll( getDeclaredFields() );
    return fields;
  }

  //--- DelegateImplementor interface implementation methods... ---

  public void addImplementsDelegateDeclaration( @NotNull String delegateName )
  {
    _delegateImplementor.addImplementsDelegateDeclaration( new ImplementsEntityDataImpl( delegateName ) );
  }

  public void addImplementsDelegateDeclaration( @NotNull ImplementsEntityDataImpl implementsDelegateDeclaration )
  {
    _delegateImplementor.addImplementsDelegateDeclaration( implementsDelegateDeclaration );
  }

  @NotNull
  public List<ImplementsEntityDataImpl> getImplementsDelegateDeclarations()
  {
    return _delegateImplementor.getImplementsDelegateDeclarations();
  }

  public boolean implementsDelegate( @NotNull String delegateName )
  {
    // Lowercases the name to match the map's keys, so the test ignores case. Each call rebuilds
    // the whole map.
    return getImplementedDelegatesMap().keySet().contains( delegateName.toLowerCase() );
  }

  @NotNull
  private Map<String, DelegateData> getImplementedDelegatesMap()
  {
    return _delegateImplementor.getImplementedDelegatesMap( this::populateImplementedDelegatesMap );
  }

  private void populateImplementedDelegatesMap( @NotNull Map<String, DelegateData> implementedDelegatesMap )
  {
    // Assumes every supertype is also a DelegateContainingEntityDataImpl; any other type throws
    // ClassCastException.
    DelegateContainingEntityDataImpl supertype = (DelegateContainingEntityDataImpl) getSupertype();
    if( supertype != null )
    {
      // The supertype fills the map first, so delegates it already added are skipped by this
      // entity's containsKey checks.
      supertype.populateImplementedDelegatesMap( implementedDelegatesMap );
    }
    _delegateImplementor.populateImplementedDelegatesMap( implementedDelegatesMap, _metadataService );
  }
}
