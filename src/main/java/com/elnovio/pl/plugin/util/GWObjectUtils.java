package com.elnovio.pl.plugin.util;

import com.elnovio.external.entity.KeyableEntity;
import com.elnovio.external.typelist.TypeKey;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.regex.Pattern;

/** 
 * Various static utility functions for dealing with GuideWare objects and their
 * interactions with reflection.
 */
public class GWObjectUtils {

    /** Name of an field on a GuideWare object that we'd like to pay attention to */
    private static final String REFTYPE_FIELD_NAME = "refType";
    /** Name of an field on a GuideWare object that we'd like to pay attention to */
    private static final String PUBLICID_FIELD_NAME = "publicID";

    /**
     * Lookups through EnumerationCache ignore case, but isByRef and isNotByRef compare these names
     * with refType's toString case-sensitively.
     */
    private static final String BYREF_ENUM_NAME = "GW_ByRef";
    private static final String NOTBYREF_ENUM_NAME = "GW_NotByRef";

    /** 
     * Checks an object to see if it looks like a GuideWare object.
     * @param obj the Object to check
     * @return true if the object looks like a GuideWare object 
     */
    public static boolean isGWObject(Object obj) {
        // Needed because isEntityType(Object) calls getClass and would throw NullPointerException.
        if (obj == null) {
            return false;
        }
        else if (isEntityType(obj)) {
            return true;
        }
        else {
            return isGWObjectClass(obj.getClass());
        }
    }

    /**
     * Checks a class to see if it looks like a GuideWare class.
     * @param cls the class to check
     * @return true if the class looks like a GuideWare class 
     */
    public static boolean isGWObjectClass(Class cls) {
        // The package check uses matches(), so the whole name must fit.
        // "com.elnovio.ab.webservices.entity" matches, but a three-letter segment or a
        // subpackage does not.
        if (isEntityType(cls)) {
            // It is a KeyableEntity - it's definitely a GuideWare object
            return true;
        }
        else if (cls.getPackage() == null) {
            // No package for locally defined classes or primitive arrays
            return false;
        }
        else {
            // Check whether the package name is com.elnovio.??.webservices.entity 
            return GWOBJECT_PACKAGE_NAME_PATTERN.matcher(cls.getPackage().getName()).matches();
        }
    }

    /**
     * Gets the code that corresponds to the enumeration value of a 
     * GuideWare enumeration.  Type keys give their code, other
     * enumerations their string form.
     * @param enumeration the enumeration value whose code is to be 
     * determined.
     * @return the code of the enumeration value
     */
    public static String getCode(Object enumeration) {
        // Null and non-enumeration values throw IllegalArgumentException here.
        if (!isEnum(enumeration)) {
            throw new IllegalArgumentException("Object not an enumeration");
        }
        String code;
        if (enumeration instanceof TypeKey) {
            code = ((TypeKey)enumeration).getCode();
        }
        else {
            // For non-TypeKey enumerations, the code is whatever toString returns.
            code = enumeration.toString();
        }
        return code;
    }

   /**
    * Get an entity type from an entity instance or proxy class. 
    * @param clazz a class instance that represents an entity type
    * @return the class for clazz if it is an entity type
    * @exception IllegalArgumentException if the class isn't for an entity type
    */
    public static Class getEntityType(Class clazz) {
        // For a proxy, the first interface assignable to KeyableEntity is returned. A proxy with
        // no such interface falls through to the exception.
        if (Proxy.isProxyClass(clazz)) {
            // It's a Proxy - the actual entity type is one of the 
            // interfaces.
            final Class[] interfaces = clazz.getInterfaces();
            for (int i = 0; i < interfaces.length; i++) {
                if (isEntityType(interfaces[i])) {
                    return interfaces[i];
                }
            }
        }
        else if (KeyableEntity.class.isAssignableFrom(clazz)) {
            return clazz;
        }

        throw new IllegalArgumentException(clazz.getName() + " isn't an entity class");
    }

    /**
     * Return true if obj is an entity type
     * @param obj the object instance whose class will be checked
     * @return true if obj is an entity type.
     */
    public static boolean isEntityType(Object obj) {
        // obj must not be null.
        return isEntityType(obj.getClass());
    }

    /**
     * Return true if clazz is an entity class
     * @param clazz the Class instance we want to check
     * @return true if clazz is an entity type.
     */
    public static boolean isEntityType(Class clazz) {
        return KeyableEntity.class.isAssignableFrom(clazz);
    }

    /**
     * Return true if obj is a type code (entity type key)
     * @param obj the object instance whose class will be checked
     * @return true if obj's class is a typecode
     */
    public static boolean isEntityTypeKey(Object obj) {
        return (obj instanceof TypeKey);
    }

    /**
     * Return true if clazz represents a typecode class
     * @param clazz the Class instance we want to check
     * @return true if clazz is the class for a typecode
     */
    public static boolean isEntityTypeKey(Class clazz) {
        return (TypeKey.class.isAssignableFrom(clazz));
    }

    /**
     * Return true if obj is an enumeration of some kind (either a
     * type key or a class from a web services enumeration package).
     * @param obj the object instance that will be checked
     * @return true if obj is an enumeration
     */
    public static boolean isEnum(Object obj) {
        if (obj == null) {
            return false;
        }
        // Any TypeKey instance counts, whatever package its class is in.
        if (isEntityTypeKey(obj)) {
            // Entity type key - we always want to treat this as an enum 
            return true;
        }

        return isEnumClass(obj.getClass());
    }

    /**
     * Return true if cls represents a type key class or a class from a
     * web services enumeration package.
     * @param cls the Class instance that will be checked
     * @return true if cls is an enumeration class
     */
    public static boolean isEnumClass(Class cls) {
        if (isEntityTypeKey(cls)) {
            // Type key classes are enums no matter which package they are in
            return true;
        }
        else if (cls.getPackage() == null) {
            // No package for locally defined classes or primitive arrays
            return false;
        }
        else {
            // Check whether the package name is com.elnovio.??.webservices.enumeration 
            return ENUM_PACKAGE_NAME_PATTERN.matcher(cls.getPackage().getName()).matches();
        }
    }

    /**
     * Sets the refType property on a elnovio object to GW_ByRef to denote
     * that the instance is a reference.
     * @param gwObject the object instance whose refType property is to be 
     * set to GW_ByRef.
     * @exception ReflectionException if an error occurred trying to set
     * refType.
     */
    public static void setByRef(Object gwObject) throws ReflectionException {
        setRefType(gwObject, BYREF_ENUM_NAME);
    }

    /**
     * Sets the refType property on a elnovio object to GW_NotByRef to 
     * denote that the instance is *not* a reference.
     * @param gwObject the object instance whose refType property is to be 
     * set to GW_NotByRef.
     * @exception ReflectionException if an error occurred trying to set
     * refType.
     */
    public static void setNotByRef(Object gwObject) throws ReflectionException {
        setRefType(gwObject, NOTBYREF_ENUM_NAME);
    }

    /**
     * Returns true if gwObject has refType set to GW_ByRef.  
     * @param gwObject the object instance to check
     * @return true if gwObject has a refType attribute that is set to GW_ByRef.
     * @exception ReflectionException if refType could not be read.
     */
    public static boolean isByRef(Object gwObject) throws ReflectionException {
        return BYREF_ENUM_NAME.equals(getRefTypeValue(gwObject));
    }

    /**
     * Returns true if gwObject has refType set to GW_NotByRef. 
     * @param gwObject the object instance to check
     * @return true if gwObject has a refType attribute that is set to GW_NotByRef.
     * @exception ReflectionException if refType could not be read.
     */
    public static boolean isNotByRef(Object gwObject) throws ReflectionException {
        return NOTBYREF_ENUM_NAME.equals(getRefTypeValue(gwObject));
    }

    /**
     * Set a GuideWare entity instance's publicID property.
     * @param gwObject the object instance whose publicID property is to be 
     * set.
     * @param publicID the new value of the publicID
     * @exception ReflectionException if publicID could not be set.
     */
    public static void setPublicID(Object gwObject, String publicID) throws ReflectionException {
        // The class must have a publicID property with a setter. getProperty returns null when
        // there is no such property, and getWriteMethod returns null when the property is
        // read-only.
        PropertyDescriptor publicIDProp = BeanInfoCache.INSTANCE.getProperty(gwObject.getClass(), PUBLICID_FIELD_NAME);
        try {
            // For an entity proxy, the descriptor comes from the entity interface, and invoking
            // the interface method on the proxy dispatches through its handler.
            publicIDProp.getWriteMethod().invoke(gwObject, new Object[] {publicID});
        }
        catch (IllegalAccessException iae) {
            throw new ReflectionException(formatErrorMessage(gwObject, PUBLICID_FIELD_NAME), iae);
        }
        catch (InvocationTargetException ite) {
            throw new ReflectionException(formatErrorMessage(gwObject, PUBLICID_FIELD_NAME), ite);
        }    
    }

    /**
     * Get a GuideWare entity instance's publicID property.
     * @param gwObject the object instance whose publicID property is to be 
     * read.
     * @return the value of the publicID
     * @exception ReflectionException if publicID could not be read.
     */
    public static String getPublicID(Object gwObject) throws ReflectionException {
        PropertyDescriptor publicIDProp = BeanInfoCache.INSTANCE.getProperty(gwObject.getClass(), PUBLICID_FIELD_NAME);
        try {
            // A null argument array is accepted for a zero-parameter getter. The value must be a
            // String or the cast fails.
            return (String) publicIDProp.getReadMethod().invoke(gwObject, null);
        }
        catch (IllegalAccessException iae) {
            throw new ReflectionException(formatErrorMessage(gwObject, PUBLICID_FIELD_NAME), iae);
        }
        catch (InvocationTargetException ite) {
            throw new ReflectionException(formatErrorMessage(gwObject, PUBLICID_FIELD_NAME), ite);
        }    
    }

    /**
     * Sets the refType property on a elnovio object to the specified value.
     * @param gwObject the object instance whose refType property is to be 
     * set.
     * @param refTypeName the name of the enumeration to be assigned to
     * gwObject's refType property.
     * @exception ReflectionException if an error occurred trying to set
     * refType.
     */
    private static void setRefType(Object gwObject, String refTypeName) throws ReflectionException {
        PropertyDescriptor byRefProp = BeanInfoCache.INSTANCE.getProperty(gwObject.getClass(), REFTYPE_FIELD_NAME);
        // The enumeration class is taken from refType's declared type. That class must expose
        // public static values, and getEnum throws IllegalArgumentException if the name is absent.
        Object refTypeInstance = EnumerationCache.INSTANCE.getEnum(byRefProp.getPropertyType(), refTypeName);

        try {
            byRefProp.getWriteMethod().invoke(gwObject, new Object[] {refTypeInstance});
        }
        catch (IllegalAccessException iae) {
            throw new ReflectionException(formatErrorMessage(gwObject, REFTYPE_FIELD_NAME), iae);
        }
        catch (InvocationTargetException ite) {
            throw new ReflectionException(formatErrorMessage(gwObject, REFTYPE_FIELD_NAME), ite);
        }
    }

    /**
     * Return the value of the refType property on a elnovio object. 
     * @param gwObject the object instance whose refType property is to be 
     * read.
     * @return the string form of refType, or null if it is not set
     * @exception ReflectionException if an error occurred trying to read
     * refType.
     */
    private static String getRefTypeValue(Object gwObject) throws ReflectionException {
        String refTypeValue;
        PropertyDescriptor byRefProp = BeanInfoCache.INSTANCE.getProperty(gwObject.getClass(), REFTYPE_FIELD_NAME);
        try {
            Object refTypeObject = byRefProp.getReadMethod().invoke(gwObject, null);
            // An unset refType yields null, so isByRef and isNotByRef both return false.
            refTypeValue = refTypeObject == null ? null : refTypeObject.toString();
        }
        catch (IllegalAccessException iae) {
            throw new ReflectionException(formatErrorMessage(gwObject, REFTYPE_FIELD_NAME), iae);
        }
        catch (InvocationTargetException ite) {
            throw new ReflectionException(formatErrorMessage(gwObject, REFTYPE_FIELD_NAME), ite);
        }
        return refTypeValue;
    }

    private static String formatErrorMessage(Object gwObject, String fieldName) {
        return "Could not access field \"" + fieldName + "\" on class " + gwObject.getClass().getName();
    }

    /** Get Pattern instances for a single package naming schemes for ws beans and enumerations */
    private static final Pattern GWOBJECT_PACKAGE_NAME_PATTERN = Pattern.compile("com\\.guidewire\\.\\w\\w\\.webservices\\.entity");
    /**
     * These static finals are initialised after the methods above are declared. That is fine only
     * because no earlier static initializer calls isGWObjectClass or isEnumClass.
     */
    private static final Pattern ENUM_PACKAGE_NAME_PATTERN = Pattern.compile("com\\.guidewire\\.\\w\\w\\.webservices\\.enumeration");

    /**
     * Private onstructor - this class contains only static methods for use 
     * by other classes
     */
    private GWObjectUtils() {
    }
}
