package com.elnovio.pl.system.filters;

import com.elnovio.commons.util.TypeSafeKey;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A container for all of the filter keys.
 * The keys encapsulate a class name which must implement BeanBasedQueryFilter.  Filters are
 * created from keys using the static methods in <code>FilterFactory</code>.
 */
public abstract class FilterKeys {

  /**
   * This is shared by every FilterKey. Each key's constructor passes it to TypeSafeKey.
   */
  static HashMap _allKeys = new HashMap();

  /////////////////////////////////////////////////////////////////
  // Static methods
  /////////////////////////////////////////////////////////////////

  /**
   * Get the associated key for a string.
   *
   * @param keyString the string name
   * @return the associated key
   */
  public static FilterKey fromString(String keyString) {
    // An unknown string throws instead of returning null.
    FilterKey key = (FilterKey) _allKeys.get(keyString);

    if (key == null) {
      throw new IllegalArgumentException("No such FilterKey: \"" + keyString + "\"");
    }

    return key;
  }



  /////////////////////////////////////////////////////////////////
  // Inner classes
  /////////////////////////////////////////////////////////////////

  /*
   * A key for a filter
   */
  public static class FilterKey extends TypeSafeKey {
    /**
     * Instantiates a new key for a filter, and registers it.
     *
     * @param keyClass the class for the filter
     */
    protected FilterKey(String keyClass) {
      super(_allKeys, keyClass);
    }

    /**
     * Return the name of the class
     *
     * @return the name of the class
     */
    public String getKeyClass() {
      return (String) getKeyData();
    }

    private void validate() {
      try {
        // Loading the class here makes a misspelled or non-filter key fail at validation time, not
        // when a filter is first created.
        Class keyClass = Class.forName(getKeyClass());
        if (!BeanBasedQueryFilter.class.isAssignableFrom(keyClass)) {
          throw new RuntimeException("Filter key class " + getKeyClass() + " must implement TableFilter.");
        }
      } catch (ClassNotFoundException e) {
        throw new RuntimeException("Filter key class " + getKeyClass() + " not found.");
      }
    }
  }


  /////////////////////////////////////////////////////////////////
  // Validation
  /////////////////////////////////////////////////////////////////

  public static final void validate() {
    // Every registered key is checked. The first bad key throws and stops the loop.
    Collection keys = _allKeys.values();    
    for( Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
      FilterKey key = (FilterKey) iterator.next();
      key.validate();
    }
  }

  /////////////////////////////////////////////////////////////////
  // Private utility methods
  /////////////////////////////////////////////////////////////////

  protected static final FilterKey key(Class keyClass) {
    // Using the fully qualified name lets FilterFactory load the class with Class.forName.
    // Constructing the key also registers it.
    return new FilterKey(keyClass.getName());
  }
}
