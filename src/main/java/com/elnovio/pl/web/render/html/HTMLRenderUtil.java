/*
 * Low-level helpers that write HTML tags and attributes piece by piece to a Writer. They wrap any
 * IOException in RuntimeException. A start tag is written as prefix, attributes, then suffix, so
 * printTagPrefix must come before any printAttribute call and printTagSuffix must close it.
 * Attribute values are escaped for HTML attributes. The constants name the spacer image path
 * shared with TableRenderUtil.
 */
package com.elnovio.pl.web.render.html;

import gw.pl.util.HTMLEscapeUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;

public class HTMLRenderUtil
{
  /**
   * A marker value: printAttribute writes the attribute name alone, with no "=value", when it gets
   * this string.
   */
  public static final String NO_VALUE = "\0";

  public static final String NBSP = "&nbsp;";
  public static final String BSP = "&#32;";
  public static final String BR = "<br>";

  public static final String IMAGES_SUBDIR = "images";
  public static final String TRANS_PIXEL_FILENAME = "trans_pixel.png";

  private HTMLRenderUtil()
  {

  }

  public static String escape( String strContent )
  {
    return HTMLEscapeUtil.escape( strContent );
  }

  /**
   * A null value writes nothing at all, not even the name. Otherwise a leading space separates
   * this attribute from the tag name or the previous attribute.
   */
  public static void printAttribute( Writer out, String name, String value )
  {
    if( value == null )
    {
      return;
    }

    try
    {
      out.write( ' ' );
      out.write( name );
      if( !value.equals( NO_VALUE ) )
      {
        out.write( "=\"" );
        out.write( HTMLEscapeUtil.escapeAttribute( value ) );
        out.write( "\"" );
      }
    }
    catch( IOException e )
    {
      throw new RuntimeException( e );
    }
  }

  /**
   * Each row is either {name}, written as a bare attribute, or {name, value}. A row of any other
   * length throws IllegalArgumentException. Rows whose value is null are skipped by
   * printAttribute.
   */
  public static void printAttributes( Writer out, String[][] namesAndValues )
  {
    if( namesAndValues == null )
    {
      return;
    }

    for( int i = 0; i < namesAndValues.length; i++ )
    {
      String[] nameAndValue = namesAndValues[i];
      if( nameAndValue.length == 1 )
      {
        printAttribute( out, nameAndValue[0], NO_VALUE );
      }
      else if( nameAndValue.length == 2 )
      {
        printAttribute( out, nameAndValue[0], nameAndValue[1] );
      }
      else
      {
        throw new IllegalArgumentException( "HTMLUtil.printAttributes: Bad name value pair: " + Arrays.asList( nameAndValue ) );
      }
    }
  }

  public static void printTagPrefix( Writer out, String tagName )
  {
    try
    {
      out.write( "<" );
      out.write( tagName );
    }
    catch( IOException e )
    {
      throw new RuntimeException( e );
    }
  }

  public static void printTagSuffix( Writer out )
  {
    printTagSuffix( out, false );
  }

  /**
   * endsTag true closes with "/>" for a self-closing tag.
   */
  public static void printTagSuffix( Writer out, boolean endsTag )
  {
    try
    {
      out.write( endsTag ? "/>" : ">" );
    }
    catch( IOException e )
    {
      throw new RuntimeException( e );
    }
  }

  public static void printEndTag( Writer out, String tagName )
  {
    try
    {
      out.write( "</" );
      out.write( tagName );
      out.write( ">" );
    }
    catch( IOException e )
    {
      throw new RuntimeException( e );
    }
  }

  public static void printStartTag( Writer out, String tagName, String attrName, String attrValue )
  {
    printTagPrefix( out, tagName );
    printAttribute( out, attrName, attrValue );
    printTagSuffix( out );
  }

  public static void printStartTag( Writer out, String tagName, String[][] attributes )
  {
    printStartTag( out, tagName, attributes, (String[][])null );
  }

  /**
   * When additionalAttributes is given, both arrays are merged through a HashMap. Entries from
   * attributes are put second, so they win on a clash. Output order then follows the HashMap, not
   * the input order. Without additionalAttributes, attributes are printed as given. Merged rows
   * must have two elements, because attr[1] is read.
   */
  public static void printStartTag( Writer out, String tagName, String[][] attributes, String[][] additionalAttributes )
  {
    printTagPrefix( out, tagName );
    if( additionalAttributes != null )
    {
      HashMap<String, String> attrMap = new HashMap<>();
      for( int i = 0; i < additionalAttributes.length; i++ )
      {
        String[] attr = additionalAttributes[i];
        attrMap.put( attr[0], attr[1] );
      }
      if( attributes != null )
      {
        for( int i = 0; i < attributes.length; i++ )
        {
          String[] attr = attributes[i];
          attrMap.put( attr[0], attr[1] );
        }
      }
      // The merged array is rebuilt with one {name, value} row per distinct name.
      attributes = new String[attrMap.size()][2];
      int i = 0;
      for( String key : attrMap.keySet() )
      {
        attributes[i++] = new String[] {
          key, attrMap.get( key ) };
      }
    }
    printAttributes( out, attributes );
    printTagSuffix( out );
  }

  public static void printStartTag( Writer out, String tagName )
  {
    printTagPrefix( out, tagName );
    printTagSuffix( out );
  }

  /**
   * Adds pad non-breaking spaces on each side. For example pad("x", 2) gives
   * "&nbsp;&nbsp;x&nbsp;&nbsp;". A negative pad returns s unchanged. The builder capacity is sized
   * for the final length.
   */
  public static String pad( String s, int pad )
  {
    if( pad < 0 )
    {
      return s;
    }
    StringBuilder newString = new StringBuilder( s.length() + ( 2 * pad * NBSP.length() ) );
    newString.append( s );
    for( int i = 0; i < pad; i++ )
    {
      // Each pass adds one NBSP at the front and one at the back. Insert at index 0 shifts the
      // whole buffer.
      newString.insert( 0, NBSP );
      newString.append( NBSP );
    }
    return newString.toString();
  }

  /**
   * Writes a borderless transparent image of the given size. Its relative src matches the file
   * that TableRenderUtil.copyImageFile creates.
   */
  public static void printSpacer( Writer out, String width, String height )
  {
    printTagPrefix( out, "img" );
    printAttribute( out, "src", IMAGES_SUBDIR + "/" + TRANS_PIXEL_FILENAME );
    printAttribute( out, "width", width );
    printAttribute( out, "height", height );
    printAttribute( out, "border", "0" );
    printTagSuffix( out );
  }
}
