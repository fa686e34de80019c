/*
 * Base for objects built from XML elements. initNode feeds each attribute through handleAttribute,
 * which normalizes the name, finds a matching setter by reflection, converts the string to the
 * setter's parameter type with convertValue and invokes the setter. Text nodes then receive the
 * element text, and the source location is kept for later lookup. Renamed attributes are recorded
 * in a static map shared by every instance so the original spelling can be recovered.
 */
package gw.xml.parser2;

import com.elnovio.pl.system.gosu.StandardEntityAccess;

import gw.config.CommonServices;
import gw.lang.reflect.IEnumConstant;
import gw.lang.reflect.TypeSystem;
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
import org.slf4j.Logger;

@Deprecated
public abstract class XMLNodeConvertibleBase implements XMLNodeConvertible, Serializable {

  protected static Set _ignoreTagSet = new HashSet();

  protected static transient Logger _logger;

  static {
        _ignoreTagSet.add( "xsinoNamespaceSchemaLocation" );
        _ignoreTagSet.add( "itemPath" );
        _ignoreTagSet.add( "name" );
        _ignoreTagSet.add( "xmlnsxsi" ); 
  }

  private FileNameAndLineNumber _myLocation; 
  /**
   * This map is static and keyed by the normalized name, so one entry serves every node class, and
   * a later put for the same name replaces the earlier one.
   */
  protected static Map _originalAttributeNames = new HashMap();
  
  public void initNode( String elementName, FileNameAndLineNumber location, Map<String,String> attributes, String nodeValue)
  {
    for (Map.Entry<String,String> entry : attributes.entrySet()) {
      handleAttribute( entry.getKey(), entry.getValue() );
    }

    // Attributes are applied before the text, and the location is stored only after both, so
    // setters see whatever location the node held before this call.
    if (this instanceof TextNode && nodeValue != null) {
      ((TextNode) this).addText(nodeValue);
      ((TextNode) this).trimText();
    }
    _myLocation = location; 
  }

  public FileNameAndLineNumber getFileNameAndLineNumber() {
    return _myLocation;
  }

  /**
   * Sets the attribute value through the matching setter of this node; attributes without a setter are ignored.
   */
  @SuppressWarnings("unchecked")
  protected void handleAttribute( String attribName, String value )
  {
    String name = convertAttributeName( attribName ).intern();

    if (name != null)
    {
      if (!name.equals(attribName))
        _originalAttributeNames.put(name, attribName);

      java.lang.reflect.Method method = BaseAbstractNode.getSetterMethod(getClass(), name);
      if (method != null)
      {
        // Only the first parameter type is used and invoke passes one value; that target type
        // picks the branch taken in convertValue.
        Class paramType = method.getParameterTypes()[0];
        // Conversion runs outside the try, so an exception thrown while parsing the value, such as
        // a number format error, leaves this method; failures inside the setter are logged
        // instead.
        Object valueToSet =  convertValue(name,value,paramType);

        try {
          method.invoke(this, valueToSet);
        } catch (Exception e) {
            getLogger().error("Error on element " + name + ", " + value, e);
        }
      }
      else if(_ignoreTagSet.contains(name)) {
        // ignore known ignoreable attributes
      }
    }
  }


  /**
   * Example: "xsi:noNamespaceSchemaLocation" loses its colon and becomes
   * "xsinoNamespaceSchemaLocation", "item-path" becomes "itempath", and "class" becomes "clazz".
   */
  protected String convertAttributeName(String name) {
    if (name.indexOf('-') != -1)
      name = name.replaceAll("\\-", "");

    if (name.indexOf(':') != -1)
      name = name.replaceAll("\\:", "");

    if ("class".equals(name))
      name = "clazz";

    return name;
  }

  protected String getOriginalAttributeName(String name) {
    String origName = (String)_originalAttributeNames.get(name);
    if (origName == null) {
      origName = name;
    }
    return origName;
  }

  @SuppressWarnings("unchecked")
  protected Object convertValue(String attributeName, String value,
                                Class<?> targetClass) {

    if (value == null) {
      return null;
    }

    // Typekey and entity targets are checked first and handed to the coercion manager before any
    // plain Java conversion is tried.
    if( StandardEntityAccess.isTypekey(TypeSystem.get(targetClass)) || CommonServices.getEntityAccess().isEntityClass(TypeSystem.get(targetClass)))
      return CommonServices.getCoercionManager().convertValue(value, TypeSystem.get(targetClass));

    if (targetClass.isAssignableFrom(String.class)) {
      return value;
    } else if (XSDEnumeratedType.class.isAssignableFrom(targetClass)) {
      try {
        // Calls a static getTypeByName(String) on the target class; if that throws, the error is
        // logged and control falls through to the generic no-conversion message, which returns
        // null.
        Method m = targetClass.getMethod("getTypeByName", new Class[]{String.class});
        return m.invoke(null, new Object[]{value});
      } catch (Exception e) {
        getLogger().error("Exception in BaseAbstractNode.convertValue",e);
      }
    } else if (targetClass == boolean.class ||
                targetClass.isAssignableFrom( Boolean.class ) ) {
      // Empty text yields null for each boolean and numeric type; Boolean.valueOf gives true only
      // for "true" in any case, so "yes" becomes false.
      return (StringUtils.isEmpty(value)) ? null : Boolean.valueOf(value);
    } else if (targetClass == int.class ||
                targetClass.isAssignableFrom( Integer.class ) ) {
      return (StringUtils.isEmpty(value)) ? null : Integer.valueOf(value);
    } else if (targetClass == double.class ||
                targetClass.isAssignableFrom( Double.class ) ) {
      return (StringUtils.isEmpty(value)) ? null : Double.valueOf(value);
    } else if (targetClass == float.class ||
                targetClass.isAssignableFrom( Float.class) ) {
      return (StringUtils.isEmpty(value)) ? null : Float.valueOf(value);
    } else if (IEnumConstant.class.isAssignableFrom(targetClass)) {
      org.apache.commons.lang.enums.Enum enumConstant =
          EnumUtils.getEnum(targetClass, value.toLowerCase());
      if (enumConstant != null) {
        return enumConstant;
      } else {
        getLogger().error("Could not convert value \"" + value + "\" to class \"" + targetClass.getSimpleName() + "\"");
      }
    } else if(targetClass.isEnum()) {
      try {
        return Enum.valueOf(targetClass.asSubclass(Enum.class),value);
      }
      catch (IllegalArgumentException iae) {
        getLogger().error("\"" + value + "\" is not a value of enum class " + targetClass.getName());
        return null;
      }
    }
    getLogger().error("No type conversion found for class " + targetClass.getName() +
            " on attribute \"" + attributeName + "\" with the value \"" + value + "\"");
    return null;
  }

  public String getNodeName() {
    String fullName = getClass().getName();
    // Example: a class named "gw.xml.parser2.FooNode" yields "FooNode"; with no dot, lastIndexOf
    // gives -1 and the whole name is kept.
    return fullName.substring( fullName.lastIndexOf('.')+1 );
  }

  public Logger getLogger() {
    if (_logger == null) {
      _logger = (Logger) CommonServices.getEntityAccess().getLogger();
    }
    return _logger;
  }

  public void addChild(Object node) {
    throw new UnsupportedOperationException();
  }

  protected final void setParent(BaseAbstractNode parent) {
  }

  public void setParent(XMLNodeConvertible parent) {
  }

  public void nodeFinished() {
  }
}
