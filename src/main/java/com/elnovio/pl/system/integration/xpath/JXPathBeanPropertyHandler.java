/*
 * Lets JXPath walk and write Bean objects: it lists a bean's property names, reads property values
 * and sets them back. getProperty handles the special names refID and _properties first, then
 * resolves normal properties through getPropertyInfo and wraps typelist values and nulls before
 * handing them to JXPath. A thread-local ValueCache keeps array property values per bean. It
 * exists only between initializeValueCache and clearValueCache, which the caller wraps around one
 * evaluation. Read errors are rethrown as JXPathException and also stored with
 * JXPathBeanProperty.setSuppressedException, so the caller can rethrow the real failure
 * afterwards.
 */
package com.elnovio.pl.system.integration.xpath;

import com.elnovio.commons.entity.type.EntityIntrinsicTypeHelper;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.webservices.XMLDataConversionException;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.ClassUtil;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.pl.persistence.core.Bean;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.jxpath.DynamicPropertyHandler;
import org.apache.commons.jxpath.JXPathException;

/**
 * This is the main DynamicPropertyHandler for JXPath processing Bean objects.
 */
public class JXPathBeanPropertyHandler implements DynamicPropertyHandler {

  /**
   * Caches array property values per bean during a single path evaluation, so the same
   * array instance is returned each time.
   */
  private static class ValueCache {
    /**
     * IdentityHashMap keys by object reference, so two distinct bean objects that compare equal
     * still keep separate entries.
     */
    private Map<Bean, Map<IEntityPropertyInfo, Object>> _propertyValuesByBean =
            new IdentityHashMap<Bean, Map<IEntityPropertyInfo, Object>>();

    public boolean hasValue(Bean bean, IEntityPropertyInfo property) {
      Map<IEntityPropertyInfo, Object> valuesByProperty = getValuesByProperty(bean);
      // containsKey is used rather than a null test on the value, so an array value cached as null
      // still counts as cached.
      return valuesByProperty != null && valuesByProperty.containsKey(property);
    }

    public Object getValue(Bean bean, IEntityPropertyInfo property) {
      Map<IEntityPropertyInfo, Object> valuesByProperty = getValuesByProperty(bean);
      return (valuesByProperty != null) ? valuesByProperty.get(property) : null;
    }

    public void setValue(Bean bean, IEntityPropertyInfo property, Object value) {
      Map<IEntityPropertyInfo, Object> valuesByProperty = getValuesByProperty(bean);
      // The per-bean map is created lazily on the first value stored for that bean.
      if (valuesByProperty == null) {
        valuesByProperty = new HashMap<IEntityPropertyInfo, Object>();
        _propertyValuesByBean.put(bean, valuesByProperty);
      }

      valuesByProperty.put(property, value);
    }

    private Map<IEntityPropertyInfo, Object> getValuesByProperty(Bean bean) {
      return _propertyValuesByBean.get(bean);
    }
  }

  /**
   * Null outside an evaluation window; getProperty then reads arrays directly and caches nothing.
   */
  private static ThreadLocal<ValueCache> _valueCache = new ThreadLocal<ValueCache>();
  /**
   * Shared by all threads and keyed by entity type name, with no eviction. Two threads missing at
   * once both compute the names, and the later put wins.
   */
  private static Map<String, String[]> _propNameListByBeanType = Collections.synchronizedMap(new HashMap<String, String[]>());

  public static void initializeValueCache() {
    _valueCache.set(new ValueCache());
  }

  public static void clearValueCache() {
    _valueCache.set(null);
  }

  /**
   * This returns a list of properties during traversal.
   */
  public String[] getPropertyNames(Object obj) {
    Bean bean = (Bean) obj;
    IEntityType type = bean.getIntrinsicType();
        
    String[] propNames = _propNameListByBeanType.get(type.getName());
    if (propNames == null) {
      XPathPropertyFilter filter = new XPathPropertyFilter();
      propNames = filter.getPropertyNames(type);
      _propNameListByBeanType.put(type.getName(), propNames);
    }
    return propNames;
  }

  /**
   * Returns the value for a property. The special names refID and _properties are handled before
   * regular properties.
   */
  public Object getProperty(Object obj, String propName) {
    Bean bean = (Bean) obj;
    IEntityType type = bean.getIntrinsicType();
    try {
      Object value;

      // Matched case-insensitively and checked before any real property lookup, so a bean property
      // named refID is never read through this path.
      if (propName.equalsIgnoreCase("refID")) {
        value = XPathNewBeanRefHandler.instance().getRefId(bean);
      } else if (propName.startsWith("_properties")) {
        // Lists the property names matching the filters that follow the prefix
        propName = propName.substring("_properties".length());
        // For "_properties_a_b" the remainder "_a_b" yields tokens "a" and "b", each added as a
        // filter. A bare "_properties" adds no filters, because StringTokenizer skips empty
        // tokens.
        StringTokenizer tokenizer = new StringTokenizer(propName, "_");
        XPathPropertyFilter filter = new XPathPropertyFilter();
        while (tokenizer.hasMoreTokens()) {
          String property = tokenizer.nextToken();
          if (!filter.addFilter(property)) {
            // Any unknown token aborts the read; the catch below records it as the suppressed
            // exception.
            throw new JXPathException("'" + property + "' is not a valid property filter");
          }
        }

        value = filter.getPropertyNames(type);
      } else {

        IPropertyInfo propertyInfo = JXPathBeanPropertyHandler.getPropertyInfo(type, propName);
        ValueCache valueCache = getValueCache();
        // Only array properties are cached, and only while a cache is installed, so repeated steps
        // over the same bean's array in one evaluation get the first instance read.
        if (propertyInfo instanceof IEntityPropertyInfo &&
                InternalMethods.asIQueryablePropertyInfoInternal((IEntityPropertyInfo) propertyInfo).isArray() && valueCache != null &&
                valueCache.hasValue(bean, (IEntityPropertyInfo) propertyInfo)) {
          value = valueCache.getValue(bean, (IEntityPropertyInfo) propertyInfo);
        } else {
          value = propertyInfo.getAccessor().getValue(bean);
          if (propertyInfo instanceof IEntityPropertyInfo &&
                  InternalMethods.asIQueryablePropertyInfoInternal((IEntityPropertyInfo) propertyInfo).isArray() && valueCache != null) {
            valueCache.setValue(bean, (IEntityPropertyInfo) propertyInfo, value);
          }
        }

        // Typelist values are always wrapped, even when null, so the wrapper can receive a null
        // key; any other null becomes the XPathNullWrapper singleton.
        IType valueType = propertyInfo.getFeatureType();
        if (valueType instanceof ITypeList) {
          value = new XPathTypeKeyWrapper((ITypeList) valueType, (TypeKey) value);
        } else if (value == null) {
          value = XPathNullWrapper.instance();
        }
      }

      return value;
    } catch (Throwable e) {
      // Non-JXPath failures, including XMLDataConversionException from getPropertyInfo, are
      // wrapped first so the stored and thrown exception is the same object.
      if (!(e instanceof JXPathException)) {
        e = new JXPathException(e);
      }
  
      JXPathBeanProperty.setSuppressedException(e);
  
      throw (JXPathException) e;
    }
  }

  /**
   * Set the value of a property on a Bean object.
   */
  public void setProperty(Object obj, String propName, Object value) {
    Bean bean = (Bean) obj;
    IEntityType type = null;
    IPropertyInfo propertyInfo = null;
    try {
      type = bean.getIntrinsicType();
      propertyInfo = getPropertyInfo(type, propName);
      propertyInfo.getAccessor().setValue(bean, value);
    } catch (ClassCastException e) {
      assert propertyInfo != null;
      throw new JXPathException("Property '" + propertyInfo.getName() + "' on '" + type.getRelativeName() +
              "' expects a value of type '" + propertyInfo.getFeatureType().getRelativeName() +
              "' not of type '" + ClassUtil.getNameNoPackage(value.getClass()) + "'");
    } catch (JXPathException e) {
      throw e;
    } catch (Throwable e) {
      throw new JXPathException(e);
    }
  }

  private static ValueCache getValueCache() {
    return _valueCache.get();
  }

  /**
   * Lookup covers the root type and its subtypes. A link property whose requested name ends in
   * "id", in any case, is rejected as unreadable.
   */
  static IPropertyInfo getPropertyInfo(IEntityType type, String propName) throws XMLDataConversionException {
    // include root and subtypes in XML traversal
    IPropertyInfo propertyInfo = EntityIntrinsicTypeHelper.getPropertyFromRootAndSubtypes(type, propName);
    if (propertyInfo == null) {
      throw new XMLDataConversionException("Property '" + propName + "' does not exist on '" + type.getRelativeName() + "'");
    } else if (propertyInfo instanceof IEntityPropertyInfo && InternalMethods.asIQueryablePropertyInfoInternal((IEntityPropertyInfo) propertyInfo).isLink() && propName.toLowerCase().endsWith("id")) {
      throw new XMLDataConversionException("Property '" + propName + "' on '" + type.getRelativeName() + "' is not readable");
    }

    // Readable properties are returned, and so is id even when not readable.
    if (propertyInfo.isReadable() || propName.toLowerCase().equals("id")) {
      return propertyInfo;
    } else {
      throw new XMLDataConversionException("Property '" + propName + "' on '" + type.getRelativeName() + "' is not readable");
    }
  }
}
