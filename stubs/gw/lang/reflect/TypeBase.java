// Stand-in for the scripting-language runtime's base of the types the product defines; what a subclass does not override is read from its backing Java class, if any (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import gw.lang.reflect.gs.IGenericTypeVariable;
import gw.lang.reflect.java.IJavaClassInfo;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class TypeBase implements IType
{
  private final Class<?> _backingClass;
  private transient IType _arrayType;
  private boolean _bDiscarded;

  protected TypeBase()
  {
    this( (Class<?>)null );
  }

  protected TypeBase( Class<?> backingClass )
  {
    _backingClass = backingClass;
  }

  protected TypeBase( IJavaClassInfo backingClassInfo )
  {
    this( backingClassInfo == null ? null : backingClassInfo.getBackingClass() );
  }

  public Class getBackingClass()
  {
    return _backingClass;
  }

  private IType java()
  {
    return _backingClass == null ? null : TypeSystem.get( _backingClass );
  }

  public String getName()
  {
    return java() == null ? getClass().getName() : java().getName();
  }

  public gw.lang.reflect.java.IJavaType loadJavaType( String fullyQualifiedName )
  {
    return (gw.lang.reflect.java.IJavaType)TypeSystem.getByFullNameIfValid( fullyQualifiedName );
  }

  public String getDisplayName()
  {
    return getName();
  }

  public String getRelativeName()
  {
    String name = getName();
    return name.substring( name.lastIndexOf( '.' ) + 1 );
  }

  public String getNamespace()
  {
    String name = getName();
    return name.lastIndexOf( '.' ) < 0 ? "" : name.substring( 0, name.lastIndexOf( '.' ) );
  }

  public ITypeLoader getTypeLoader() { return null; }
  public IType getSupertype() { return java() == null ? null : java().getSupertype(); }
  public IType getEnclosingType() { return null; }
  public IType getGenericType() { return null; }
  public boolean isFinal() { return java() != null && java().isFinal(); }
  public boolean isInterface() { return java() != null && java().isInterface(); }
  public boolean isEnum() { return false; }
  public boolean isParameterizedType() { return false; }
  public boolean isGenericType() { return false; }
  public IGenericTypeVariable[] getGenericTypeVariables() { return new IGenericTypeVariable[0]; }
  public IType getParameterizedType( IType... ofType ) { return this; }
  public IType[] getTypeParameters() { return null; }
  public boolean isArray() { return false; }
  public boolean isPrimitive() { return false; }
  public IType getComponentType() { return null; }
  public boolean isMutable() { return true; }
  public void unloadTypeInfo() { }
  public boolean isValid() { return true; }
  public int getModifiers() { return java() == null ? java.lang.reflect.Modifier.PUBLIC : java().getModifiers(); }
  public boolean isAbstract() { return java() != null && java().isAbstract(); }
  public boolean isDiscarded() { return _bDiscarded; }
  public void setDiscarded( boolean bDiscarded ) { _bDiscarded = bDiscarded; }
  public boolean isCompoundType() { return false; }
  public Set<IType> getCompoundTypeComponents() { return null; }

  public List<? extends IType> getInterfaces()
  {
    return java() == null ? new ArrayList<IType>() : java().getInterfaces();
  }

  public Set<? extends IType> getAllTypesInHierarchy()
  {
    Set<IType> set = new LinkedHashSet<IType>();
    set.add( this );
    if( getSupertype() != null )
    {
      set.addAll( getSupertype().getAllTypesInHierarchy() );
    }
    for( IType iface : getInterfaces() )
    {
      set.addAll( iface.getAllTypesInHierarchy() );
    }
    return set;
  }

  public boolean isAssignableFrom( IType type )
  {
    return type != null && (type.equals( this ) || type.getAllTypesInHierarchy().contains( this ));
  }

  public synchronized IType getArrayType()
  {
    if( _arrayType == null )
    {
      _arrayType = new DefaultArrayType( this, _backingClass, getTypeLoader() );
    }
    return _arrayType;
  }

  public Object makeArrayInstance( int iLength ) { return Array.newInstance( _backingClass == null ? Object.class : _backingClass, iLength ); }
  public Object getArrayComponent( Object array, int iIndex ) { return Array.get( array, iIndex ); }
  public void setArrayComponent( Object array, int iIndex, Object value ) { Array.set( array, iIndex, value ); }
  public int getArrayLength( Object array ) { return Array.getLength( array ); }

  public ITypeInfo getTypeInfo()
  {
    return java() == null ? new BaseTypeInfo( this ) : java().getTypeInfo();
  }

  @Override
  public String toString()
  {
    return getName();
  }
}
