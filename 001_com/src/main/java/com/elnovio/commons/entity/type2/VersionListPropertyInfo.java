/*
 * Adds a read-only property named VersionList to an entity type. The getVersionList method info of
 * the entity's Java backing class is looked up once in the constructor, and getValue calls it on
 * the entity instance. The property's type is found by name in the type system on each request,
 * using a name derived from the owning type's relative name. Writes always throw.
 */
package com.elnovio.commons.entity.type2;

import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * IPropertyInfo that represents a VersionList on an entity type.
 */
public class VersionListPropertyInfo extends BaseFeatureInfo implements IPropertyInfo, IPropertyAccessor {

    private IMethodInfo _versionListGetter;
    private String _properyTypeName;

    public VersionListPropertyInfo(IEntityTypeInternal owningType) {
        super(owningType);
        // The getter is resolved once here, so each getValue reuses the same method info instead
        // of searching the type info again.
        IType javaType = TypeSystem.getJavaType(owningType.getBackingClass());
        _versionListGetter = javaType.getTypeInfo().getMethod("getVersionList");
        // The name is the window prefix, a dot, the owner's relative name and "VersionList". For
        // relative name Account this gives the prefix followed by ".AccountVersionList". It must
        // match the name under which the version list type is registered, because getFeatureType
        // looks it up by this string.
        _properyTypeName = CarbonEntityTypeLoader.WINDOW_ENTITY_PREFIX + "." + owningType.getRelativeName() + "VersionList";
    }

    public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
        return Collections.emptyMap();
    }

    public boolean isStatic() {
        return false;
    }

    public String getName() {
        return "VersionList";
    }

    public boolean isReadable() {
        return true;
    }

    /**
     * The caller's type is ignored; the property is never writable for anyone.
     */
    public boolean isWritable(IType whosAskin) {
        return false;
    }

    public boolean isWritable() {
        return isWritable(null);
    }

    public IPropertyAccessor getAccessor() {
        return this;
    }

    public IPresentationInfo getPresentationInfo() {
        return IPresentationInfo.Default.GET;
    }

    public IType getFeatureType() {

        // Looked up on every call and not cached, so the result follows whatever the type system
        // currently holds under that name.
        return TypeSystem.getByFullName(_properyTypeName);
    }

    public Object getValue(Object ctx) {
        // Called with no arguments; ctx is the entity instance whose version list is returned.
        return _versionListGetter.getCallHandler().handleCall(ctx);
    }

    public void setValue(Object ctx, Object value) {
        throw new UnsupportedOperationException("Cannot set the VersionList value");
    }
}
