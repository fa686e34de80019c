/*
 * Stores implements-delegate declarations and resolves them into a map of delegates keyed by name.
 * The owner passes a populator callback; getImplementedDelegatesMap creates a fresh
 * insertion-ordered map, lets the callback fill it and returns it, so nothing is cached between
 * calls. populateImplementedDelegatesMap looks up each declared name through the metadata service
 * and recurses into each delegate it finds before adding it.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.DelegateImplementor;
import com.elnovio.pl.persistence.metadata.MetadataService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * The implements aspect of {@link com.elnovio.pl.persistence.metadata.DelegateImplementor DelegateImplementor}.
 */
final class DelegateImplementorImpl
    implements DelegateImplementor {

  private final List<ImplementsEntityDataImpl> _implementsDelegateDeclarations = new ArrayList<>();

  /**
   * Add an implements delegate declaration this is the name of another delegate implemented by this entity
   */
  @Override
  public void addImplementsDelegateDeclaration( @NotNull ImplementsEntityDataImpl implementsDelegateDeclaration )
  {
    _implementsDelegateDeclarations.add( implementsDelegateDeclaration );
  }

  @Override
  @NotNull
  public List<ImplementsEntityDataImpl> getImplementsDelegateDeclarations()
  {
    return _implementsDelegateDeclarations;
  }

  @NotNull
  Map<String, DelegateData> getImplementedDelegatesMap( @NotNull Consumer<Map<String, DelegateData>> populator )
  {
    // LinkedHashMap keeps insertion order, which the owners' getFields methods follow when they
    // copy fields.
    Map<String, DelegateData> implementedDelegatesMap = new LinkedHashMap<>();
    populator.accept( implementedDelegatesMap );
    return implementedDelegatesMap;
  }

  void populateImplementedDelegatesMap( @NotNull Map<String, DelegateData> implementedDelegatesMap,
                                        @NotNull MetadataService metadataService )
  {
    for( ImplementsEntityDataImpl implementsDelegateDeclaration : getImplementsDelegateDeclarations() )
    {
      // Lowercasing makes names that differ only in case resolve to a single entry.
      String implementedDelegateKey = implementsDelegateDeclaration.getDelegateName().toLowerCase();
      // Skips delegates already added through another declaration or by a supertype.
      if( !implementedDelegatesMap.containsKey( implementedDelegateKey ) )
      {
        DelegateDataImpl implementedDelegate = (DelegateDataImpl) metadataService.getDelegate( implementedDelegateKey );
        // Names the service cannot resolve are dropped without any error.
        if( implementedDelegate != null )
        {
          // Recursing before the put places a delegate's own implemented delegates ahead of it: if
          // A implements B and B implements C, the order is c, then b.
          implementedDelegate.populateImplementedDelegatesMap( implementedDelegatesMap );
          implementedDelegatesMap.put( implementedDelegateKey, implementedDelegate );
        }
      }
    }
  }
}
