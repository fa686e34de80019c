package com.elnovio.pl.web.iterator.data;

import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;

import gw.api.database.IQueryResult;
import gw.api.tree.TreeNode;
import gw.entity.IEntityCollection;
import gw.lang.reflect.gs.IGosuArrayClassInstance;
import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Chooses the IteratorData implementation from the runtime type of the backing data.
 */
public class IteratorDataFactory
{

  /**
   * This static method will instantiate an IteratorData in a way that is optimized to the type of backing object. Each
   * object type has specific optimizations for performance, simplicity, etc, and encapsulates that inside the
   * IteratorData class.
   * When backingData is a List<Object>, return an IteratorDataListImpl
   * When backingData is an IQueryResult, return an IteratorDataQueryProcessorImpl
   * When backingData is an Object[], return an IteratorDataListImpl
   * When backingData is an IEntityCollection, return an IteratorDataListImpl
   * When backingData is null, return an IteratorDataListImpl
   *
   * @param entityBundle - EntityBundle to use for this IteratorData (note this must be non-null when the backingData is an IQueryResult).
   */
  public static IteratorData buildIteratorData( Object backingData,
                                                PCFThisSymbolProvider baseSymbols,
                                                IteratorWidgetSettings settings,
                                                Bundle entityBundle )
  {
    // A null source yields empty data, so callers need no null check.
    if( backingData == null )
    {
      // return an empty IteratorData
      return new IteratorDataListImpl( Collections.EMPTY_LIST, baseSymbols, settings );
    }
    else if( backingData instanceof List )
    {
      // The list is not reordered in place, because filterList always builds a new list before
      // sorting.
      return new IteratorDataListImpl( (List) backingData, baseSymbols, settings );
    }
    else if( backingData instanceof IQueryResult)
    {
      // Query results ignore baseSymbols; only this branch uses entityBundle.
      return new IteratorDataQueryProcessorImpl( (IQueryResult) backingData, settings, entityBundle );
    }
    else if( backingData instanceof Object[] )
    {
      // Arrays.asList wraps the array rather than copying it.
      return new IteratorDataListImpl( Arrays.asList( (Object[]) backingData ), baseSymbols, settings );
    }
    else if( backingData instanceof IEntityCollection ) {
      // The collection is copied into an ArrayList.
      return new IteratorDataListImpl( new ArrayList<>( (Collection) backingData ), baseSymbols, settings );
    }
    else if( backingData instanceof IGosuArrayClassInstance ) {
      // A Gosu array is converted through toArray.
      return new IteratorDataListImpl( Arrays.asList( ( (IGosuArrayClassInstance) backingData ).toArray() ), baseSymbols, settings );
    }
    else if( backingData instanceof TreeNode )
    {
      // The tree node's children become the top-level rows; a null parent marks the root.
      return new HierarchicalIteratorDataListImpl( (TreeNode) backingData,
                                               baseSymbols,
                                               settings,
                                               null);
    }
    else
    {
      // Any other type fails immediately.
      throw new RuntimeException( "Cannot back an Iterator with objects of type " + backingData.getClass().getName() );
    }
  }

}
