/*
 * Supplies JXPath with property names, reads and writes for Bean objects, resolving each name to
 * property info on the bean's intrinsic type. Reads support two special names: refID, answered
 * from the new-bean registry, and a _properties prefix that returns filtered property name lists.
 * Array property values are cached per thread while JXPathBeanProperty has the cache open.
 * Typelist and null values are wrapped so JXPath can navigate them. Read errors are rethrown as
 * JXPathException after being recorded in JXPathBeanProperty's suppressed-error slot.
 */
package com.elnovio.pl.system.integration.xpath;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.type.EntityIntrinsicTypeHelper;
import com.elnovio.pl.system.webservices.XMLDataConversionException;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.ClassUtil;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.jxpath.DynamicPropertyHandler;
import org.apache.commons.jxpath.JXPathException;

/*
 * DynamicPropertyHandler for Beans; used for reflective property access using JXPath.
 */
public class JXPathBeanPropertyHandler implements DynamicPropertyHandler {

  /**
   * Per-evaluation store of array property values, keyed by bean identity and then by property
   * info; it has no eviction and lives only until clearValueCache.
   */
  private static class ValueCache {
    /**
     * IdentityHashMap keys by reference, so distinct bean objects never share entries even if they
     * compare equal.
     */
    private Map _propertyValuesByBean = new IdentityHashMap();
    
    public boolean hasValue(Bean bean, IEntityPropertyInfo property) {
      Map valuesByProperty = getValuesByProperty(bean);
      return valuesByProperty != null && valuesByProperty.containsKey(property);
    }
    
    public Object getValue(Bean bean, IEntityPropertyInfo property) {
      Map valuesByProperty = getValuesByProperty(bean);
      return (valuesByProperty != null) ?
         valuesByProperty.get(property) :
         null;
    }
    
    public void setValue(Bean bean, IEntityPropertyInfo property, Object value) {
      Map valuesByProperty = getValuesByProperty(bean);
      if (valuesByProperty == null) {
        valuesByProperty = new HashMap();
        _propertyValuesByBean.put(bean, valuesByProperty);        
      }
      valuesByProperty.put(property, value);
    }
    
    private Map getValuesByProperty(Bean bean) {
      return (Map)_propertyValuesByBean.get(bean);
    }
  }
  /**
   * Holds a ValueCache only between initializeValueCache and clearValueCache; otherwise it is null
   * and caching is skipped.
   */
  private static ThreadLocal _valueCache = new ThreadLocal();
  /**
   * Caches the unfiltered property name list per entity type name across all threads; two threads
   * may compute the same entry at once, and the later put replaces the earlier.
   */
  private static Map _propNameListByBeanType = Collections.synchronizedMap(new HashMap());
  
  public static void initializeValueCache() {
    _valueCache.set(new ValueCache());
  }
  
  public static void clearValueCache() {
    _valueCache.set(null);
  }
  
  public String[] getPropertyNames(Object obj) {
    Bean bean = (Bean) obj;
    IEntityType type = bean.getEntityIntrinsicType();
    // Keyed by type name, so a type's list is built on first request by an XPathPropertyFilter
    // with no filters added, then reused.
    String[] propNames = (String[])_propNameListByBeanType.get(type.getName());
    if (propNames == null) {
      XPathPropertyFilter filter = new XPathPropertyFilter();
      propNames = filter.getPropertyNames(type);
      _propNameListByBeanType.put(type.getName(), propNames);
    }
    return propNames;
  }

  public Object getProperty(Object obj, String propName) {
    Bean bean = (Bean) obj;
    Object value = null;
    IEntityType type = bean.getEntityIntrinsicType();
    try {
      // Compared case-insensitively, so refId and REFID also return the ref ID registered for this
      // bean.
      if (propName.equalsIgnoreCase("refID")) {
        String refId = XPathNewBeanRefHandler.instance().getRefId(bean);
        return refId;
      }
      // For example, _properties_a_b drops the prefix to leave _a_b, which splits on underscores
      // into the filters a and b; any filter that addFilter rejects fails the read, and otherwise
      // the value is the filtered name array.
      if (propName.startsWith("_properties")){
        //the property filters follow the prefix, separated by '_'
        propName = propName.substring("_properties".length());
        StringTokenizer tokenizer = new StringTokenizer(propName, "_");
        XPathPropertyFilter filter = new XPathPropertyFilter();
        while(tokenizer.hasMoreTokens()) {
          String property = tokenizer.nextToken();
          if (!filter.addFilter(property)) {
            throw new JXPathException("'" + property + "' is not a valid property filter");
          }
        }
        value = filter.getPropertyNames(type);
      }
      else {
        IPropertyInfo propertyInfo = JXPathBeanPropertyHandler.getPropertyInfo(type, propName);
          ValueCache valueCache = getValueCache();
          // Only array properties use the cache; a cached entry is returned even when its value is
          // null, since hasValue checks only for the key.
          if (propertyInfo instanceof IEntityPropertyInfo && 
                  ((IEntityPropertyInfo)propertyInfo).isArray() &&
                  valueCache != null &&
                  valueCache.hasValue(bean, (IEntityPropertyInfo) propertyInfo)) {
            value = valueCache.getValue(bean, (IEntityPropertyInfo)propertyInfo);
          }
          else {
            value = propertyInfo.getAccessor().getValue(bean);
            if (propertyInfo instanceof IEntityPropertyInfo &&
                    ((IEntityPropertyInfo)propertyInfo).isArray() &&
                    valueCache != null) {
              valueCache.setValue(bean, (IEntityPropertyInfo) propertyInfo, value);
            }
          }
        
        IType valueType = propertyInfo.getFeatureType();
        // Typelist values are wrapped together with their typelist so JXPath can step into them,
        // and null becomes XPathNullWrapper so the step still yields a node.
        if (valueType instanceof ITypeList) {
          value = new XPathTypeKeyWrapper((ITypeList)valueType, (TypeKey)value);
        }
        else if (value == null) {
          value = XPathNullWrapper.instance();
        }
      }
    }
    catch (Throwable e) {
    	// Recording the error lets JXPathBeanProperty rethrow it after iteration, even if JXPath
    	// catches this exception.
    	if (!(e instanceof JXPathException)) {
    	  e = new JXPathException(e);
    	}
      JXPathBeanProperty.setSuppressedException(e);
      throw (JXPathException)e;
    }
    return value;
  }

  public void setProperty(Object obj, String propName, Object value) {
    Bean bean = (Bean) obj;
    IEntityType type = null;
    IPropertyInfo propertyInfo = null;
    try {
      type = bean.getEntityIntrinsicType();
      propertyInfo = getPropertyInfo(type, propName);
      propertyInfo.getAccessor().setValue(bean, value);
    }
    catch (ClassCastException e) {
      // Reports the expected and actual value types instead of the bare cast failure.
      throw new JXPathException("Property '" + propertyInfo.getName() + "' on '" + type.getRelativeName() + "' " +
                                "expects a value of type '" + propertyInfo.getFeatureType().getRelativeName() + "' " +
                                "not of type '" + ClassUtil.getNameNoPackage(value.getClass()) + "'");
    }
    catch (JXPathException e) {
      throw e;
    }
    catch (Throwable e) {
      throw new JXPathException(e);
    }
  }

  private static ValueCache getValueCache() {
    return ((ValueCache)_valueCache.get());
  }
  
  static IPropertyInfo getPropertyInfo(IEntityType type, String propName) throws XMLDataConversionException {
    // Searches the root type and its subtypes; an unknown name throws XMLDataConversionException,
    // which getProperty wraps like any other failure.
    IPropertyInfo propertyInfo = EntityIntrinsicTypeHelper.getPropertyFromRootAndSubtypes(type, propName);
    if (propertyInfo == null) {
      throw new XMLDataConversionException("Property '" + propName + "' does not exist on '" + type.getRelativeName() + "'");
    }
    //link properties may not be accessed through a name ending in "id"
    if (propertyInfo instanceof IEntityPropertyInfo  &&
        ((IEntityPropertyInfo)propertyInfo).isLink() &&
        propName.toLowerCase().endsWith("id")) {
      // The suffix check ignores case, so a link property reached as OwnerID or ownerid is
      // reported as not readable.
      throw new XMLDataConversionException("Property '" + propName + 
                                           "' on '" + type.getRelativeName() + "' is not readable");
    }
    // Unreadable properties are still returned when the name is id in any letter case.
    if (!propertyInfo.isReadable() && !propName.toLowerCase().equals("id")) {
      throw new XMLDataConversionException("Property '" + propName + 
                                           "' on '" + type.getRelativeName() + "' is not readable");
    }
    return propertyInfo;
  }
}
