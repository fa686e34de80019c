/*
 * Placeholder Gosu type for symbols whose real type cannot be inferred yet. It is a final,
 * non-generic, non-array class in namespace "pcf", with no supertype, interfaces or hierarchy, and
 * its array operations throw UnsupportedOperationException. The shared instance named
 * "LocationRef" is the normal use. readResolve maps every deserialized instance back to it, and
 * assignability is by identity with it.
 */
package gw.xml.parser2;

import gw.lang.reflect.AbstractType;
import gw.lang.reflect.BaseTypeInfo;
import gw.lang.reflect.DefaultNonLoadableArrayType;
import gw.lang.reflect.INonLoadableType;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGenericTypeVariable;

import java.io.ObjectStreamException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Dummy type for inferred symbols whose values can't yet be inferred. For instance, a LocationRef,
 * or some arbitrary process that will place the symbol on the page.
 *
 * @deprecated not intended for public use
 */
@Deprecated
public class LocationRefType extends AbstractType implements INonLoadableType {
    public static final String NAME = "LocationRef";
    /**
     * The shared instance: isAssignableFrom and readResolve both refer to it, so an instance made
     * through the public constructor is not assignable even from itself.
     */
    private static final LocationRefType INSTANCE = new LocationRefType();
    private static final IGenericTypeVariable[] EMPTY_GENERIC_TYPE_VARIABLE_ARR = new IGenericTypeVariable[0];
    private static final IType[] EMTPY_INTRINSIC_TYPE_ARRAY = new IType[0];
    
    private String _typeName;

    public static LocationRefType getInstance() {
        return INSTANCE;
    }

    private LocationRefType() {
        this(NAME);
    }

    /**
     * Accepts any name, which every name accessor then returns; such an instance still becomes
     * INSTANCE when deserialized.
     */
    public LocationRefType(String typeName) {
        _typeName = typeName;
    }

    @Override
    public String getName() {
        return _typeName;
    }

    public String getErrantTypeName() {
        return _typeName;
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public String getRelativeName() {
        return _typeName;
    }

    @Override
    public String getNamespace() {
        return "pcf";
    }

    @Override
    public ITypeLoader getTypeLoader() {
        return TypeSystem.getDefaultTypeLoader();
    }

    @Override
    public boolean isInterface() {
        return false;
    }

    @Override
    public boolean isEnum() {
        return false;
    }

    @Override
    public List<? extends IType> getInterfaces() {
        return Collections.emptyList();
    }

    @Override
    public IType getSupertype() {
        return null;
    }

    public IType getEnclosingType() {
        return null;
    }

    @Override
    public IType getGenericType() {
        return null;
    }

    public boolean isFinal() {
        return true;
    }

    @Override
    public boolean isParameterizedType() {
        return false;
    }

    @Override
    public boolean isGenericType() {
        return false;
    }

    public IGenericTypeVariable[] getGenericTypeVariables() {
        return EMPTY_GENERIC_TYPE_VARIABLE_ARR;
    }

    @Override
    public IType getParameterizedType(IType ... ofType) {
        return null;
    }

    @Override
    public IType[] getTypeParameters() {
        return EMTPY_INTRINSIC_TYPE_ARRAY;
    }

    @Override
    public Set<? extends IType> getAllTypesInHierarchy() {
        return Collections.emptySet();
    }

    @Override
    public boolean isArray() {
        return false;
    }

    @Override
    public boolean isPrimitive() {
        return false;
    }

    @Override
    public IType getArrayType() {
        // Makes a new array type object on each call, so two calls do not return the same object.
        return new DefaultNonLoadableArrayType(this, null, getTypeLoader());
    }

    @Override
    public Object makeArrayInstance(int iLength) {
        // Only the array type description exists; creating or accessing arrays of this type is
        // unsupported.
        throw new UnsupportedOperationException("makeArrayInstance not implemented by com.elnovio.commons.gosu.typesystem.ErrorType");
    }

    @Override
    public Object getArrayComponent(Object array, int iIndex) throws IllegalArgumentException,
            ArrayIndexOutOfBoundsException {
        throw new UnsupportedOperationException("getArrayComponent not implemented by com.elnovio.commons.gosu.typesystem.ErrorType");
    }

    @Override
    public void setArrayComponent(Object array, int iIndex, Object value) throws IllegalArgumentException,
            ArrayIndexOutOfBoundsException {
        throw new UnsupportedOperationException("setArrayComponent not implemented by com.elnovio.commons.gosu.typesystem.ErrorType");
    }

    @Override
    public int getArrayLength(Object array) throws IllegalArgumentException {
        throw new UnsupportedOperationException("getArrayLength not implemented by com.elnovio.commons.gosu.typesystem.ErrorType");
    }

    @Override
    public IType getComponentType() {
        // Returns itself, so a component-type lookup on this type stays this type.
        return this;
    }

    @Override
    public boolean isAssignableFrom(IType type) {
        // Identity with INSTANCE only: INSTANCE.isAssignableFrom(INSTANCE) is true, while a
        // LocationRefType("X") is accepted by no LocationRefType, including itself.
        return type == INSTANCE;
    }

    public boolean isMutable()
    {
      return true;
    }

    @Override
    public ITypeInfo getTypeInfo()
    {
        // A fresh BaseTypeInfo on each call; nothing is cached, so unloadTypeInfo has nothing to
        // clear.
        return new BaseTypeInfo(this);
    }

    public void unloadTypeInfo()
    {
    }

    public Object readResolve() throws ObjectStreamException
    {
        // Keeps one shared instance after serialization, whatever name the serialized object
        // carried.
        return getInstance();
    }

    @Override
    public boolean isValid()
    {
        return true;
    }

    public int getModifiers() {
        return 1;
    }

    @Override
    public boolean isAbstract() {
        return false;
    }

    public boolean isDiscarded() {
        return false;
    }

    public void setDiscarded(boolean bDiscarded) {
        
    }

    public boolean isCompoundType() {
        return false;
    }

    public Set<IType> getCompoundTypeComponents() {
        // Returns null rather than an empty set, so callers must check before iterating.
        return null;
    }
}
