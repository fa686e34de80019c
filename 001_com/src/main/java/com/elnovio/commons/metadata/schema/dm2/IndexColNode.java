/*
 * Describes one "indexcol" child of an index: a column name, its 1-based position within the key,
 * and its sort direction. The attribute declarations are built in the static block. Two columns
 * are equal when all three values match, which lets them be compared or hashed as values.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class IndexColNode extends PLXMLNode
{
  public static final XMLAttributeDeclaration<String> NAME;
  public static final XMLAttributeDeclaration<Integer> KEYPOSITION;
  public static final XMLAttributeDeclaration<Boolean> SORTASCENDING;

  public static String getClassDescription()
  {
    return "=======================================================================";
  }

  @Override
  public String getDefaultElementName()
  {
    return "indexcol";
  }

  public String getName()
  {
    return getAttributeValue( NAME );
  }

  public int getKeyPosition()
  {
    // keyposition is declared required, but a missing or non-numeric string still makes
    // Integer.valueOf throw NumberFormatException here.
    return Integer.valueOf( getAttributeValue( KEYPOSITION ) );
  }

  public boolean isSortAscending()
  {
    return Boolean.valueOf( getAttributeValue( SORTASCENDING ) );
  }

  @Override
  public boolean equals( Object o )
  {
    // Identity is checked first as a shortcut; after that, equality depends only on the three
    // attribute values.
    if( this == o ) return true;
    // The classes must match exactly, so an instance of a subclass never equals an IndexColNode.
    if( o == null || getClass() != o.getClass() ) return false;
    final IndexColNode that = ( IndexColNode ) o;
    if( getKeyPosition() != that.getKeyPosition() ) return false;
    if( isSortAscending() != that.isSortAscending() ) return false;
    //noinspection RedundantIfStatement
    if( !getName().equals( that.getName() ) ) return false;
    return true;
  }

  @Override
  public int hashCode()
  {
    // Combines the same three values that equals compares, so equal columns always hash alike. For
    // a name hash h, position 2 and ascending order, the result is (31*h + 2)*31 + 1.
    int result = getName().hashCode();
    result = 31 * result + getKeyPosition();
    result = 31 * result + ( isSortAscending() ? 1 : 0 );
    return result;
  }

  /**
   * Assigns the final static declarations once, when the class initializes; the getters need them
   * to be non-null.
   */
  static
  {
    XMLNodeMetadataBuilder m = new XMLNodeMetadataBuilder();
    NAME = m.attribute( "name", String.class ).required().asSubType( "nmtoken" ).withDescription( "name - required, name of index" ).build();
    KEYPOSITION = m.attribute( "keyposition", Integer.class ).required().withDescription( "keyposition - required, 1-based position of column within the key" ).build();
    SORTASCENDING = m.attribute( "sortascending", Boolean.class ).withDefault( "true" ).withDescription( "sortascending - optional, whether sort direction is ascending. Default is true" ).build();
  }
}
