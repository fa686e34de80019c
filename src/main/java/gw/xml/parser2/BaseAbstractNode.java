/*
 * Builds node objects from XML elements by mapping each attribute to a setter on the concrete
 * subclass, found by reflection. The attribute's string value is converted to the setter's
 * parameter type, and the setter is invoked. Names with no setter go to the parser context unless
 * they are in the ignore set. A static map, shared by every node, records how converted names
 * differ from the names as written, so they can be reported back. makeUid and getLogger are
 * helpers for subclasses.
 */
package gw.xml.parser2;

import gw.api.system.PLLoggerCategory;
import gw.config.CommonServices;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IEnumConstant;
import gw.lang.reflect.PropertyMethodFinder;
import gw.pl.logging.LoggerCategory;
import gw.util.ILogger;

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

/**
 * @deprecated For PCF base class only
 */
@Deprecated
public abstract class BaseAbstractNode implements Serializable {
  /**
   * Keyed by converted name (e.g. "clazz"), valued by the name as written; being static, there is
   * one entry per converted name across all nodes, and a later put overwrites an earlier one.
   */
  protected static Map<String, String> _originalAttributeNames = new HashMap<String, String>();
  /**
   * Holds converted names, which is why colons are gone: "xsi:noNamespaceSchemaLocation" becomes
   * "xsinoNamespaceSchemaLocation" and "xmlns:xsi" becomes "xmlnsxsi".
   */
  protected static Set<String> _ignoreTagSet = new HashSet<String>();

  static {
    _ignoreTagSet.add("xsinoNamespaceSchemaLocation");
    _ignoreTagSet.add("itemPath");
    _ignoreTagSet.add("name");
    _ignoreTagSet.add("xmlnsxsi");
  }

  /**
   * qName is not read here; an overriding subclass can use it before or instead of the attributes.
   */
  public void initFromNameAndAttributes(ConfigParserContext parser, String qName, Attributes attributes) {
    parseAttributes(parser, attributes);
  }

  public void setParent(BaseAbstractNode parent) {
  }

  public void parseAttributes(ConfigParserContext parser, Attributes attributes) {
    for (int i = 0; i < attributes.getLength(); i++) {
      String attribName = attributes.getQName(i);
      String name = attribName;
      // The converted name is used for conversion, logging and the ignore check, while the setter
      // lookup below still uses the raw attribute name.
      name = convertAttributeName(name);
      String value = attributes.getValue(i);
      // A null from an overriding convertAttributeName skips the attribute entirely.
      if (name != null) {
        if (!name.equals(attribName)) {
          _originalAttributeNames.put(name, attribName);
        }

        Method method = getSetterMethod(getClass(), attribName);
        if (method != null) {
          Class paramType = method.getParameterTypes()[0];
          // convertValue may return null, or throw NumberFormatException for bad numeric text;
          // that throw happens outside the try below and leaves the loop.
          Object valueToSet = convertValue(name, value, paramType);
          try {
            // Setter failures, including null passed to a primitive parameter, are logged and the
            // loop moves on to the next attribute.
            method.invoke(this, valueToSet);
          } catch (Exception e) {
            getLogger().error("Error on element " + name + ", " + value, e);
          }
        } else {
          if (!_ignoreTagSet.contains(name)) {
            parser.handleUnknownColumn(this, name, value);
          }
        }
      }
    }
  }

  /**
   * Tries three setter names and returns the first found. The first capitalizes the letter after
   * each removed dash or colon, the second only removes the symbols, and the third removes them
   * and capitalizes the first letter. For "foo-bar" these are setFooBar, setfoobar and setFoobar.
   * attr must be non-empty.
   */
  static Method getSetterMethod(Class cls, String attr) {
    String strCapitalized = Character.toUpperCase(attr.charAt(0)) + (attr.length() > 1 ? attr.substring(1) : "");
    String strCapitalizeSyms = capSyms(strCapitalized);
    Method m = PropertyMethodFinder.getSetterMethodExplicitFavorString(cls, "set" + strCapitalizeSyms);
    if (m != null) {
      return m;
    }
    //Try a second time, this time with all syms deleted
    String strDeleteSymbols = deleteSyms(attr);
    m = PropertyMethodFinder.getSetterMethodExplicitFavorString(cls, "set" + strDeleteSymbols);
    if (m != null) {
      return m;
    }
    String strFirstCap = Character.toUpperCase(strDeleteSymbols.charAt(0)) + (strDeleteSymbols.length() > 1 ? strDeleteSymbols.substring(1) : "");
    m = PropertyMethodFinder.getSetterMethodExplicitFavorString(cls, "set" + strFirstCap);
    return m;
  }

  private static String deleteSyms(String name) {
    if (name.indexOf('-') != -1) {
      name = StringUtils.replace(name, "-", "");
    }
    if (name.indexOf(':') != -1) {
      name = StringUtils.replace(name, ":", "");
    }
    return name;
  }

  /**
   * Removes all dashes and then all colons, upper-casing only the letter at the first removed
   * position of each: "Foo-bar" gives "FooBar", and "A-b-c" gives "ABc".
   */
  private static String capSyms(String name) {
    int i = name.indexOf('-');
    if (i != -1) {
      name = StringUtils.replace(name, "-", "");
      name = name.substring(0, i) + Character.toUpperCase(name.charAt(i)) + (name.length() > 2 ? name.substring(i + 1) : "");
    }
    i = name.indexOf(':');
    if (i != -1) {
      name = StringUtils.replace(name, ":", "");
      name = name.substring(0, i) + Character.toUpperCase(name.charAt(i)) + (name.length() > 2 ? name.substring(i + 1) : "");
    }
    return name;
  }


  /**
   * Applies the same mapping as one pass of parseAttributes to a single name and value, except
   * that a name with no setter is dropped without calling any parser context.
   */
  protected void handleAttribute(String attribName, String value) {
    String name = convertAttributeName(attribName);
    if (name != null) {
      if (!name.equals(attribName)) {
        _originalAttributeNames.put(name, attribName);
      }
      Method method = getSetterMethod(getClass(), attribName);
      if (method != null) {
        Class paramType = method.getParameterTypes()[0];
        Object valueToSet = convertValue(name, value, paramType);
        try {
          method.invoke(this, valueToSet);
        } catch (Exception e) {
          getLogger().error("Error on element " + name + ", " + value, e);
        }
      } else if (!_ignoreTagSet.contains(name)) {
      }
    }
  }

  protected String convertAttributeName(String name) {
    return convertAttributeNameStatic(name);
  }

  /**
   * Removes every dash and colon before the "class" check, so "data-class" becomes "dataclass",
   * while only an exact "class" becomes "clazz".
   */
  protected static String convertAttributeNameStatic(String name) {
    if (name.indexOf('-') != -1) {
      name = StringUtils.replace(name, "-", "");
    }
    if (name.indexOf(':') != -1) {
      name = StringUtils.replace(name, ":", "");
    }
    if ("class".equals(name)) {
      name = "clazz";
    }
    return name;
  }

  /**
   * Gives back the name as written in XML when conversion changed it, otherwise the name passed
   * in.
   */
  public String getOriginalAttributeName(String name) {
    String origName = _originalAttributeNames.get(name);
    if (origName == null) {
      origName = name;
    }
    return origName;
  }

  /**
   * Picks a conversion by target type. String, or any supertype of it such as Object, gets the raw
   * text. XSDEnumeratedType subclasses use their static getTypeByName; wrappers and primitives use
   * valueOf; IEnumConstant types use a commons-lang enum lookup on the lower-cased text. A failed
   * reflection call or enum lookup logs, then falls through to the final error and returns null.
   */
  protected Object convertValue(String attributeName, String value, Class targetClass) {
    if (targetClass.isAssignableFrom(String.class)) {
      return value;
    }

    if (XSDEnumeratedType.class.isAssignableFrom(targetClass)) {
      try {
        return targetClass.getMethod("getTypeByName", String.class).invoke(null, new Object[]{value});

      } catch (Exception e) {
        getLogger().error("Exception in BaseAbstractNode.convertValue", e);
      }
    } else if ((targetClass == boolean.class) || targetClass.isAssignableFrom(Boolean.class)) {
      // Any text other than "true" in any case gives false, so "yes" gives false.
      return Boolean.valueOf(value);
    } else if ((targetClass == int.class) || targetClass.isAssignableFrom(Integer.class)) {
      return Integer.valueOf(value);
    } else if ((targetClass == double.class) || targetClass.isAssignableFrom(Double.class)) {
      return Double.valueOf(value);
    } else if ((targetClass == float.class) || targetClass.isAssignableFrom(Float.class)) {
      return Float.valueOf(value);
    } else if (IEnumConstant.class.isAssignableFrom(targetClass)) {
      org.apache.commons.lang.enums.Enum enumConstant = EnumUtils.getEnum(targetClass, value.toLowerCase());
      if (enumConstant != null) {
        return enumConstant;
      } else {
        LoggerCategory.CONFIG.error("Could not convert value \"" + value + "\" to class \"" + targetClass.getSimpleName() + "\"");
      }
    }

    LoggerCategory.CONFIG.error("No type conversion found for class " + targetClass.getName());

    return null;
  }

  /**
   * Returns an XML element name for the current class by stripping out
   * the package name.
   */
  public String getNodeName() {
    // For gw.xml.parser2.Foo this yields "Foo"; a nested class keeps its "Outer$Inner" form.
    String fullName = getClass().getName();
    return fullName.substring(fullName.lastIndexOf('.') + 1);
  }

  public void nodeFinished() {
  }

  /**
   * Builds a key from the symbols an expression mentions. Each symbol whose name occurs anywhere
   * in expr as a substring adds "name:typeName\n", with the type part empty when untyped. Two or
   * more entries are sorted so the key does not depend on map order: matched symbols b and a give
   * "a:...\nb:...\n". No match gives "<no symbols>".
   */
  protected String makeUid(ISymbolTable symTable, String expr) {
    Map symbols = symTable.getSymbols();
    List<String> pairs = new ArrayList<>(2);
    for (ISymbol s : (Collection<ISymbol>) symbols.values()) {
      if (expr.contains(s.getName())) {
        pairs.add(s.getName() + ':' + (s.getType() == null ? "" : s.getType().getName()) + '\n');
      }
    }
    String ret;
    int count = pairs.size();
    if (count == 1) {
      ret = pairs.get(0);
    } else if (count > 1) {
      Collections.sort(pairs);
      StringBuilder sb = new StringBuilder(32);
      for (String pair : pairs) {
        sb.append(pair);
      }
      ret = sb.toString();
    } else {
      ret = "<no symbols>";
    }
    return ret;
  }

  public Logger getLogger() {
    ILogger useLogger = CommonServices.getEntityAccess().getLogger();
    // Uses the entity-access logger only when it is an SLF4J Logger, otherwise the CONFIG
    // category.
    return useLogger instanceof Logger ? (Logger) useLogger : PLLoggerCategory.CONFIG;
  }
}
