// Stand-in for the scripting-language runtime's accessors of the common Java types (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.java;

import gw.lang.reflect.TypeSystem;

public class JavaTypes
{
  public static IJavaType getSystemType( Class<?> cls )
  {
    return (IJavaType)TypeSystem.get( cls );
  }

  public static IJavaType OBJECT() { return getSystemType( Object.class ); }
  public static IJavaType STRING() { return getSystemType( String.class ); }
  public static IJavaType DATE() { return getSystemType( java.util.Date.class ); }
  public static IJavaType LIST() { return getSystemType( java.util.List.class ); }
  public static IJavaType ARRAY_LIST() { return getSystemType( java.util.ArrayList.class ); }
  public static IJavaType SET() { return getSystemType( java.util.Set.class ); }
  public static IJavaType HASH_SET() { return getSystemType( java.util.HashSet.class ); }
  public static IJavaType MAP() { return getSystemType( java.util.Map.class ); }
  public static IJavaType COLLECTION() { return getSystemType( java.util.Collection.class ); }
  public static IJavaType ITERABLE() { return getSystemType( Iterable.class ); }
  public static IJavaType ITYPE() { return getSystemType( gw.lang.reflect.IType.class ); }
  public static IJavaType QNAME() { return getSystemType( javax.xml.namespace.QName.class ); }
  public static IJavaType BOOLEAN() { return getSystemType( Boolean.class ); }
  public static IJavaType BYTE() { return getSystemType( Byte.class ); }
  public static IJavaType SHORT() { return getSystemType( Short.class ); }
  public static IJavaType INTEGER() { return getSystemType( Integer.class ); }
  public static IJavaType LONG() { return getSystemType( Long.class ); }
  public static IJavaType FLOAT() { return getSystemType( Float.class ); }
  public static IJavaType DOUBLE() { return getSystemType( Double.class ); }
  public static IJavaType NUMBER() { return getSystemType( Number.class ); }
  public static IJavaType BIG_DECIMAL() { return getSystemType( java.math.BigDecimal.class ); }
  public static IJavaType BIG_INTEGER() { return getSystemType( java.math.BigInteger.class ); }
  public static IJavaType pBOOLEAN() { return getSystemType( boolean.class ); }
  public static IJavaType pBYTE() { return getSystemType( byte.class ); }
  public static IJavaType pSHORT() { return getSystemType( short.class ); }
  public static IJavaType pINT() { return getSystemType( int.class ); }
  public static IJavaType pLONG() { return getSystemType( long.class ); }
  public static IJavaType pFLOAT() { return getSystemType( float.class ); }
  public static IJavaType pDOUBLE() { return getSystemType( double.class ); }
  public static IJavaType pVOID() { return getSystemType( void.class ); }
}
