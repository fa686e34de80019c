// Stand-in for the scripting-language runtime's the scripting language's methods on Iterable, as called by compiled code (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.enhancements;

import gw.lang.function.IFunction1;
import gw.lang.function.IProcedure1;
import gw.lang.reflect.LazyTypeResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Every helper here is a plain loop over the iterable. Only isHasElements accepts a null iterable.
 * A condition counts as met only when the block returns Boolean.TRUE.
 */
public class CoreIterableEnhancement
{
  public static int getCount( Iterable iterable, LazyTypeResolver typeResolver )
  {
    int count = 0;
    for( Object o : iterable )
    {
      count++;
    }
    return count;
  }

  public static boolean isHasElements( Iterable iterable, LazyTypeResolver typeResolver )
  {
    return iterable != null && iterable.iterator().hasNext();
  }

  public static Object toTypedArray( Iterable iterable, LazyTypeResolver typeResolver )
  {
    List<Object> list = new ArrayList<Object>();
    for( Object o : iterable )
    {
      list.add( o );
    }
    Object array = typeResolver.get().makeArrayInstance( list.size() );
    for( int i = 0; i < list.size(); i++ )
    {
      java.lang.reflect.Array.set( array, i, list.get( i ) );
    }
    return array;
  }

  @SuppressWarnings( "unchecked" )
  public static Object firstWhere( Iterable iterable, IFunction1 cond )
  {
    for( Object o : iterable )
    {
      if( Boolean.TRUE.equals( cond.invoke( o ) ) )
      {
        return o;
      }
    }
    return null;
  }

  @SuppressWarnings( "unchecked" )
  public static boolean hasMatch( Iterable iterable, IFunction1 cond )
  {
    return firstWhereMatches( iterable, cond );
  }

  @SuppressWarnings( "unchecked" )
  private static boolean firstWhereMatches( Iterable iterable, IFunction1 cond )
  {
    for( Object o : iterable )
    {
      if( Boolean.TRUE.equals( cond.invoke( o ) ) )
      {
        return true;
      }
    }
    return false;
  }

  @SuppressWarnings( "unchecked" )
  public static List map( Iterable iterable, IFunction1 mapper )
  {
    List<Object> list = new ArrayList<Object>();
    for( Object o : iterable )
    {
      list.add( mapper.invoke( o ) );
    }
    return list;
  }

  @SuppressWarnings( "unchecked" )
  public static void each( Iterable iterable, IProcedure1 operation )
  {
    for( Object o : iterable )
    {
      operation.invoke( o );
    }
  }
}
