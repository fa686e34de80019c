/*
 * Fills configuration node objects from SAX element attributes by reflection. For each attribute,
 * parseAttributes normalizes the name, looks up a setter by trying three spellings, converts the
 * string value to the setter's parameter type and invokes the setter. An attribute with no setter
 * goes to the parser context, unless its normalized name is in the ignore set. When a normalized
 * name differs from the XML name, the pair is recorded in a static map shared by every node, so
 * getOriginalAttributeName can recover the source spelling. setParent and nodeFinished do nothing
 * here and are left for subclasses to override.
 */
package gw.xml.parser2;

import gw.config.CommonServices;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IEnumConstant;
import gw.lang.reflect.PropertyMethodFinder;
import gw.pl.logging.LoggerCategory;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.enums.EnumUtils;
import org.slf4j.Logger;
import org.xml.sax.Attributes;

public abstract class BaseAbstractNode implements Serializable
{
  /**
   * Holds normalized names, so the set is matched against names with '-' and ':' already removed;
   * an XML name of the form prefix:attr is stored without its colon.
   */
  protected static Set<String> _ignoreTagSet;
  /**
   * Maps normalized names back to their XML spelling. The map is static, so an entry written while
   * parsing any node is visible to all instances.
   */
  protected static Map<String, String> _originalAttributeNames = new HashMap<String, String>();

  static
  {
    _ignoreTagSet = new HashSet<String>();
    _ignoreTagSet.add( "xsinoNamespaceSchemaLocation" );
    _ignoreTagSet.add( "itemPath" );
    _ignoreTagSet.add( "name" );
    _ignoreTagSet.add( "xmlnsxsi" );
  }

  public void initFromNameAndAttributes( ConfigParserContext parser, String qName, Attributes attributes )
  {
    parseAttributes(parser, attributes);
  }

  public void setParent(BaseAbstractNode parent)
  {
    // by default, do nothing
  }

  public void parseAttributes( ConfigParserContext parser, Attributes attributes )
  {
    for (int i = 0; i < attributes.getLength(); i++)
    {
      String attribName = attributes.getQName(i);
      String name = attribName;
      // The normalized name drives value conversion, the ignore set and unknown-attribute
      // reporting. The setter lookup below is given the raw XML name instead.
      name = convertAttributeName(name);
      String value = attributes.getValue(i);
      if (name != null)
      {
        if (!name.equals(attribName))
        {
          _originalAttributeNames.put(name, attribName);
        }
        Method method = getSetterMethod(this.getClass(), attribName);
        if (method != null)
        {
          Class paramType = method.getParameterTypes()[0];
          Object valueToSet = convertValue(name, value, paramType);
          try
          {
            method.invoke(this, valueToSet);
          }
          catch (Exception e)
          {
            getLogger().error("Error on element " + name + ", " + value, e);
          }
        }
        else
        {
          if( !_ignoreTagSet.contains( name ) )
          {
            // The node is passed along with the name and value, so the context knows which object
            // held the unmatched attribute.
            parser.handleUnknownColumn( this, name, value );
          }
        }
      }
    }
  }

  /**
   * Tries three setter names in turn and returns the first match, or null. For "foo-bar" it tries
   * setFooBar (each removed symbol capitalizes the next letter), then setfoobar (symbols removed,
   * case unchanged), then setFoobar (first letter capitalized).
   */
  static Method getSetterMethod( Class cls, String attr )
  {
    String strCapitalized = Character.toUpperCase(attr.charAt(0)) + (attr.length() > 1 ? attr.substring(1) : "");
    String strCapitalizeSyms = capSyms( strCapitalized );
    Method m = PropertyMethodFinder.getSetterMethodExplicitFavorString( cls, "set" + strCapitalizeSyms );
    if( m != null )
    {
      return m;
    }
    String strDeleteSymbols = deleteSyms( attr );
    m = PropertyMethodFinder.getSetterMethodExplicitFavorString( cls, "set" + strDeleteSymbols );
    if( m != null )
    {
      return m;
    }
    String strFirstCap = Character.toUpperCase( strDeleteSymbols.charAt( 0 ) ) + (strDeleteSymbols.length() > 1 ? strDeleteSymbols.substring(1) : "");
    m = PropertyMethodFinder.getSetterMethodExplicitFavorString( cls, "set" + strFirstCap );
    return m;
  }

  private static String deleteSyms( String name )
  {
    if( name.indexOf( '-' ) != -1 )
    {
      name = StringUtils.replace(name, "-", "");
    }
    if( name.indexOf( ':' ) != -1 )
    {
      name = StringUtils.replace(name, ":", "");
    }
    return name;
  }

  private static String capSyms( String name )
  {
    int i = name.indexOf('-');
    if( i != -1 )
    {
      name = StringUtils.replace(name, "-", "");
      // Only the first '-' position is remembered, so only the letter after the first hyphen is
      // capitalized; "a-b-c" becomes "aBc".
      name = name.substring(0, i) + Character.toUpperCase(name.charAt(i)) + (name.length() > 2 ? name.substring(i + 1) : "");
    }
    i = name.indexOf(':');
    if (i != -1)
    {
      name = StringUtils.replace(name, ":", "");
      name = name.substring(0, i) + Character.toUpperCase(name.charAt(i)) + (name.length() > 2 ? name.substring(i + 1) : "");
    }
    return name;
  }

  protected void handleAttribute(String attribName, String value)
  {
    String name = convertAttributeName(attribName);
    if (name != null)
    {
      if (!name.equals(attribName))
      {
        _originalAttributeNames.put(name, attribName);
      }
      Method method = getSetterMethod(this.getClass(), attribName);
      if (method != null)
      {
        Class paramType = method.getParameterTypes()[0];
        Object valueToSet = convertValue(name, value, paramType);
        try
        {
          method.invoke(this, valueToSet);
        }
        catch (Exception e)
        {
          getLogger().error("Error on element " + name + ", " + value, e);
        }
      }
      else
      {
        // Unlike parseAttributes, this path makes no call to the parser context, so an unknown
        // attribute is dropped without being reported.
        if (!_ignoreTagSet.contains(name))
        {
        }
      }
    }
  }

  protected String convertAttributeName(String name)
  {
    return convertAttributeNameStatic(name);
  }

  /**
   * Strips every '-' and ':' and renames "class" to "clazz". For example, "item-id" becomes
   * "itemid".
   */
  protected static String convertAttributeNameStatic(String name)
  {
    if (name.indexOf('-') != -1)
    {
      name = StringUtils.replace(name, "-", "");
    }
    if (name.indexOf(':') != -1)
    {
      name = StringUtils.replace(name, ":", "");
    }
    if ("class".equals(name))
    {
      name = "clazz";
    }
    return name;
  }

  public String getOriginalAttributeName(String name)
  {
    String origName = _originalAttributeNames.get(name);
    if (origName == null)
    {
      origName = name;
    }
    return origName;
  }

  /**
   * The branches are tried in the order shown, and the first match returns. A String parameter
   * receives the raw value. Boolean.valueOf yields false for anything other than "true" in any
   * case. A non-numeric value makes the Integer, Double or Float parse throw
   * NumberFormatException; in parseAttributes this call comes before the try block, so the
   * exception reaches the caller.
   */
  protected Object convertValue(String attributeName, String value, Class targetClass)
  {
    if (targetClass.isAssignableFrom(String.class))
    {
      return value;
    }
    else if (XSDEnumeratedType.class.isAssignableFrom(targetClass))
    {
      try
      {
        return targetClass.getMethod("getTypeByName", String.class).invoke(null, value);
      }
      catch (Exception e)
      {
        getLogger().error(
            "Exception in BaseAbstractNode.convertValue", e);
      }
    }
    else if (targetClass == Boolean.TYPE || targetClass.isAssignableFrom(Boolean.class))
    {
      return Boolean.valueOf(value);
    }
    else if (targetClass == Integer.TYPE || targetClass.isAssignableFrom(Integer.class))
    {
      return Integer.valueOf(value);
    }
    else if (targetClass == Double.TYPE || targetClass.isAssignableFrom(Double.class))
    {
      return Double.valueOf(value);
    }
    else if (targetClass == Float.TYPE || targetClass.isAssignableFrom(Float.class))
    {
      return Float.valueOf(value);
    }
    else if (IEnumConstant.class.isAssignableFrom(targetClass))
    {
      // The value is lowercased before the lookup, so "Open" and "OPEN" both look up the constant
      // named "open".
      org.apache.commons.lang.enums.Enum enumConstant = EnumUtils.getEnum(targetClass, value.toLowerCase());
      if (enumConstant != null)
      {
        return enumConstant;
      }
      else
      {
        LoggerCategory.CONFIG.error("Could not convert value \"" + value + "\" to class \"" + targetClass.getSimpleName() + "\"");
      }
    }
    LoggerCategory.CONFIG.error("No type conversion found for class " + targetClass.getName());
    return null;
  }

  public String getNodeName()
  {
    String fullName = this.getClass().getName();
    // Returns the class name after the last '.', so a nested class keeps its "Outer$Inner" form.
    return fullName.substring(fullName.lastIndexOf('.') + 1);
  }

  public void nodeFinished()
  {
    /** default, do nothing */
  }

  /**
   * Builds a key from the symbols whose names occur, ignoring case, anywhere in the expression, so
   * a symbol "a" matches inside "ab+1". Each match becomes a "name:type" line, with an empty type
   * part when the symbol has no type.
   */
  protected String makeUid( ISymbolTable symTable, String expr )
  {
    Map symbols = symTable.getSymbols();
    String ret;
    String exprToLower = expr.toLowerCase();
    List<String> pairs = new ArrayList<String>( 2 );
    for( ISymbol s : ((Collection<ISymbol>)symbols.values()) )
    {
      if( exprToLower.contains( s.getName().toLowerCase() ) )
      {
        pairs.add( s.getName() + ':' + (s.getType() == null ? "" : s.getType().getName()) + '\n' );
      }
    }
    int count = pairs.size();
    if( count == 1 )
    {
      ret = pairs.get( 0 );
    }
    else
    if( count > 1 )
    {
      // Sorting keeps the key the same regardless of the order in which the symbol map returns its
      // values.
      Collections.sort( pairs );
      StringBuilder sb = new StringBuilder( 32 );
      for( String pair : pairs )
      {
        sb.append( pair );
      }
      ret = sb.toString();
    }
    else
    {
      ret = "<no symbols>";
    }
    return ret;
  }

  public Logger getLogger()
  {
    return (Logger) CommonServices.getEntityAccess().getLogger();
  }
}
