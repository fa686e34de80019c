/*
 * Represents one node of the display key tree as a type in the Gosu type system. It is final,
 * public and static, and has no supertype, namespace, interfaces, generics or array form. Its name
 * comes from the node. Its type info is built lazily around the type system's reference to this
 * type, and unloading only drops that cache. Feature records for the type-info index come from the
 * node's children: a property record for each child the type info exposes as a property, and a
 * method record for each child holding a compiled key, with one Object parameter per key argument.
 */
package com.elnovio.pl.system.locale;

import gw.lang.GosuShop;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.Modifier;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGenericTypeVariable;
import gw.lang.reflect.java.IJavaType;
import gw.lang.tidb.IFeatureInfoRecord;
import gw.util.Predicate;
import gw.util.PredicatedSet;
import gw.util.SpaceEfficientHashMap;

import java.io.ObjectStreamException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Type for one node of the display key tree, i.e. one segment of a dotted
 * display key symbol. The leaf values of the tree are CompiledDisplayKey
 * instances.
 */
public class DisplayKeyType implements IDisplayKeyType {
  /**
   * Modifier bits for a public static class member, built by setting each flag on zero.
   */
  static final int MODIFIERS =
    Modifier.setClassMember(
      Modifier.setPublic(
        Modifier.setStatic(0, true), true), true);

  /**
   * Transient fields are not serialized; readResolve swaps a deserialized copy for the type
   * registered under _strName, so only the name needs to survive.
   */
  protected transient DisplayKeyTypeLoader _typeLoader;
  protected transient DisplayKeyIntrinsicTypeInfo _typeInfo;
  /**
   * Used as a set whose only key, added in the constructor, is this type's reference.
   */
  private transient Map<IDisplayKeyType, Object> _allTypesInHierarchy;
  private transient DisplayKeyNode _node;
  private transient boolean _bDiscarded; 
  private String _strName;

  DisplayKeyType( DisplayKeyTypeLoader loader, DisplayKeyNode node ) {
    _typeLoader = loader;
    _node = node;
    _strName = _node.getTypeName();
    _allTypesInHierarchy = new SpaceEfficientHashMap();
    // Stores the reference returned by TypeSystem.getOrCreateTypeReference, not this raw object.
    _allTypesInHierarchy.put( (IDisplayKeyType)TypeSystem.getOrCreateTypeReference( this ), null );
  }

  /**
   * Clearing the cache makes the next getTypeInfo call build fresh info.
   */
  public void unloadTypeInfo() {
    setTypeInfo( null );
  }

  public Object readResolve()
    throws ObjectStreamException {
    return TypeSystem.getByFullName( _strName );
  }

  public boolean isValid() {
    return true;
  }

  public int getModifiers() {
    return MODIFIERS;
  }

  public boolean isAbstract() {
    return false;
  }


  public String getName() {
    return _strName;
  }

  public String getDisplayName() {
    return getName();
  }

  public String getRelativeName() {
    return _strName;
  }

  public String getNamespace(){
    return "";
  }

  public DisplayKeyTypeLoader getTypeLoader() {
    return _typeLoader;
  }

  public boolean isInterface() {
    return false;
  }

  public boolean isEnum() {
    return false;
  }

  public List<? extends IType> getInterfaces() {
    return java.util.Collections.emptyList();
  }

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

  public boolean isParameterizedType() {
    return false;
  }

  public boolean isGenericType() {
    return false;
  }

  public IGenericTypeVariable[] getGenericTypeVariables() {
    return new IGenericTypeVariable[ 0 ];
  }

  public IType getParameterizedType( IType... ofType ) {
    return null;
  }

  public IType[] getTypeParameters() {
    return new IType[ 0 ];
  }

  public Set<IDisplayKeyType> getAllTypesInHierarchy() {
    return _allTypesInHierarchy.keySet();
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

  public Object makeArrayInstance( int iLength ) {
    return null;
  }

  public Object getArrayComponent( Object array, int iIndex )
    throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
    return null;
  }

  public void setArrayComponent( Object array, int iIndex, Object value )
    throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
  }

  public int getArrayLength( Object array )
    throws IllegalArgumentException {
    return 0;
  }

  public IType getComponentType() {
    return null;
  }

  /**
   * Compares by full name only, so any type with the same name counts as assignable; the argument
   * must not be null.
   */
  public boolean isAssignableFrom( IType type ) {
    return type.getName().equals( getName() );
  }

  public boolean isMutable() {
    return false;
  }

  public DisplayKeyNode getNode() {
    return _node;
  }


  public ITypeInfo getTypeInfo() {
    if( _typeInfo == null ) {
      // Built on the type reference so the info refers to the registered wrapper rather than this
      // object.
      setTypeInfo( new DisplayKeyIntrinsicTypeInfo(
        (IDisplayKeyType)TypeSystem.getOrCreateTypeReference( this ) ) );
    }
    return _typeInfo;
  }

  public void setTypeInfo( DisplayKeyIntrinsicTypeInfo typeInfo ) {
    _typeInfo = typeInfo;
  }

  public Set<IFeatureInfoRecord> getFeatureInfoRecords( Predicate predicate ) {
    isValid();
    Set<IFeatureInfoRecord> featureInfoRecords = new PredicatedSet( predicate );


    // For example, a child Name holding a two-argument key yields a property record if Name is a
    // property, and a method record for Name(Object, Object).
    for( DisplayKeyNode child : _node.getChildren().values() ) {
      String childName = child.getName();
      IPropertyInfo propertyInfo = getTypeInfo().getProperty( childName );
      if( propertyInfo != null ) {
        IFeatureInfoRecord record = GosuShop.getFeatureInfoRecordFactory().create(
          GosuShop.getFeatureInfoRecordFactory().generateID( propertyInfo ),
          GosuShop.getFeatureInfoRecordFactory().generateID( getTypeInfo() ),
          GosuShop.getFeatureInfoRecordFactory().generateID( propertyInfo ),
          GosuShop.getFeatureInfoRecordFactory().generateID( getTypeInfo() ),
          0, 0, 0, 0,
          IFeatureInfoRecord.DefUse.DECL, null );
        featureInfoRecords.add( record );
      }

      CompiledDisplayKey value = child.getValue();
      if( value != null ) {
        // The method is looked up with Object for each argument, so only the argument count
        // decides the signature.
        IType[] params = new IType[ value.getNumArgs() ];
        for( int i = 0; i < params.length; i++ ) {
          params[ i ] = IJavaType.OBJECT;
        }
        IMethodInfo methodInfo = getTypeInfo().getMethod( childName, params );
        if( methodInfo != null ) {
          IFeatureInfoRecord record = GosuShop.getFeatureInfoRecordFactory().create(
            GosuShop.getFeatureInfoRecordFactory().generateID( methodInfo ),
            GosuShop.getFeatureInfoRecordFactory().generateID( getTypeInfo() ),
            GosuShop.getFeatureInfoRecordFactory().generateID( methodInfo ),
            GosuShop.getFeatureInfoRecordFactory().generateID( getTypeInfo() ),
            0, 0, 0, 0,
            IFeatureInfoRecord.DefUse.DECL, null );
          featureInfoRecords.add( record );
        }
      }
    }

    return featureInfoRecords;
  }

  public void dropInfoForVerification() {
  }

  /**
   * The flag is only stored and reported here.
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
