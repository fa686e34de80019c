// Stand-in for the scripting-language runtime's runtime helper of compiled for-each loops (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.ir.transform.statement;

import java.util.Collections;
import java.util.Iterator;

public class ForEachStatementTransformer
{
  public static Iterator makeIterator( Object obj, boolean bAllowNull )
  {
    if( obj == null )
    {
      return Collections.emptyIterator();
    }
    if( obj instanceof Iterable )
    {
      return ((Iterable)obj).iterator();
    }
    if( obj instanceof Iterator )
    {
      return (Iterator)obj;
    }
    if( obj.getClass().isArray() )
    {
      int length = java.lang.reflect.Array.getLength( obj );
      return new Iterator()
      {
        private int _i;

        public boolean hasNext()
        {
          return _i < length;
        }

        public Object next()
        {
          return java.lang.reflect.Array.get( obj, _i++ );
        }
      };
    }
    throw new IllegalArgumentException( "Cannot iterate over a " + obj.getClass().getName() );
  }
}
