// Stand-in for the scripting-language runtime's the scripting language's methods on arrays, as called by compiled code (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.enhancements;

import gw.lang.function.IProcedure2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CoreArrayEnhancement
{
  public static List toList( Object[] array )
  {
    return new ArrayList<Object>( Arrays.asList( array ) );
  }

  public static boolean isHasElements( Object[] array )
  {
    return array != null && array.length > 0;
  }

  @SuppressWarnings( "unchecked" )
  public static void eachWithIndex( Object[] array, IProcedure2 operation )
  {
    for( int i = 0; i < array.length; i++ )
    {
      operation.invoke( array[i], i );
    }
  }
}
