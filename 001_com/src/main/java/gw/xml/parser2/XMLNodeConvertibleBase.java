/*
 * Builds a node from parsed XML by mapping each attribute onto a reflective setter of the concrete
 * subclass, converting its text to the setter's parameter type, then storing text content and
 * source location. initNode drives the sequence, handleAttribute and convertAttributeName pick the
 * setter, and convertValue does the type conversion. The ignore set, the converted-to-original
 * name map and the logger are static, so every node instance of every subclass shares them.
 */
package gw.xml.parser2;

import gw.config.CommonServices;
import gw.lang.reflect.IEnumConstant;
import gw.lang.reflect.PropertyMethodFinder;
import gw.lang.reflect.TypeSystem;
import gw.util.ILogger;
import gw.xml.FileNameAndLineNumber;
import gw.xml.TextNode;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.enums.EnumUtils;

public abstract class XMLNodeConvertibleBase implements XMLNodeConvertible, Serializable {
  /**
   * Converted attribute names that need no setter, such as "xsi:noNamespaceSchemaLocation", which
   * arrives here as "xsinoNamespaceSchemaLocation".
   */
  protected static Set _ignoreTagSet;

  static {
    _ignoreTagSet = new HashSet();

    // schema keywords that are not treated as node attributes
    _ignoreTagSet.add("xsinoNamespaceSchemaLocation");
    _ignoreTagSet.add("itemPath");
    _ignoreTagSet.add("name");
    _ignoreTagSet.add("xmlnsxsi");
  }

  protected transient static ILogger _logger;
  private FileNameAndLineNumber _location;
  /**
   * Maps a converted attribute name back to the name as written in XML, for example "datatype" to
   * "data-type"; because it is static, the latest node to record a name wins for all nodes.
   */
  protected static Map _originalAttributeNames = new HashMap();

  public void initNode(String elementName, FileNameAndLineNumber location, Map<String, String> attributes, String nodeValue) {
    // Attributes are applied in the map's iteration order, so setters must not depend on one
    // another having run.
    for (Map.Entry<String, String> entry : attributes.entrySet()) {
      handleAttribute(entry.getKey(), entry.getValue());
    }
    if (this instanceof TextNode && nodeValue != null) {
      ((TextNode) this).addText(nodeValue);
      ((TextNode) this).trimText();
    }

    // The location is assigned only after all setters and the text have run, so those setters see
    // the previous value, which is null on a fresh node.
    _location = location;
  }

  public FileNameAndLineNumber getFileNameAndLineNumber() {
    return _location;
  }

  public void setParent(XMLNodeConvertible parent) {

  }

  protected void handleAttribute(String attribName, String value) {
    String name = convertAttributeName(attribName).intern();
    if (name != null) {
      // Only renamed attributes are recorded; getOriginalAttributeName falls back to the name
      // itself for the rest.
      if (!name.equals(attribName)) {
        _originalAttributeNames.put(name, attribName);
      }
      // For example "data-type" becomes "datatype" and the setter sought is "setdatatype"; "class"
      // becomes "clazz" and the setter is "setclazz".
      String methodName = "set" + name;
      Method method = PropertyMethodFinder.getSetterMethodExplicitFavorString(getClass(), methodName);
      if (method != null) {
        Class paramType = method.getParameterTypes()[0];
        Object valueToSet = convertValue(name, value, paramType);
        try {
          method.invoke(this, valueToSet);
        } catch (Exception e) {
          getLogger().error("Error on element " + name + ", " + value, e);
        }
      } else if (!_ignoreTagSet.contains(name)) {
        // attributes without a setter are ignored
      }
    }
  }

  protected String convertAttributeName(String name) {
    // Hyphens and colons are removed, not replaced, so "xmlns:xsi" becomes "xmlnsxsi", one of the
    // ignored names.
    if (name.indexOf('-') != -1) {
      name = name.replaceAll("\\-", ""); // remove hyphen
    }
    if (name.indexOf(':') != -1) {
      name = name.replaceAll("\\:", ""); // remove colon
    }
    if ("class".equals(name)) {
      name = "clazz";
    }

    return name;
  }

  protected String getOriginalAttributeName(String name) {
    String origName = (String) _originalAttributeNames.get(name);
    if (origName == null) {
      origName = name;
    }
    return origName;
  }

  public void nodeFinished() {
  }

  protected final void setParent(BaseAbstractNode node) {
  }

  protected Object convertValue(String attributeName, String value, Class<?> targetClass) {
    if (value == null) {
      return null;
    }
    // Entity and typekey types are checked first and handed to the coercion manager, before any of
    // the plain-Java cases below.
    if (CommonServices.getEntityAccess().isTypekey(TypeSystem.get(targetClass)) ||
            CommonServices.getEntityAccess().isEntityClass(TypeSystem.get(targetClass))) {
      return CommonServices.getCoercionManager().convertValue(value, TypeSystem.get(targetClass));
    } else if (targetClass.isAssignableFrom(String.class)) {
      return value;
    } else if (XSDEnumeratedType.class.isAssignableFrom(targetClass)) {
      try {
        // look up the enumerated type by name
        Object code = targetClass.getMethod("getTypeByName", new Class[]{String.class}).invoke(null, value);
        return code;
      } catch (Exception e) {
        // After logging, control falls through to the generic error below and null is returned.
        getLogger().error("Exception in BaseAbstractNode.convertValue", e);
      }
    } else if (targetClass == boolean.class || targetClass.isAssignableFrom(Boolean.class)) {
      // An empty value gives null rather than false or zero; the same holds for the numeric cases.
      return StringUtils.isEmpty(value) ? null : Boolean.valueOf(value);
    } else if (targetClass == int.class || targetClass.isAssignableFrom(Integer.class)) {
      return StringUtils.isEmpty(value) ? null : Integer.valueOf(value);
    } else if (targetClass == double.class || targetClass.isAssignableFrom(Double.class)) {
      return StringUtils.isEmpty(value) ? null : Double.valueOf(value);
    } else if (targetClass == float.class || targetClass.isAssignableFrom(Float.class)) {
      return StringUtils.isEmpty(value) ? null : Float.valueOf(value);
    } else if (IEnumConstant.class.isAssignableFrom(targetClass)) {
      // The value is lowercased before lookup, so "RED" and "red" both match a constant registered
      // under "red".
      org.apache.commons.lang.enums.Enum enumConstant = EnumUtils.getEnum(targetClass, value.toLowerCase());
      if (enumConstant != null) {
        return enumConstant;
      } else {
        getLogger().error("Could not convert value \"" + value + "\" to class \"" + targetClass.getSimpleName() + "\"");
      }
    } else if (targetClass.isEnum()) {
      try {
        // Unlike the commons-lang case above, this match is case-sensitive on the constant name.
        return Enum.valueOf(targetClass.asSubclass(Enum.class), value);
      } catch (IllegalArgumentException e) {
        getLogger().error("\"" + value + "\" is not a value of enum class " + targetClass.getName());
        return null;
      }
    }

    getLogger().error("No type conversion found for class " + targetClass.getName() + " on attribute \"" + attributeName + "\" with the value \"" + value + "\"");

    return null;
  }

  public void addChild(Object node) {
    // Subclasses that take child nodes must override this.
    throw new UnsupportedOperationException();
  }

  public String getNodeName() {
    String fullName = getClass().getName();
    // For "gw.xml.parser2.Foo" this gives "Foo"; with no package, lastIndexOf returns -1 and the
    // whole name is kept.
    return fullName.substring(fullName.lastIndexOf('.') + 1);
  }

  public ILogger getLogger() {
    if (_logger == null) {
      // Fetched once and cached in the static field for all instances.
      _logger = CommonServices.getEntityAccess().getLogger();
    }

    return _logger;
  }

}
