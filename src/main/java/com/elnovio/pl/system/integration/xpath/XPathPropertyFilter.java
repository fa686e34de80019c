package com.elnovio.pl.system.integration.xpath;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class applies a set of filter criteria to a list of properties for a particular entity.
 * Only returns property names that pass all entered filter criteria.
 *
 */
class XPathPropertyFilter
{
  //
  // These values are the filter names and should be lowercase.
  final static String READABLE   = "readable";
  final static String WRITEABLE  = "writeable";
  final static String EXPORTABLE = "exportable";
  final static String NULL       = "nullable";
  final static String COLUMN     = "column";
  final static String ARRAY      = "array";
  final static String TYPEKEY    = "typekey";
  final static String LINK       = "link";
  final static String EXTENSION  = "extension";
  final static String HELP       = "help";
  
  private static Set<String>ALL_FILTERS = new HashSet<>(Arrays.asList(
      READABLE, WRITEABLE, EXPORTABLE, NULL, COLUMN, ARRAY, TYPEKEY, LINK, EXTENSION, HELP));

  private Map _filters = new HashMap();
  
  /*
   * Adds a boolean parameter to the filter map; a "non" prefix negates it.
   * 
   * Returns false if the filter name is unknown.
   */
  public boolean addFilter(String property)
  {
    boolean value = true;
          
    // Names are lowercased first, so "NonReadable" and "nonreadable" give the same filter; the
    // constants above must therefore stay lowercase.
    property = property.toLowerCase();
    
    // A "non" prefix is stripped and negates the filter, e.g. "NonWriteable" stores "writeable" =
    // false.
    if(property.startsWith("non")) {
      value = false;
      property = property.substring(3);
    }
    
    if(ALL_FILTERS.contains(property)) {
      // A later filter with the same name replaces the earlier one, so "readable" followed by
      // "nonreadable" leaves false.
      _filters.put(property, new Boolean(value));
      return true;
    }
    return false;
  }
  
  /*
   * Compares property value with the desired filter value.
   * 
   * Returns true if a filter isn't defined for this property.
   */
  private boolean match(boolean propValue, String property)
  {
    Boolean b = (Boolean)_filters.get(property);
    
    if(b != null)
      return propValue == b.booleanValue();
    return true;
  }
  
  public String[] getPropertyNames(IEntityType type)
  {
    // "help" short-circuits all other filters and returns the filter names instead of property
    // names, in no set order.
    if(_filters.containsKey(HELP))
      return ALL_FILTERS.toArray(new String[ALL_FILTERS.size()]);
    
    List propNameList = new ArrayList();
    
    for (Iterator it = type.getEntityProperties(); it.hasNext(); ) {
      IEntityPropInfoInternal propertyInfo = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo)it.next());
      if(include(propertyInfo))
        propNameList.add(propertyInfo.getName());
    } 
    return (String[])propNameList.toArray(new String[propNameList.size()]);
  }
  
  /**
   * Returns true only when every filter set in the map agrees with the property; filters not in
   * the map are ignored.
   */
  public boolean include(IEntityPropInfoInternal propertyInfo)
  {
    // Without a readable or exportable filter, only readable properties are included.
    if(!_filters.containsKey(READABLE) && !_filters.containsKey(EXPORTABLE))
      _filters.put(READABLE, Boolean.TRUE);
    
    // Check each defined filter against the property.
    if(!match(propertyInfo.isReadable(),    READABLE))   return false;
    if(!match(propertyInfo.isWritable(),    WRITEABLE))  return false;
    if(!match(propertyInfo.isExportable(),  EXPORTABLE)) return false;
    // The "nullable" filter is checked against allowNullValue().
    if(!match(propertyInfo.allowNullValue(),NULL))        return false;
    if(!match(propertyInfo.isColumnInDb(),  COLUMN))     return false;
    if(!match(propertyInfo.isArray(),       ARRAY))      return false;
    if(!match(propertyInfo.isTypekey(),     TYPEKEY))    return false;
    if(!match(propertyInfo.isLink(),        LINK))       return false;
    if(!match(propertyInfo.isExtension(),   EXTENSION))  return false;
    
    return true;
  }
}
