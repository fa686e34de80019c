// Stand-in for the scripting-language runtime's runtime helper of compiled array creation (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.ir.transform;

import gw.lang.reflect.IType;

public class AbstractElementTransformer
{
  /**
   * Fills the arrays below dimension iDimension of a multi-dimensional array: each element of
   * array becomes a new array of dims[iDimension] elements of the next component type.
   */
  public static Object initMultiArray( IType componentType, Object array, int iDimension, int[] dims )
  {
    if( iDimension >= dims.length )
    {
      return array;
    }
    IType elementType = componentType.getComponentType();
    for( int i = 0; i < java.lang.reflect.Array.getLength( array ); i++ )
    {
      Object element = elementType.makeArrayInstance( dims[iDimension] );
      java.lang.reflect.Array.set( array, i, initMultiArray( elementType, element, iDimension + 1, dims ) );
    }
    return array;
  }
}
