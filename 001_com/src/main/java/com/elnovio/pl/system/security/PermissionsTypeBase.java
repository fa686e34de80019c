/*
 * Implements the IType behaviour shared by the perm types: final, non-generic, non-array, with no
 * supertype, interfaces or enclosing type, named PERM_NAMESPACE plus "." plus the relative name.
 * getTypeInfo builds the type info through the subclass's createTypeInfo on first call and caches
 * it until unloadTypeInfo clears it. Only the relative name is serialized, and readResolve uses it
 * to swap a read copy for the registered type of that full name.
 */
package com.elnovio.pl.system.security;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGenericTypeVariable;

import java.io.ObjectStreamException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A final, non-generic type of the "perm" namespace whose members are static permission checks.
 * Subclasses build the type info.
 */
public abstract class PermissionsTypeBase implements IType {
  /**
   * Transient, so a deserialized copy has no loader; readResolve replaces that copy.
   */
  private final transient PermissionsTypeLoader _typeLoader;
  private final String _relativeName;
  /**
   * Cache filled by getTypeInfo; null means not yet built or unloaded.
   */
  private transient ITypeInfo _typeInfo;
  /**
   * Only written by setDiscarded and read by isDiscarded; nothing else here acts on it.
   */
  private transient boolean _bDiscarded;

  protected PermissionsTypeBase(PermissionsTypeLoader typeLoader, String relativeName) {
    _typeLoader = typeLoader;
    _relativeName = relativeName;
  }

  protected abstract ITypeInfo createTypeInfo();

  /** Built on first use and again after unloadTypeInfo. */
  public ITypeInfo getTypeInfo() {
    if (_typeInfo == null) {
      _typeInfo = createTypeInfo();
    }
    return _typeInfo;
  }

  public void unloadTypeInfo() {
    // The next getTypeInfo call rebuilds it, so a domain type asks the loader for its permission
    // keys again.
    _typeInfo = null;
  }

  /** A deserialized copy is replaced by the registered type of the same name. */
  public Object readResolve() throws ObjectStreamException {
    // getName still works here because _relativeName is the one field that is not transient.
    return TypeSystem.getByFullName(getName());
  }

  public String getName() {
    // For example, SystemPermissionsType passes "System", giving PERM_NAMESPACE + ".System";
    // DomainPermissionsType passes the entity's relative name.
    return PermissionsTypeLoader.PERM_NAMESPACE + '.' + _relativeName;
  }

  public String getDisplayName() {
    return getName();
  }

  public String getRelativeName() {
    return _relativeName;
  }

  public String getNamespace() {
    return PermissionsTypeLoader.PERM_NAMESPACE;
  }

  public PermissionsTypeLoader getTypeLoader() {
    return _typeLoader;
  }

  /**
   * With isFinal true and no interfaces, this is why isAssignableFrom needs only a name match.
   */
  public IType getSupertype() {
    return null;
  }

  public IType getEnclosingType() {
    return null;
  }

  public IType getGenericType() {
    return null;
  }

  public boolean isFinal() {
    return true;
  }

  public boolean isInterface() {
    return false;
  }

  public boolean isEnum() {
    return false;
  }

  public List<? extends IType> getInterfaces() {
    return Collections.emptyList();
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
    return new IType[0];
  }

  /** Holds only this type, through its type-system reference. */
  public Set<? extends IType> getAllTypesInHierarchy() {
    return Collections.singleton(TypeSystem.getOrCreateTypeReference(this));
  }

  public boolean isArray() {
    return false;
  }

  public boolean isPrimitive() {
    return false;
  }

  public IType getArrayType() {
    return null;
  }

  /**
   * The array operations do nothing, because isArray is false: they return null or 0, and
   * setArrayComponent ignores its arguments.
   */
  public Object makeArrayInstance(int iLength) {
    return null;
  }

  public Object getArrayComponent(Object array, int iIndex) {
    return null;
  }

  public void setArrayComponent(Object array, int iIndex, Object value) {
  }

  public int getArrayLength(Object array) {
    return 0;
  }

  public IType getComponentType() {
    return null;
  }

  /** Final and without supertypes, so only the same type matches, by name. */
  public boolean isAssignableFrom(IType type) {
    // A null argument throws NullPointerException.
    return type.getName().equals(getName());
  }

  public boolean isMutable() {
    return false;
  }

  public boolean isValid() {
    return true;
  }

  public int getModifiers() {
    return 1;
  }

  public boolean isAbstract() {
    return false;
  }

  public boolean isDiscarded() {
    return _bDiscarded;
  }

  public void setDiscarded(boolean bDiscarded) {
    _bDiscarded = bDiscarded;
  }

  public boolean isCompoundType() {
    return false;
  }

  public Set<IType> getCompoundTypeComponents() {
    // Returns null, not an empty set, since isCompoundType is false.
    return null;
  }
}
