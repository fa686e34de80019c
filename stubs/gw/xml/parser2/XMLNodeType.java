// Stand-in for the scripting-language runtime's gw.xml.parser2.XMLNodeType (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.parser2;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGenericTypeVariable;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The type of an XML node: its names, supertype and interfaces come from the subclass, its type info (fields,
 * attributes, legal children) is made once by {@link #createTypeInfo()}. A node type is assignable from itself and
 * from every type whose hierarchy holds it.
 */
public abstract class XMLNodeType implements IXmlNodeType {

  private transient volatile XMLNodeInstanceTypeInfo _typeInfo;
  private boolean _discarded;

  protected abstract XMLNodeInstanceTypeInfo createTypeInfo();

  public ITypeInfo getTypeInfo() {
    XMLNodeInstanceTypeInfo typeInfo = _typeInfo;
    if (typeInfo == null) {
      synchronized (this) {
        if (_typeInfo == null) {
          _typeInfo = createTypeInfo();
        }
        typeInfo = _typeInfo;
      }
    }
    return typeInfo;
  }

  public void unloadTypeInfo() {
    _typeInfo = null;
  }

  public ITypeLoader getTypeLoader() {
    return TypeSystem.getDefaultTypeLoader();
  }

  public List<? extends IType> getInterfaces() {
    return Collections.emptyList();
  }

  /** This type, its supertypes and its interfaces. */
  public Set<? extends IType> getAllTypesInHierarchy() {
    Set<IType> types = new LinkedHashSet<IType>();
    types.add(this);
    if (getSupertype() != null) {
      types.addAll(getSupertype().getAllTypesInHierarchy());
    }
    for (IType iface : getInterfaces()) {
      types.addAll(iface.getAllTypesInHierarchy());
    }
    return types;
  }

  public boolean isAssignableFrom(IType type) {
    return type == this || (type != null && type.getAllTypesInHierarchy().contains(this));
  }

  public IType getEnclosingType() {
    return null;
  }

  public IType getGenericType() {
    return null;
  }

  public boolean isFinal() {
    return false;
  }

  public boolean isInterface() {
    return false;
  }

  public boolean isEnum() {
    return false;
  }

  public boolean isParameterizedType() {
    return false;
  }

  public boolean isGenericType() {
    return false;
  }

  public IGenericTypeVariable[] getGenericTypeVariables() {
    return new IGenericTypeVariable[0];
  }

  public IType getParameterizedType(IType... ofType) {
    return null;
  }

  public IType[] getTypeParameters() {
    return null;
  }

  public boolean isArray() {
    return false;
  }

  public boolean isPrimitive() {
    return false;
  }

  public Object getArrayComponent(Object array, int iIndex) {
    return Array.get(array, iIndex);
  }

  public void setArrayComponent(Object array, int iIndex, Object value) {
    Array.set(array, iIndex, value);
  }

  public int getArrayLength(Object array) {
    return Array.getLength(array);
  }

  public IType getComponentType() {
    return null;
  }

  public boolean isMutable() {
    return true;
  }

  public boolean isValid() {
    return true;
  }

  public int getModifiers() {
    return java.lang.reflect.Modifier.PUBLIC;
  }

  public boolean isAbstract() {
    return false;
  }

  public boolean isDiscarded() {
    return _discarded;
  }

  public void setDiscarded(boolean bDiscarded) {
    _discarded = bDiscarded;
  }

  public boolean isCompoundType() {
    return false;
  }

  public Set<IType> getCompoundTypeComponents() {
    return null;
  }

  @Override
  public String toString() {
    return getName();
  }
}
