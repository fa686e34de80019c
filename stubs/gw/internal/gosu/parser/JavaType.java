// Stand-in for the scripting-language runtime's type backed by a Java class, read through reflection (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGenericTypeVariable;
import gw.lang.reflect.java.IJavaClassInfo;
import gw.lang.reflect.java.IJavaType;

import java.lang.reflect.Array;
import java.lang.reflect.Modifier;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class JavaType implements JavaType_Proxy
{
  private static final Map<Class<?>, JavaType> TYPES = new ConcurrentHashMap<Class<?>, JavaType>();

  private final Class<?> _class;
  private final IType[] _typeParams;
  private transient volatile ITypeInfo _typeInfo;
  private boolean _bDiscarded;

  public static JavaType get( Class<?> cls )
  {
    return TYPES.computeIfAbsent( cls, c -> new JavaType( c, null ) );
  }

  private JavaType( Class<?> cls, IType[] typeParams )
  {
    _class = cls;
    _typeParams = typeParams;
  }

  public String getName()
  {
    String name = _class.getCanonicalName() == null ? _class.getName() : _class.getCanonicalName();
    if( _typeParams == null )
    {
      return name;
    }
    StringBuilder sb = new StringBuilder( name ).append( '<' );
    for( int i = 0; i < _typeParams.length; i++ )
    {
      sb.append( i == 0 ? "" : ", " ).append( _typeParams[i].getName() );
    }
    return sb.append( '>' ).toString();
  }

  public String getDisplayName()
  {
    return getName();
  }

  public String getRelativeName()
  {
    String ns = getNamespace();
    return ns == null || ns.isEmpty() ? getName() : getName().substring( ns.length() + 1 );
  }

  public String getNamespace()
  {
    Class<?> c = _class;
    while( c.isArray() )
    {
      c = c.getComponentType();
    }
    return c.getPackage() == null ? "" : c.getPackage().getName();
  }

  public ITypeLoader getTypeLoader()
  {
    return JavaTypeLoader.INSTANCE;
  }

  public IType getSupertype()
  {
    return _class.getSuperclass() == null ? null : get( _class.getSuperclass() );
  }

  public IType getEnclosingType()
  {
    return _class.getEnclosingClass() == null ? null : get( _class.getEnclosingClass() );
  }

  public IType getGenericType()
  {
    return _typeParams != null ? get( _class ) : isGenericType() ? this : null;
  }

  public boolean isFinal()
  {
    return Modifier.isFinal( _class.getModifiers() );
  }

  public boolean isInterface()
  {
    return _class.isInterface();
  }

  public boolean isEnum()
  {
    return _class.isEnum();
  }

  public List<? extends IType> getInterfaces()
  {
    List<IType> list = new ArrayList<IType>();
    for( Class<?> c : _class.getInterfaces() )
    {
      list.add( get( c ) );
    }
    return list;
  }

  public boolean isParameterizedType()
  {
    return _typeParams != null;
  }

  public boolean isGenericType()
  {
    return _typeParams == null && _class.getTypeParameters().length > 0;
  }

  public IGenericTypeVariable[] getGenericTypeVariables()
  {
    TypeVariable<?>[] vars = _class.getTypeParameters();
    IGenericTypeVariable[] result = new IGenericTypeVariable[vars.length];
    for( int i = 0; i < vars.length; i++ )
    {
      String name = vars[i].getName();
      java.lang.reflect.Type bound = vars[i].getBounds()[0];
      // Only the first bound is kept, and a bound that is not a plain class, such as
      // Comparable<T>, becomes Object in this stub; Gosu keeps the full bounding type, type
      // arguments included.
      IType boundType = get( bound instanceof Class ? (Class<?>)bound : Object.class );
      result[i] = new IGenericTypeVariable()
      {
        public String getName()
        {
          return name;
        }

        public IType getBoundingType()
        {
          return boundType;
        }
      };
    }
    return result;
  }

  public IType getParameterizedType( IType... ofType )
  {
    // This stub builds a new JavaType on each call, so two parameterizations with the same
    // arguments are equal but not the same object; Gosu's JavaType caches one parameterized type
    // per argument list, so repeated calls give the identical instance.
    return ofType == null || ofType.length == 0 ? this : new JavaType( _class, ofType.clone() );
  }

  public IType[] getTypeParameters()
  {
    return _typeParams == null ? null : _typeParams.clone();
  }

  public Set<? extends IType> getAllTypesInHierarchy()
  {
    Set<IType> set = new LinkedHashSet<IType>();
    addHierarchy( _class, set );
    return set;
  }

  private static void addHierarchy( Class<?> c, Set<IType> set )
  {
    if( c != null && set.add( get( c ) ) )
    {
      addHierarchy( c.getSuperclass(), set );
      for( Class<?> i : c.getInterfaces() )
      {
        addHierarchy( i, set );
      }
    }
  }

  public boolean isArray()
  {
    return _class.isArray();
  }

  public boolean isPrimitive()
  {
    return _class.isPrimitive();
  }

  public IType getArrayType()
  {
    return get( Array.newInstance( _class, 0 ).getClass() );
  }

  public Object makeArrayInstance( int iLength )
  {
    return Array.newInstance( _class, iLength );
  }

  public Object getArrayComponent( Object array, int iIndex ) throws IllegalArgumentException, ArrayIndexOutOfBoundsException
  {
    return Array.get( array, iIndex );
  }

  public void setArrayComponent( Object array, int iIndex, Object value ) throws IllegalArgumentException, ArrayIndexOutOfBoundsException
  {
    Array.set( array, iIndex, value );
  }

  public int getArrayLength( Object array ) throws IllegalArgumentException
  {
    return Array.getLength( array );
  }

  public IType getComponentType()
  {
    return _class.isArray() ? TypeSystem.get( _class.getComponentType() ) : null;
  }

  public boolean isAssignableFrom( IType type )
  {
    if( type instanceof IJavaType )
    {
      // Type arguments play no part here: only the backing classes are compared, so List<String>
      // counts as assignable from List<Integer> in this stub, while Gosu also checks the type
      // arguments of parameterized types.
      return _class.isAssignableFrom( ((IJavaType)type).getBackingClass() );
    }
    return type != null && type.getAllTypesInHierarchy() != null && type.getAllTypesInHierarchy().contains( get( _class ) );
  }

  public boolean isMutable()
  {
    return !_class.isPrimitive() && !_class.isEnum() && _class != String.class && !Number.class.isAssignableFrom( _class )
           && _class != Boolean.class && _class != Character.class;
  }

  public ITypeInfo getTypeInfo()
  {
    if( _typeInfo == null )
    {
      _typeInfo = new JavaTypeInfo( this );
    }
    return _typeInfo;
  }

  public void unloadTypeInfo()
  {
    _typeInfo = null;
  }

  public boolean isValid()
  {
    return true;
  }

  public int getModifiers()
  {
    return _class.getModifiers();
  }

  public boolean isAbstract()
  {
    return Modifier.isAbstract( _class.getModifiers() );
  }

  public boolean isDiscarded()
  {
    return _bDiscarded;
  }

  public void setDiscarded( boolean bDiscarded )
  {
    _bDiscarded = bDiscarded;
  }

  public boolean isCompoundType()
  {
    return false;
  }

  public Set<IType> getCompoundTypeComponents()
  {
    return null;
  }

  public Class getBackingClass()
  {
    return _class;
  }

  public Class getIntrinsicClass()
  {
    return _class;
  }

  public gw.fs.IFile[] getSourceFiles()
  {
    return gw.lang.reflect.IFileBasedType.NO_FILES;
  }

  public IJavaClassInfo getBackingClassInfo()
  {
    return JavaClassInfo.get( _class );
  }

  protected Object readResolve()
  {
    return _typeParams == null ? get( _class ) : this;
  }

  @Override
  public boolean equals( Object o )
  {
    return o instanceof JavaType && ((JavaType)o)._class == _class && Arrays.equals( ((JavaType)o)._typeParams, _typeParams );
  }

  @Override
  public int hashCode()
  {
    return _class.hashCode() * 31 + Arrays.hashCode( _typeParams );
  }

  @Override
  public String toString()
  {
    return getName();
  }
}
