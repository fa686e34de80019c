/*
 * Collects attribute values under display names and turns each value into a string. Display names
 * must be declared first, and each added value is checked against them. Values can be added one at
 * a time, or pulled from a dictionary query row whose column names are derived from the display
 * names. Building checks that every declared name has a value, then returns the values in
 * declaration order.
 */
package com.elnovio.pl.system.database.support.orastatsreport;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

class AttributesBuilder
{

  static final String ATTRIBUTE_NAMES_NOT_GIVEN_ERROR = "Expected attribute names to be specified";

  static final String ATTRIBUTE_NAME_NOT_EXPECTED_ERROR_PREFIX = "Attribute not expected: ";

  static final String ATTRIBUTE_NAME_NOT_GIVEN_PREFIX = "Expected attributes were not specified: ";

  private final Map<String, String> _attributes = new HashMap<>();

  /**
   * Stays null until withExpectedAttributeDisplayNames is called; the add and build methods throw
   * IllegalStateException while it is null.
   */
  private Set<String> _expectedAttributeDisplayNames;


  public AttributesBuilder withExpectedAttributeDisplayNames( String... expectedAttributeDisplayNames )
  {
    Preconditions.checkNotNull( expectedAttributeDisplayNames );
    // LinkedHashSet keeps the order the names were given, which sets the output order, and
    // silently drops duplicate names.
    LinkedHashSet<String> set = Arrays.stream( expectedAttributeDisplayNames ).collect( Collectors.toCollection( LinkedHashSet::new ) );
    _expectedAttributeDisplayNames = Collections.unmodifiableSet( set );
    return this;
  }

  public AttributesBuilder addAttributeValue( String attributeDisplayName, Object attributeValue )
  {
    verifyExpectedAttributes();
    verifyExpectedAttribute( attributeDisplayName );
    // Adding the same name again overwrites the earlier value; a null value is stored as null.
    _attributes.put( attributeDisplayName, toStringValue( attributeValue ) );
    return this;
  }

  public AttributesBuilder withRowData( DictionaryQueryRow row, AdditionalOperation operation )
  {
    // Needs withExpectedAttributeDisplayNames first; with a null set this loop throws
    // NullPointerException before any check runs.
    for( String attributeName : _expectedAttributeDisplayNames )
    {
      // Maps a display name to a column name, e.g. "Last Analyzed" becomes "LAST_ANALYZED". Names
      // with no matching column are skipped, so building later fails for them.
      String modifiedAttributeName = attributeName.replaceAll( " ", "_" ).toUpperCase();
      if( row.hasColumn( modifiedAttributeName ) )
      {
        Object attributeValue = row.getColumnValue( Object.class, modifiedAttributeName );
        addAttributeValue( attributeName, attributeValue );
        if( operation != null )
        {
          // The optional callback sees the raw value, not the string form.
          operation.operate( attributeName, attributeValue );
        }
      }
    }
    return this;
  }

  public Map<String, String> buildOrderedMap()
  {
    verifyExpectedAttributes();
    verifyAllExpectedAttributes();
    Map<String, String> orderedMap = new LinkedHashMap<>();
    for( String attributeName : _expectedAttributeDisplayNames )
    {
      orderedMap.put( attributeName, _attributes.get( attributeName ) );
    }
    return Collections.unmodifiableMap( orderedMap );
  }

  public String[] buildOrderedArrayOfValues()
  {
    Map<String, String> map = buildOrderedMap();
    // The array has one slot per expected name, in declaration order.
    return _expectedAttributeDisplayNames.stream().map( k -> map.get( k ) ).collect( Collectors.toList() ).toArray( new String[map.size()] );
  }

  private void verifyExpectedAttributes()
  {
    if( _expectedAttributeDisplayNames == null )
    {
      throw new IllegalStateException( ATTRIBUTE_NAMES_NOT_GIVEN_ERROR );
    }
  }

  private void verifyExpectedAttribute( String attributeName )
  {
    if( !_expectedAttributeDisplayNames.contains( attributeName ) )
    {
      throw new IllegalStateException( ATTRIBUTE_NAME_NOT_EXPECTED_ERROR_PREFIX + attributeName );
    }
  }

  private void verifyAllExpectedAttributes()
  {
    // Comparing sizes is enough, because addAttributeValue only stores expected names; equal sizes
    // therefore mean every name has a value.
    if( _expectedAttributeDisplayNames.size() != _attributes.size() )
    {
      Set<String> missingAttributeDisplayNames = new LinkedHashSet<>( _expectedAttributeDisplayNames );
      missingAttributeDisplayNames.removeAll( _attributes.keySet() );
      StringJoiner joiner = new StringJoiner( ", " );
      for( String missingAttributeDisplayName : missingAttributeDisplayNames )
      {
        joiner.add( missingAttributeDisplayName );
      }
      throw new IllegalStateException( ATTRIBUTE_NAME_NOT_GIVEN_PREFIX + joiner.toString() );
    }
  }


  /**
   * DateFormat instances are not thread-safe, so every use of this shared one is wrapped in a
   * synchronized block.
   */
  private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);


  private static String toStringValue( Object attributeValue )
  {
    if( attributeValue == null )
    {
      return null;
    }
    else if( attributeValue instanceof Date )
    {
      synchronized( DATE_FORMAT )
      {
        return DATE_FORMAT.format( (Date)attributeValue );
      }
    }
    else
    {
      return attributeValue.toString();
    }
  }

  ///////////////////////////////////////////////////////
  // CLASSES

  interface AdditionalOperation
  {
    /**
     * Called once for each attribute that withRowData finds, right after its value is stored.
     */
    void operate( String attributeName, Object attributeValue );
  }
}
