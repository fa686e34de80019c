package com.elnovio.pl.plugin.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Cache of introspected bean properties, so that each class only has to be
 * introspected once.
 * A Map of Maps is kept in the BeanInfoCache - the first-level Map links
 * Class instances to  a second-level Map.  This second-level Map uses 
 * property names to index the PropertyDescriptor instances.
 * Not all bean information gets cached - only the property descriptors.
 * 
 */
public class BeanInfoCache {

    /** The singleton instance of the bean information cache */
    public static final BeanInfoCache INSTANCE = new BeanInfoCache();

    /** 
     * Map from Class instances to Maps.  The sub-Map has PropertyDescriptor 
     * instances keyed by property names.
     */
    private Map _propertiesByNameByClass = new HashMap();

    /**
     * Get an Iterator over all the properties for cls.  Organizing the
     * iteration this way avoids unnecessary copies in the caller, as well
     * as providing a simpler API.  The iteration order is undefined.
     * @param cls the class to be introspected
     * @return an Iterator over all the fields included in the class
     * @exception ReflectionException if an error occurs within the
     * introspection cycle
     */
    public Iterator iterateProperties(Class cls) throws ReflectionException {
        // Introspection failures are wrapped, but the IllegalArgumentException thrown for
        // duplicate property names passes through unwrapped.
        try {
            // The iterator comes from an unmodifiable map, so its remove() throws
            // UnsupportedOperationException.
            return getPropertiesByName(cls).values().iterator();
        } catch (IntrospectionException ie) {
            throw new ReflectionException("Could not get properties for class " + cls.getName(), ie);
        }
    }

    /**
     * Get the property by name for a specific class
     * @param cls the class to introspect
     * @param propertyName the name of the property that we are looking for
     * @return the property describe for the field with propertyName in
     * class cls, or null if there is none.
     * This method is potentially more efficient than using iterateProperties
     * and scanning for the property so use it when you can.
     * @exception ReflectionException if the class could not be analyzed.
     */
    public PropertyDescriptor getProperty(Class cls, String propertyName) throws ReflectionException {
        try {
            // Returns null when the class has no property of that exact, case-sensitive name.
            return (PropertyDescriptor) getPropertiesByName(cls).get(propertyName);
        } catch (IntrospectionException ie) {
            throw new ReflectionException("Could not get property \"" + propertyName + "\" for class " + cls.getName(), ie);
        }
    }

    /**
     * Get a property for a class by case-insensitive property name.  This is
     * a kind of looser fudge, since properties of classes can contain any
     * mix of case, but it'll get us through.
     * @param cls - the class that we're digging into.
     * @param propertyName - the name of the property we're trying to find. 
     * @return PropertyDescriptor if it exists. null otherwise.
     */
    public PropertyDescriptor getPropertyByCaseInsensitiveName(Class cls, String propertyName) throws ReflectionException {
        // Special-case entity types - for proxies we introspect on the
        // entity interface they implement
        if (GWObjectUtils.isEntityType(cls)) {
            cls = GWObjectUtils.getEntityType(cls);
        }
        Iterator i = iterateProperties(cls);
        PropertyDescriptor propertyDescriptor;
        while(i.hasNext()) {
            propertyDescriptor = (PropertyDescriptor) i.next();
            // This is a linear scan in undefined order. If two properties differ only in case,
            // either one may be returned.
            if (propertyDescriptor.getName().equalsIgnoreCase(propertyName)) {
                return propertyDescriptor;
            }
        }
        // No property matched, ignoring case.
        return null;
    }

    /**
     * Get all the properties for a class.  This operation will check the 
     * cache first and do an expensive introspection if the Class has
     * not already been cached.
     * @param cls the class that is to be introspected
     * @return an unmodifiable Map containing all the properties 
     * @exception IntrospectionException if the class could not be analyzed.
     */
    private Map getPropertiesByName(Class cls) throws IntrospectionException {
        // Special-case entity types - since they're proxied and the proxies are final,
        // we introspect on the proxied type
        if (GWObjectUtils.isEntityType(cls)) {
            // A proxy and its entity interface share one cache entry, keyed by the interface,
            // because only the interface is introspected.
            cls = GWObjectUtils.getEntityType(cls);
        }
        Map propertiesByName;
        // The lock is held only for the lookup, and introspection runs unlocked. Two threads
        // missing together both introspect the same class, and the later put replaces the earlier
        // result.
        synchronized (_propertiesByNameByClass) {
            propertiesByName = (Map) _propertiesByNameByClass.get(cls);
        }
        if (propertiesByName == null) {
            // Nothing in the cache - do the introspection and cache the output
            propertiesByName = new HashMap();
            // The bean info includes inherited properties, including "class" from Object.
            PropertyDescriptor[] properties = Introspector.getBeanInfo(cls).getPropertyDescriptors();
            for (int i = 0; i < properties.length; i++) {
                PropertyDescriptor property = properties[i];
                Object prev = propertiesByName.put(property.getName(), property);
                // A duplicate name aborts before anything is cached, so every later call for this
                // class retries and throws again.
                if (prev != null) {
                    throw new IllegalArgumentException("Found more than one property for class \"" + 
                            cls.getName() + "\" with name \"" + 
                            property.getName() + "\"");
                }
            }

           // Make the Map unmodifiable so noone can inadvertantly muck with the cache
            propertiesByName = Collections.unmodifiableMap(propertiesByName);
            // The map is stored unmodifiable, so callers can be handed its values view without
            // copying.
            synchronized (_propertiesByNameByClass) {
                _propertiesByNameByClass.put(cls, propertiesByName);
            }
        }
        return propertiesByName;
   }
}
