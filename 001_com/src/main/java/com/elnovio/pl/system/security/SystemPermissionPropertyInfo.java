/*
 * Describes one non-object system permission to the Gosu type system as a static, read-only
 * boolean property named after the permission's code. Reading the property asks the current user
 * whether they hold the permission, with no target object. The accessor is created once per
 * property and closes over that property's permission.
 */
package com.elnovio.pl.system.security;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SystemPermissionPropertyInfo extends BaseFeatureInfo
        implements IPropertyInfo {
    private SystemPermissionType _permission;
    private IPropertyAccessor _propertyAccessor;

    public SystemPermissionPropertyInfo(ISystemPermissionsType type, SystemPermissionType permission) {
        super(type);
        _permission = permission;
        _propertyAccessor = new SystemPermissionPropertyAccessor();
    }

    @Override
    public boolean isStatic() {
        return true;
    }

    @Override
    public String getName() {
        return _permission.getCode();
    }

    @Override
    public boolean isReadable() {
        return true;
    }

    @Override
    public boolean isWritable(IType whosAskin) {
        return false;
    }

    @Override
    public boolean isWritable() {
        // Passes no asking type, which gives the same false result.
        return isWritable(null);
    }

    @Override
    public IPropertyAccessor getAccessor() {
        return _propertyAccessor;
    }

    @Override
    public IPresentationInfo getPresentationInfo() {
        return IPresentationInfo.Default.GET;
    }

    @Override
    public IType getFeatureType() {
        return IJavaType.pBOOLEAN;
    }

    public SystemPermissionType getPermissionKey() {
        return _permission;
    }

    public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
        return Collections.emptyMap();
    }

    private class SystemPermissionPropertyAccessor implements IPropertyAccessor {
        @Override
        public Object getValue(Object ctx) {
            UserBase currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
            // With no current user the property reads as FALSE instead of asking any user.
            if (currentUser == null) {
                return Boolean.FALSE;
            }

            // A null bean means the permission is checked on its own, not against any object.
            return currentUser.hasCustomPermission(null, _permission);
        }

        @Override
        public void setValue(Object ctx, Object value) {
            // Any attempt to assign the property throws, which matches isWritable returning false.
            throw new UnsupportedOperationException("Domain permission properties can't be set");
        }
    }
}
