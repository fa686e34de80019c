// Stand-in for the scripting-language runtime's array type over a component type (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import gw.lang.reflect.gs.IGenericTypeVariable;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DefaultArrayType implements IType
{
  private final IType _componentType;
  private final Class<?> _componentConcreteClass;
  private final ITypeLoader _typeLoader;
  private transient IType _arrayType;
  private boolean _bDiscarded;

  public DefaultArrayType( IType componentType, Class<?> componentConcreteClass, ITypeLoader typeLoader )
  {
    _componentType = componentType;
    _componentConcreteClass = componentConcreteClass == null ? Object.class : componentConcreteClass;
    _typeLoader = typeLoader;
  }

  public String getName() { return _componentType.getName() + "[]"; }
  public String getDisplayName() { return _componentType.getDisplayName() + "[]"; }
  public String getRelativeName() { return _componentType.getRelativeName() + "[]"; }
  public String getNamespace() { return _componentType.getNamespace(); }
  public ITypeLoader getTypeLoader() { return _typeLoader; }
  public IType getSupertype() { return null; }
  public IType getEnclosingType() { return null; }
  public IType getGenericType() { return null; }
  public boolean isFinal() { return false; }
  public boolean isInterface() { return false; }
  public boolean isEnum() { return false; }
  public List<? extends IType> getInterfaces() { return Collections.emptyList(); }
  public boolean isParameterizedType() { return false; }
  public boolean isGenericType() { return false; }
  public IGenericTypeVariable[] getGenericTypeVariables() { return new IGenericTypeVariable[0]; }
  public IType getParameterizedType( IType... ofType ) { return this; }
  public IType[] getTypeParameters() { return null; }
  public boolean isArray() { return true; }
  public boolean isPrimitive() { return false; }
  public IType getComponentType() { return _componentType; }
  public boolean isMutable() { return true; }
  public ITypeInfo getTypeInfo() { return TypeSystem.get( Object[].class ).getTypeInfo(); }
  public void unloadTypeInfo() { }
  public boolean isValid() { return _componentType.isValid(); }
  public int getModifiers() { return java.lang.reflect.Modifier.PUBLIC | java.lang.reflect.Modifier.FINAL; }
  public boolean isAbstract() { return false; }
  public boolean isDiscarded() { return _bDiscarded; }
  public void setDiscarded( boolean bDiscarded ) { _bDiscarded = bDiscarded; }
  public boolean isCompoundType() { return false; }
  public Set<IType> getCompoundTypeComponents() { return null; }

  public synchronized IType getArrayType()
  {
    if( _arrayType == null )
    {
      _arrayType = new DefaultArrayType( this, Array.newInstance( _componentConcreteClass, 0 ).getClass(), _typeLoader );
    }
    return _arrayType;
  }

  public Set<? extends IType> getAllTypesInHierarchy()
  {
    Set<IType> set = new LinkedHashSet<IType>();
    set.add( this );
    return set;
  }

  public Object makeArrayInstance( int iLength ) { return Array.newInstance( _componentConcreteClass, iLength ); }
  public Object getArrayComponent( Object array, int iIndex ) { return Array.get( array, iIndex ); }
  public void setArrayComponent( Object array, int iIndex, Object value ) { Array.set( array, iIndex, value ); }
  public int getArrayLength( Object array ) { return Array.getLength( array ); }

  public boolean isAssignableFrom( IType type )
  {
    return type != null && type.isArray() && _componentType.isAssignableFrom( type.getComponentType() );
  }

  @Override
  public boolean equals( Object o )
  {
    return o instanceof DefaultArrayType && ((DefaultArrayType)o)._componentType.equals( _componentType );
  }

  @Override
  public int hashCode()
  {
    return _componentType.hashCode() * 31 + 1;
  }

  @Override
  public String toString()
  {
    return getName();
  }
}
