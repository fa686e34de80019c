package com.elnovio.commons.util;

import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

/**
 * Defines the contract used by code that needs to retrieve configurable
 * property-like values.  Hides the details of the actual implementation that
 * an implementor is using.
 */
public interface PropertyAccess
{ 
  /**
   * Type-system handle for this interface. It is looked up once, when the interface is
   * initialized, and shared by all implementors.
   */
  IJavaType PropertyAccess_TYPE = (IJavaType) TypeSystem.get( PropertyAccess.class );
  
  /**
   * @param key the key representing the property in question.  The value must not be null.
   * @return true if we can find a property with the supplied key, false otherwise.
   */
  boolean hasProperty(PropertyKey key);

  /**
   * @param key the name of the property in question.  The value must not be null.
   * @return true if we can find a property with the supplied key, false otherwise.
   */
  boolean hasProperty(String key);
 
  /**
   * @param propKey the key whose property we're retrieving.  The value must not be null.
   * @return the fully-provessed property value.  This will be locale-specific
   * if the locale being found supports it.  It will also be shared by reference
   * if the locale being found is shared by its parent.
   */
  String getProperty(PropertyKey propKey);

  /**
   * PropertyKey counterpart of getProperty(String, Object[]), which documents args as runtime
   * variable substitutions.
   */
  String getProperty(PropertyKey key, Object[] args );

  /**
   * @param key the property to look up.  The key must not be null.
   * @return the fully-provessed property value.  This will be locale-specific
   * if the locale being found supports it.  It will also be shared by reference
   * if the locale being found is shared by its parent.
   */
  String getProperty(String key);

  /**
   * Retrieves the supplied property composed with user-supplied runtime
   * variations.
   *
   * @param key the property key
   * @param args runtime variable substitutions
   * @return the fully-provessed property value.  This will be locale-specific
   * if the locale being found supports it.  It will also be shared by reference
   * if the locale being found is shared by its parent.
   */
  String getProperty(String key, Object[] args);


  /**
   * Applies a format to an existing, full (concrete) property value.
   *
   * @param value the fully-provessed property value
   * @param format the format to apply
   * @return the fully-provessed property value after applying the format.
   */
  String formatProperty(String value, Object[] format);
  
}
