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
 * Helper class to filter out entity properties based on the stated flags.
 */
class XPathPropertyFilter
{
  static final String READABLE = "readable";
  static final String WRITEABLE = "writeable";
  static final String EXPORTABLE = "exportable";
  static final String NULL = "nullable";
  static final String COLUMN = "column";
  static final String ARRAY = "array";
  static final String TYPEKEY = "typekey";
  static final String LINK = "link";
  static final String EXTENSION = "extension";
  static final String HELP = "help";

  /**
   * HELP is listed here so that it can be requested. It is also what the help query prints.
   */
  private static Set ALL_FILTERS = new HashSet( Arrays.asList( new String[] {
    READABLE, WRITEABLE, EXPORTABLE, NULL, COLUMN, ARRAY, TYPEKEY, LINK, EXTENSION, HELP,
  } ) );


  private Map _filters = new HashMap();


  /**
   * Adds a filter for the given flag name; a "non" prefix requires the flag to be false.
   * Returns false if the flag name is unknown.
   */
  public boolean addFilter( String property )
  {
    boolean value = true;
    // Flag names are case-insensitive. For example, "NonNullable" becomes nullable=false, while
    // "null" alone is rejected.
    property = property.toLowerCase();
    if( property.startsWith( "non" ) )
    {
      value = false;
      // Only one "non" prefix is stripped, and the remainder must be an exact flag name.
      property = property.substring( 3 );
    }

    if( ALL_FILTERS.contains( property ) )
    {
      // A later filter on the same flag replaces the earlier one.
      _filters.put( property, new Boolean( value ) );
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * If the property is in the filter, use the filter value, otherwise pass as true.
   */
  private boolean match( boolean propValue, String property )
  {
    // A flag with no filter accepts any property value.
    Boolean b = (Boolean)_filters.get( property );
    if( b != null )
    {
      return propValue == b.booleanValue();
    }
    else
    {
      return true;
    }
  }

  public String[] getPropertyNames( IEntityType type )
  {
    // The help filter short-circuits: it returns the flag names, in set order, instead of property
    // names.
    if( _filters.containsKey( HELP ) )
    {
      return (String[])ALL_FILTERS.toArray( new String[ALL_FILTERS.size()] );
    }

    List<String> propNameList = new ArrayList<String>();
    Iterator it = type.getEntityProperties();
    while( it.hasNext() )
    {
      IEntityPropInfoInternal propertyInfo = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo)it.next());
      if( include( propertyInfo ) )
      {
        propNameList.add( propertyInfo.getName() );
      }
    }

    String[] propNames = (String[]) propNameList.toArray( new String[propNameList.size()] );
    return propNames;
  }

  public boolean include( IEntityPropInfoInternal propertyInfo )
  {
    // Without a readable or exportable filter, only readable properties are included
    if( !_filters.containsKey( READABLE ) && !_filters.containsKey( EXPORTABLE ) )
    {
      // This default is written into _filters on the first include call. It therefore stays in
      // force even if an exportable filter is added afterwards.
      _filters.put( READABLE, Boolean.TRUE );
    }

    // Check each flag of the property against the filters
    if( !match( propertyInfo.isReadable(), READABLE ) )
    {
      // The first flag that fails to match excludes the property.
      return false;
    }
    if( !match( propertyInfo.isWritable(), WRITEABLE ) )
    {
      return false;
    }
    if( !match( propertyInfo.isExportable(), EXPORTABLE ) )
    {
      return false;
    }
    if( !match( propertyInfo.allowNullValue(), NULL ) )
    {
      return false;
    }
    if( !match( propertyInfo.isColumnInDb(), COLUMN ) )
    {
      return false;
    }
    if( !match( propertyInfo.isArray(), ARRAY ) )
    {
      return false;
    }
    if( !match( propertyInfo.isTypekey(), TYPEKEY ) )
    {
      return false;
    }
    if( !match( propertyInfo.isLink(), LINK ) )
    {
      return false;
    }
    if( !match( propertyInfo.isExtension(), EXTENSION ) )
    {
      return false;
    }
    return true;
  }

}
