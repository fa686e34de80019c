/*
 * Represents a synthetic query interface type paired with an entity type, named after the entity's
 * relative name plus "Query" in the entity namespace. The constructor parameterises
 * IQueryBeanResult with the entity type as its single interface. It also precomputes the hierarchy
 * set from this type's reference, that interface and the interface's own hierarchy. Assignability
 * looks for this type's reference in the other type's hierarchy, and type info is built lazily
 * around the same reference. It has no supertype, generics or array support, and deserialization
 * resolves it to the type registered under its full name.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.types.QueryTypeInfo;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGenericTypeVariable;

import java.io.ObjectStreamException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QueryType implements IQueryType {
  private IEntityType _entityType;
  private List<IType> _interfaces;
  /**
   * These fields are not serialized; readResolve replaces a deserialized object with the
   * registered type, so they are never read from it.
   */
  private transient IType _superType = null;
  private transient ITypeLoader _typeLoader;
  private transient QueryTypeInfo _typeInfo;
  private transient Set<IType> _allTypes;
  private transient String _strRelativeName;
  private transient boolean _bDiscarded;

  public QueryType( IEntityType entityType, ITypeLoader typeLoader ) {
    _entityType = entityType;
    _typeLoader = typeLoader;
    _interfaces = new ArrayList<IType>();

    // For an entity named Foo this is IQueryBeanResult<Foo>, and the relative name below becomes
    // FooQuery.
    IType qbe = TypeSystem.get( IQueryBeanResult.class ).getParameterizedType( new IType[]{entityType} );
    _interfaces.add( qbe );

    _strRelativeName = _entityType.getRelativeName() + "Query";

    _allTypes = new HashSet<IType>();
    // The hierarchy holds the type reference rather than this object, which is what
    // isAssignableFrom looks for.
    _allTypes.add( TypeSystem.getOrCreateTypeReference( this ) );
    _allTypes.add( qbe );
    _allTypes.addAll( qbe.getAllTypesInHierarchy() );
  }

  /**
   * Does nothing; all setup happens in the constructor.
   */
  public void init() {
    
  }

  public String getName() {
    // Full name is the entity namespace, a dot, then the relative name, e.g. the namespace
    // followed by ".FooQuery".
    return getNamespace() + '.' + getRelativeName();
  }

  public String getDisplayName() {
    return getName();
  }

  public String getRelativeName() {
    return _strRelativeName;
  }

  public String getNamespace() {
    return CarbonEntityTypeLoader.ENTITY_NAMESPACE;
  }

  public ITypeLoader getTypeLoader() {
    return _typeLoader;
  }

  public boolean isInterface() {
    return true;
  }

  public List<? extends IType> getInterfaces() {
    return _interfaces;
  }

  public boolean isEnum() {
    return false;
  }

  public IType getSupertype() {
    return _superType;
  }

  public IType getEnclosingType() {
    return null;
  }

  public IType getGenericType() {
    return null;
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

  /**
   * Cannot be parameterised; returns null for any type arguments.
   */
  public IType getParameterizedType( IType... ofType ) {
    return null;
  }

  public IType[] getTypeParameters() {
    return new IType[0];
  }

  public Set<IType> getAllTypesInHierarchy() {
    return _allTypes;
  }

  public boolean isArray() {
    return false;
  }

  public boolean isPrimitive() {
    return false;
  }

  /**
   * As isArray is false, the array operations below return null or zero, and setArrayComponent
   * ignores its input.
   */
  public IType getArrayType() {
    return null;
  }

  public Object makeArrayInstance( int iLength ) {
    return null;
  }

  public Object getArrayComponent( Object array, int iIndex ) throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
    return null;
  }

  public void setArrayComponent( Object array, int iIndex, Object value ) throws IllegalArgumentException, ArrayIndexOutOfBoundsException {

  }

  public int getArrayLength( Object array ) throws IllegalArgumentException {
    return 0;
  }

  public IType getComponentType() {
    return null;
  }

  public boolean isAssignableFrom( IType type ) {

    // Since the constructor put this type's reference into its own hierarchy set, the type is
    // assignable from itself.
    return type.getAllTypesInHierarchy().contains( TypeSystem.getOrCreateTypeReference( this ) );
  }

  public boolean isMutable() {
    return false;
  }

  public ITypeInfo getTypeInfo() {
    // Built on first use from the type reference and dropped by unloadTypeInfo, after which the
    // next call rebuilds it.
    if( _typeInfo == null ) {
      _typeInfo = new QueryTypeInfo( (IQueryType) TypeSystem.getOrCreateTypeReference( this ) );
    }
    return _typeInfo;
  }

  public void unloadTypeInfo() {
    _typeInfo = null;
  }

  // On deserialization, resolve to the type registered under this name
  public Object readResolve() throws ObjectStreamException {
    // Returns the type system's instance under the full name, so deserialized copies collapse into
    // the registered type.
    IType resolvedType = TypeSystem.getByFullName( getName() );
    return resolvedType;
  }

  /**
   * This method indicates if this type is valid or not.
   *
   * @return return true if this type is valid, otherwise false.
   */
  public boolean isValid() {
    return true;
  }

  public int getModifiers() {
    return Modifier.PUBLIC;
  }

  public boolean isAbstract() {
    return false;
  }

  public IEntityType getEntityType() {
    return _entityType;
  }

  public boolean isFinal() {
    return true;
  }

  public String toString() {
    return getName();
  }

  /**
   * The discarded flag is only stored here; callers set and read it.
   */
  public boolean isDiscarded() {
    return _bDiscarded;
  }

  public void setDiscarded( boolean bDiscarded ) {
    _bDiscarded = bDiscarded;
  }

  public boolean isCompoundType() {
    return false;
  }

  public Set<IType> getCompoundTypeComponents() {
    return null;
  }
}
