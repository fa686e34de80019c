/*
 * Fixed, member-less type-system type named LocationRef in the pcf namespace, used through one
 * shared instance. It reports itself as a final, public, non-generic, non-array class with no
 * supertype, interfaces or enclosing type, and loads through the default type loader.
 * Assignability and deserialisation both hinge on that shared instance.
 */
package gw.xml.parser2;

import gw.lang.reflect.BaseTypeInfo;
import gw.lang.reflect.DefaultArrayType;
import gw.lang.reflect.INonLoadableType;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGenericTypeVariable;

import java.io.ObjectStreamException;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LocationRefType implements INonLoadableType {
  public static final String NAME = "LocationRef";

  /**
   * The instance every isAssignableFrom check compares against.
   */
  private static final LocationRefType INSTANCE = new LocationRefType();

  public static LocationRefType getInstance() {
    return LocationRefType.INSTANCE;
  }

  private LocationRefType() {
    this(NAME);
  }

  /**
   * Other names are allowed here, but such instances are not the shared one, so isAssignableFrom
   * rejects them, even when passed to themselves.
   */
  public LocationRefType(String typeName) {
    _typeName = typeName;
  }

  public String getName() {
    return _typeName;
  }

  /**
   * The errant name is simply the type name.
   */
  public String getErrantTypeName()
  {
    return _typeName;
  }

  public String getDisplayName() {
    return getName();
  }

  public String getRelativeName() {
    return _typeName;
  }

  public String getNamespace() {
    return "pcf";
  }

  public ITypeLoader getTypeLoader() {
    return TypeSystem.getDefaultTypeLoader();
  }

  public boolean isInterface()
  {
    return false;
  }

  public boolean isEnum(){
    return false;
  }

  public List<? extends IType> getInterfaces() {
    return EMPTY_TYPE_LIST;
  }

  public IType getSupertype() {
    return null;
  }

  public IType getEnclosingType() {
    // this type has no enclosing type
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
    return EMPTY_GENERIC_TYPE_VARIABLE_ARR;
  }

  public IType getParameterizedType(IType... ofType) {
    return null;
  }

  public IType[] getTypeParameters() {
    return EMTPY_INTRINSIC_TYPE_ARRAY;
  }

  public Set<? extends IType> getAllTypesInHierarchy() {
    return Collections.emptySet();
  }

  public boolean isArray() {
    return false;
  }

  public boolean isPrimitive()
  {
    return false;
  }

  /**
   * A new array type wrapping this one is built on each call; the element operations below all
   * throw UnsupportedOperationException, so arrays of this type can be described but not created
   * or read.
   */
  public IType getArrayType() {
    return new DefaultArrayType(this, null, getTypeLoader());
  }

  public Object makeArrayInstance(int iLength) {
    throw new UnsupportedOperationException("makeArrayInstance not implemented by com.elnovio.commons.gosu.typesystem.ErrorType");
  }

  public Object getArrayComponent(Object array, int iIndex) throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
    throw new UnsupportedOperationException("getArrayComponent not implemented by com.elnovio.commons.gosu.typesystem.ErrorType");
  }

  public void setArrayComponent(Object array, int iIndex, Object value) throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
    throw new UnsupportedOperationException("setArrayComponent not implemented by com.elnovio.commons.gosu.typesystem.ErrorType");
  }

  public int getArrayLength(Object array) throws IllegalArgumentException{
    throw new UnsupportedOperationException("getArrayLength not implemented by com.elnovio.commons.gosu.typesystem.ErrorType");
  }

  /**
   * Returns itself even though isArray is false.
   */
  public IType getComponentType() {
    return this;
  }

  /**
   * Identity check, not name comparison: only the singleton is assignable.
   */
  public boolean isAssignableFrom(IType type) {
    return type == INSTANCE;
  }

  public boolean isMutable() {
    return true;
  }

  /**
   * A fresh BaseTypeInfo is built on each call, so unloadTypeInfo has nothing cached to drop.
   */
  public ITypeInfo getTypeInfo() {
    return new BaseTypeInfo(this);
  }

  public void unloadTypeInfo() {
  }

  /**
   * Deserialisation swaps the read object for the singleton, keeping the identity check in
   * isAssignableFrom true after a round trip.
   */
  public Object readResolve()
      throws ObjectStreamException {
    return getInstance();
  }

  public boolean isValid() {
    return true;
  }

  public int getModifiers() {
    return Modifier.PUBLIC;
  }

  public boolean isAbstract()
  {
    return false;
  }

  public boolean isDiscarded() {
    return false;
  }

  /**
   * Discarded state is not kept; isDiscarded always answers false.
   */
  public void setDiscarded(boolean bDiscarded) {
  }

  public boolean isCompoundType() {
    return false;
  }

  /**
   * Null rather than an empty set, since the type is not compound.
   */
  public Set<IType> getCompoundTypeComponents() {
    return null;
  }

  private String _typeName;

  /**
   * Shared empty arrays returned by the generic accessors instead of allocating on each call.
   */
  private static final IGenericTypeVariable[] EMPTY_GENERIC_TYPE_VARIABLE_ARR = new IGenericTypeVariable[0];
  private static final IType[] EMTPY_INTRINSIC_TYPE_ARRAY = new IType[0];

}
