/*
 * Filters a list or array through a BeanBasedQueryFilter and returns a new ArrayList that keeps,
 * in their original order, only the elements for which applyFilter returns true; the input is left
 * unchanged.
 */
package com.elnovio.pl.system.filters;

import gw.api.filters.IBeanFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public interface BeanBasedQueryFilter extends IBeanFilter
{
  class Util
  {
    public static List filterArray( Object[] unfilteredArray, BeanBasedQueryFilter filter )
    {
      return filterList( Arrays.asList( unfilteredArray ), filter );
    }

    public static List filterList( List list, BeanBasedQueryFilter filter )
    {
      List<Object> result = new ArrayList<Object>();
      for( Object o: list )
      {
        if ( filter.applyFilter( o ) )
        {
          result.add( o );
        }
      }

      return result;
    }
    
    private Util()
    {
    }
  }
}
