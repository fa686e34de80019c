// Stand-in for the scripting-language runtime's Java-backed type (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.java;

import gw.lang.reflect.TypeSystem;

public interface IJavaType extends IJavaBackedType
{
  IJavaType OBJECT = (IJavaType)TypeSystem.get( Object.class );
  IJavaType STRING = (IJavaType)TypeSystem.get( String.class );
  IJavaType CHARSEQUENCE = (IJavaType)TypeSystem.get( CharSequence.class );
  IJavaType STRINGBUILDER = (IJavaType)TypeSystem.get( StringBuilder.class );
  IJavaType CLASS = (IJavaType)TypeSystem.get( Class.class );
  IJavaType CHARACTER = (IJavaType)TypeSystem.get( Character.class );
  IJavaType FLOAT = (IJavaType)TypeSystem.get( Float.class );
  IJavaType DOUBLE = (IJavaType)TypeSystem.get( Double.class );
  IJavaType BIGINTEGER = (IJavaType)TypeSystem.get( java.math.BigInteger.class );
  IJavaType ARRAYLIST = (IJavaType)TypeSystem.get( java.util.ArrayList.class );
  IJavaType BOOLEAN = (IJavaType)TypeSystem.get( Boolean.class );
  IJavaType SHORT = (IJavaType)TypeSystem.get( Short.class );
  IJavaType INTEGER = (IJavaType)TypeSystem.get( Integer.class );
  IJavaType LONG = (IJavaType)TypeSystem.get( Long.class );
  IJavaType NUMBER = (IJavaType)TypeSystem.get( Number.class );
  IJavaType BIGDECIMAL = (IJavaType)TypeSystem.get( java.math.BigDecimal.class );
  IJavaType DATE = (IJavaType)TypeSystem.get( java.util.Date.class );
  IJavaType ITERABLE = (IJavaType)TypeSystem.get( Iterable.class );
  IJavaType COLLECTION = (IJavaType)TypeSystem.get( java.util.Collection.class );
  IJavaType LIST = (IJavaType)TypeSystem.get( java.util.List.class );
  IJavaType SET = (IJavaType)TypeSystem.get( java.util.Set.class );
  IJavaType HASHSET = (IJavaType)TypeSystem.get( java.util.HashSet.class );
  IJavaType MAP = (IJavaType)TypeSystem.get( java.util.Map.class );
  IJavaType pBOOLEAN = (IJavaType)TypeSystem.get( boolean.class );
  IJavaType pBYTE = (IJavaType)TypeSystem.get( byte.class );
  IJavaType pCHAR = (IJavaType)TypeSystem.get( char.class );
  IJavaType pSHORT = (IJavaType)TypeSystem.get( short.class );
  IJavaType pINT = (IJavaType)TypeSystem.get( int.class );
  IJavaType pLONG = (IJavaType)TypeSystem.get( long.class );
  IJavaType pFLOAT = (IJavaType)TypeSystem.get( float.class );
  IJavaType pDOUBLE = (IJavaType)TypeSystem.get( double.class );
  IJavaType pVOID = (IJavaType)TypeSystem.get( void.class );

  Class getIntrinsicClass();

  gw.fs.IFile[] getSourceFiles();

  IJavaClassInfo getBackingClassInfo();
}
