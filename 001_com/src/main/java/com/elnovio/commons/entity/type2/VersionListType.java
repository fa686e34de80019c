/*
 * Defines the IType for a version list built over one entity type. The name is derived from the
 * owner: the owner's namespace plus ".windowed", a dot, then the owner's relative name plus
 * "VersionList". Its only interface is the EffDatedVersionList type. It has no supertype, and its
 * hierarchy set holds just that interface. Interfaces, hierarchy, type info and array type are
 * computed lazily under the type system's global lock, and unloadTypeInfo clears all four so the
 * next access rebuilds them. When serialized only _name survives, and readResolve replaces the
 * read copy with the instance registered under that name.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.effdate.EffDatedVersionList;
import com.elnovio.commons.entity.type.IVersionListType;

import gw.entity.IEntityType;
import gw.lang.reflect.DefaultArrayType;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGenericTypeVariable;
import gw.util.concurrent.LazyVar;

import java.io.ObjectStreamException;
import java.lang.reflect.Array;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * IType which represents a VersionList on an IEntityType within the GW Typesystem.
 */
class VersionListType implements IType, IVersionListType {
    /**
     * Transient, so a deserialized copy has no owner; readResolve swaps it for the registered
     * instance before it is used.
     */
    private transient IEntityType _ownersType;

    /**
     * The only serialized field; readResolve uses it to find the live type.
     */
    private String _name;

    private transient String _relativeName;
    private transient ITypeLoader _typeLoader;
    /**
     * Volatile so a discard flag set on one thread is seen by readers on others.
     */
    private transient volatile boolean _bDiscarded;

    /**
     * Evaluated on first get under the global type-system lock; after clear() the next get runs
     * init again.
     */
    private transient LazyVar<List<IType>> _interfaces = new LazyVar<List<IType>>(TypeSystem.getGlobalLock()) {
        protected List<IType> init() {
            IType vlIFace = TypeSystem.get(EffDatedVersionList.class);
            return Collections.singletonList(vlIFace);
        }
    };

    private transient LazyVar<VersionListTypeInfo> _typeInfo = new LazyVar<VersionListTypeInfo>(TypeSystem.getGlobalLock()) {
        protected VersionListTypeInfo init() {
            return new VersionListTypeInfo(VersionListType.this);
        }
    };

    /**
     * Built from getInterfaces, so the set holds only the EffDatedVersionList type and does not
     * include this type itself.
     */
    private transient LazyVar<HashSet<IType>> _typesInHierarchy = new LazyVar<HashSet<IType>>(TypeSystem.getGlobalLock()) {
        protected HashSet<IType> init() {
            return new HashSet<IType>(getInterfaces());
        }
    };

    private LazyVar<DefaultArrayType> _arrayType = new LazyVar<DefaultArrayType>(TypeSystem.getGlobalLock()) {
        @Override
        protected DefaultArrayType init() {
            // The array type uses this type as its component and shares this type's loader.
            return new DefaultArrayType(VersionListType.this, null, getTypeLoader());
        }
    };

    public VersionListType(IEntityType ownersType, ITypeLoader typeLoader) {
        _ownersType = ownersType;
        _typeLoader = typeLoader;
        // getNamespace and getRelativeName both read _ownersType, so it must be assigned first.
        // For an owner with namespace a.b and relative name Account, the name becomes
        // a.b.windowed.AccountVersionList.
        _name = getNamespace() + "." + getRelativeName();
    }

    public String getName() {
        return _name;
    }

    public String getDisplayName() {
        return getName();

    }

    public String getRelativeName() {
        // Derived from the owner on first call and cached; it is not serialized.
        if (_relativeName == null) {
            _relativeName = _ownersType.getRelativeName() + "VersionList";
        }
        return _relativeName;
    }

    public IEntityType getOwnersType() {
        return _ownersType;
    }

    public String getNamespace() {
        return _ownersType.getNamespace() + ".windowed";

    }

    public ITypeLoader getTypeLoader() {
        return _typeLoader;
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
        return false;
    }

    public boolean isInterface() {
        return false;
    }

    public boolean isEnum() {
        return false;
    }

    public List<? extends IType> getInterfaces() {
        return _interfaces.get();
    }


    public boolean isParameterizedType() {
        return false;
    }

    public boolean isGenericType() {
        return false;
    }

    public IGenericTypeVariable[] getGenericTypeVariables() {
        return null;
    }

    public IType getParameterizedType(IType... ofType) {
        throw new UnsupportedOperationException(this.getName() + " does not support parameterization.");
    }

    public IType[] getTypeParameters() {
        return null;
    }

    public Set<? extends IType> getAllTypesInHierarchy() {
        return _typesInHierarchy.get();
    }

    public boolean isArray() {
        return false;
    }

    public boolean isPrimitive() {
        return false;
    }

    public IType getArrayType() {
        return _arrayType.get();
    }

    /**
     * Arrays are always EffDatedVersionList[], whatever the owner type, so every version-list type
     * shares one Java array class.
     */
    public Object makeArrayInstance(int iLength) {
        return Array.newInstance(EffDatedVersionList.class, iLength);
    }

    public Object getArrayComponent(Object array, int iIndex) throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
        return Array.get(array, iIndex);
    }

    public void setArrayComponent(Object array, int iIndex, Object value) throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
        Array.set(array, iIndex, value);
    }

    public int getArrayLength(Object array) throws IllegalArgumentException {
        return Array.getLength(array);
    }

    public IType getComponentType() {
        return null;
    }


    /**
     * Assignability follows the owners. A version list over X accepts a version list over Y
     * exactly when X accepts Y. Any type that is not an IVersionListType, including the
     * EffDatedVersionList type itself, gives false.
     */
    public boolean isAssignableFrom(IType type) {
        boolean retVal = false;
        if (type instanceof IVersionListType) {
            retVal = this.getOwnersType().isAssignableFrom(((IVersionListType) type).getOwnersType());
        }
        return retVal;
    }

    public boolean isMutable() {
        return false;
    }

    public ITypeInfo getTypeInfo() {
        return _typeInfo.get();
    }

    /**
     * Clears every lazy value, so type info, array type, interfaces and hierarchy are all rebuilt
     * on next access.
     */
    public void unloadTypeInfo() {
        _typeInfo.clear();
        _arrayType.clear();
        _interfaces.clear();
        _typesInHierarchy.clear();
    }

    /**
     * Requires a type registered under _name at deserialization time; the read object is discarded
     * in favour of what the type system returns.
     */
    public Object readResolve() throws ObjectStreamException {
        return TypeSystem.getByFullName(_name);
    }

    public boolean isValid() {
        return true;
    }

    public int getModifiers() {
        return 0;
    }

    public boolean isAbstract() {
        return false;
    }

    public String toString() {
        return this.getName();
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
        return null;
    }
}
