/*
 * Base for configuration tree nodes that fill themselves from SAX attributes by reflection. Each
 * attribute name is normalised, mapped to a "set"+name setter on the runtime class, and its string
 * value converted to that setter's parameter type before the call. Renamed attributes are recorded
 * in a static map shared by every node so the raw name can be recovered later. Attributes with no
 * setter are reported to the parser context unless their normalised name is on the ignore list,
 * and subclasses hook in through setParent, nodeFinished and the protected conversion methods.
 */
package gw.xml.parser2;

import com.elnovio.logging.LoggerCategory;

import gw.config.CommonServices;
import gw.lang.reflect.IEnumConstant;
import gw.lang.reflect.PropertyMethodFinder;
import gw.util.ILogger;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.enums.EnumUtils;
import org.xml.sax.Attributes;

/**
 * A node in the xml config file tree
 */
public abstract class BaseAbstractNode implements Serializable {
    /**
     * Normalised names that are dropped quietly when no setter exists; e.g.
     * xsi:noNamespaceSchemaLocation normalises to xsinoNamespaceSchemaLocation and xmlns:xsi to
     * xmlnsxsi.
     */
    protected static Set<String> _ignoreTagSet = new HashSet<String>();
    /**
     * Static and shared across all nodes: maps a normalised name to the raw attribute name it came
     * from, with the last write winning when two raw names normalise alike.
     */
    protected static Map<String, String> _originalAttributeNames = new HashMap<String, String>();

    static {
        _ignoreTagSet.add("xsinoNamespaceSchemaLocation");
        _ignoreTagSet.add("itemPath");
        _ignoreTagSet.add("name");
        _ignoreTagSet.add("xmlnsxsi");
    }

    /**
     * qName is unused here; initialisation is just attribute parsing.
     */
    public void initFromNameAndAttributes(ConfigParserContext parser, String qName, Attributes attributes) {
        parseAttributes(parser, attributes);
    }

    public void setParent(BaseAbstractNode parent) {
    }


    public void parseAttributes(ConfigParserContext parser, Attributes attributes) {

        for (int i = 0; i < attributes.getLength(); i++) {
            final String attribName = attributes.getQName(i);
            String name = attribName;

            // A null name, possible only from an override of convertAttributeName, skips the
            // attribute entirely.
            name = convertAttributeName(name);
            String value = attributes.getValue(i);
            // process attribute
            if (name != null) {
                if (!name.equals(attribName)) {
                    _originalAttributeNames.put(name, attribName);
                }

                final String methodName = "set" + name;

                Method method = PropertyMethodFinder.getSetterMethodExplicitFavorString(getClass(), methodName);
                if (method != null) {
                    // The setter's single parameter type decides the conversion; e.g. attribute
                    // class looks up setclazz.
                    Class paramType = method.getParameterTypes()[0];

                    Object valueToSet = convertValue(name, value, paramType);
                    try {
                        // convertValue runs before this try, so a malformed number throws out of
                        // the loop, while setter invocation failures are only logged and the loop
                        // goes on.
                        method.invoke(this, valueToSet);
                    }
                    catch (Exception e) {
                        getLogger().error("Error on element " + name + ", " + value, e);
                    }
                } else if (!_ignoreTagSet.contains(name)) {
                    // Unknown attributes are handed to the parser context with this node and the
                    // raw value.
                    parser.handleUnknownColumn(this, name, value);
                }
            }
        }
    }

    /**
     * Same steps as the loop in parseAttributes for one attribute, except that an attribute with
     * no setter is ignored rather than reported.
     */
    protected void handleAttribute(String attribName, String value) {

        final String name = convertAttributeName(attribName);
        // process attribute
        if (name != null) {
            if (!name.equals(attribName)) {
                _originalAttributeNames.put(name, attribName);
            }

            final String methodName = "set" + name;

            Method method = PropertyMethodFinder.getSetterMethodExplicitFavorString(getClass(), methodName);
            if (method != null) {
                Class paramType = method.getParameterTypes()[0];

                Object valueToSet = convertValue(name, value, paramType);
                try {
                    method.invoke(this, valueToSet);
                }
                catch (Exception e) {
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
     * Removes every dash and colon and renames class; e.g. a-b:c becomes abc and class becomes
     * clazz. A null name throws NullPointerException.
     */
    protected static String convertAttributeNameStatic(String name) {
        // strip dashes and colons from the name
        if (name.indexOf('-') != -1) {
            name = StringUtils.replace(name, "-", "");
        }

        if (name.indexOf(':') != -1) {
            name = StringUtils.replace(name, ":", "");
        }

        // Class is a verboten method name
        if ("class".equals(name)) {
            name = "clazz";
        }

        return name;
    }

    /**
     * Falls back to the given name when no renaming was recorded.
     */
    public String getOriginalAttributeName(String name) {
        String origName = _originalAttributeNames.get(name);
        if (origName == null) {
            origName = name;
        }
        return origName;
    }
    
    protected Object convertValue(String attributeName, String value, Class targetClass) {
        // Checks run in order and the first match wins; String comes first and isAssignableFrom
        // also matches Object, so a setter taking Object receives the raw text.
        if (targetClass.isAssignableFrom(String.class)) {
            return value;
        } else if (XSDEnumeratedType.class.isAssignableFrom(targetClass)) {
            try {
                // Enumerated types are resolved through their static getTypeByName(String); if
                // that throws, the error is logged and control falls through to the final log and
                // a null result.
                return targetClass.getMethod("getTypeByName", new Class[]{String.class}).invoke(null, value);
            } catch (Exception e) {
                getLogger().error("Exception in BaseAbstractNode.convertValue", e);
            }
        } else if (targetClass == Boolean.TYPE || targetClass.isAssignableFrom(Boolean.class)) {
            // Any text other than true, in any case, yields false.
            return Boolean.valueOf(value);
        } else if (targetClass == Integer.TYPE || targetClass.isAssignableFrom(Integer.class)) {
            return Integer.valueOf(value);
        } else if (targetClass == Double.TYPE || targetClass.isAssignableFrom(Double.class)) {
            return Double.valueOf(value);
        } else if (targetClass == Float.TYPE || targetClass.isAssignableFrom(Float.class)) {
            return Float.valueOf(value);
        } else if (IEnumConstant.class.isAssignableFrom(targetClass)) {
            // The value is lower-cased before lookup, so Left and LEFT both look up left.
            final org.apache.commons.lang.enums.Enum enumConstant = EnumUtils.getEnum(targetClass, value.toLowerCase());
            if (enumConstant != null)
                return enumConstant;
            LoggerCategory.CONFIG.error("Could not convert value \"" + value + "\" to class \"" + targetClass.getSimpleName() + "\"");
        }

        // Reached for unsupported types and failed lookups; the caller still invokes the setter
        // with the null.
        LoggerCategory.CONFIG.error("No type conversion found for class " + targetClass.getName());
        return null;
    }

    public String getNodeName() {
        // e.g. gw.xml.parser2.Foo gives Foo, and a nested class keeps its Outer$Inner form.
        String fullName = getClass().getName();
        return fullName.substring(fullName.lastIndexOf('.') + 1);
    }

    public void nodeFinished() {

    }

    public ILogger getLogger() {
        return CommonServices.getEntityAccess().getLogger();
    }
}
