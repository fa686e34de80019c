/*
 * Builds the member list of a permissions type from every SystemPermissionType key. The owning
 * type's loader decides, key by key, whether a key is an object permission. Object permissions
 * become static boolean methods that take a Bean, and all other keys become read-only boolean
 * properties. The type offers no constructors or events, so Gosu code can only read these
 * properties or call these methods on the type itself.
 */
package com.elnovio.pl.system.security;

import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IEventInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.util.CaseInsensitiveHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SystemPermissionsTypeInfo extends BaseFeatureInfo implements ITypeInfo {
    private List _properties;
    private CaseInsensitiveHashMap _propertyMap;
    private List _methods;

    /**
     * All members are built once here; keys added to SystemPermissionType afterwards are not seen
     * by this instance.
     */
    public SystemPermissionsTypeInfo(ISystemPermissionsType intrType) {
        super(intrType);

        Iterator it = SystemPermissionType.getAllTypeKeys().iterator();
        _properties = new ArrayList();
        _propertyMap = new CaseInsensitiveHashMap();
        _methods = new ArrayList();
        while (it.hasNext()) {
            SystemPermissionType systemPermission = (SystemPermissionType) it.next();
            // The owning type's loader must be a PermissionsTypeLoader, or this cast throws
            // ClassCastException.
            if (((PermissionsTypeLoader) intrType.getTypeLoader()).isObjectPermission(systemPermission)) {
                _methods.add(new SystemPermissionMethodInfo(intrType, systemPermission));
            } else {
                SystemPermissionPropertyInfo property = new SystemPermissionPropertyInfo(intrType, systemPermission);
                _properties.add(property);
                // Properties are also indexed by code in a case-insensitive map; methods are only
                // kept in a list and are searched on lookup.
                _propertyMap.put(property.getName(), property);
            }
        }
    }

    public boolean isStatic() {
        return false;
    }

    public String getName() {
        // Reuses the owning type's relative name as this type info's name.
        return getOwnersType().getRelativeName();
    }

    public List<? extends IPropertyInfo> getProperties() {
        return _properties;
    }

    public IPropertyInfo getProperty(CharSequence propName) {
        // Lookup ignores case, so a property with code "viewAdmin" is also found as "VIEWADMIN";
        // an unknown name returns null.
        return (IPropertyInfo) _propertyMap.get(propName);
    }

    public CharSequence getRealPropertyName(CharSequence propName) {
        // Resolves a name in the wrong case to the registered spelling, searching only property
        // names.
        return ITypeInfo.FIND.findCorrectString(propName, _propertyMap.keySet());
    }

    public List getMethods() {
        return _methods;
    }

    public IMethodInfo getMethod(CharSequence methodName, IType... params) {
        // Searches the method list by name and parameter types; each permission method takes a
        // single Bean.
        return ITypeInfo.FIND.method(getMethods(), methodName, params);
    }

    public List getConstructors() {
        return Collections.EMPTY_LIST;
    }

    /**
     * No constructors exist, so constructor lookup always returns null.
     */
    public IConstructorInfo getConstructor(IType... params) {
        return null;
    }

    public IMethodInfo getCallableMethod(CharSequence strMethod, IType... params) {
        return ITypeInfo.FIND.callableMethod(getMethods(), strMethod, params);
    }

    public IConstructorInfo getCallableConstructor(IType... params) {
        return ITypeInfo.FIND.callableConstructor(getConstructors(), params);
    }

    public List getEvents() {
        return Collections.EMPTY_LIST;
    }

    /**
     * No events exist, so event lookup always returns null.
     */
    public IEventInfo getEvent(CharSequence strEvent) {
        return null;
    }

    public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
        return Collections.emptyMap();
    }
}
