// Stand-in for the scripting-language runtime's gw.internal.xml.ws.server.marshal.EnumMarshalInfo (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws.server.marshal;

import gw.lang.reflect.IEnumData;
import gw.lang.reflect.IEnumType;
import gw.lang.reflect.IEnumValue;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaBackedType;
import gw.xml.XmlElement;
import gw.xml.ws.WebServiceException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values of an enumeration, which travel as their code: a Java enum's name, or the name of the public static final
 * field that holds the value in a class that lists its values so.
 */
public class EnumMarshalInfo extends MarshalInfo {

  public EnumMarshalInfo(IType type, boolean component) {
    super(type, component);
  }

  /** Where the values of the enumeration are looked up by code: the type itself where it is one. */
  protected IEnumData getEnumData() {
    return getType() instanceof IEnumData ? (IEnumData) getType() : null;
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public Object unmarshal(XmlElement element) {
    String code = element.get$Text() == null ? "" : element.get$Text().trim();
    IEnumData data = getEnumData();
    if (data instanceof IEnumType) {
      IEnumValue value = ((IEnumType) data).getEnumValue(code);
      if (value == null) {
        throw new WebServiceException("No " + getType().getName() + " of code " + code, true);
      }
      return value;
    }
    if (getType() instanceof IJavaBackedType && ((IJavaBackedType) getType()).getBackingClass().isEnum()) {
      try {
        return Enum.valueOf((Class<Enum>) ((IJavaBackedType) getType()).getBackingClass(), code);
      }
      catch (IllegalArgumentException e) {
        throw new WebServiceException("No " + getType().getName() + " of code " + code, true);
      }
    }
    Object constant = getType() instanceof IJavaBackedType ? constants(((IJavaBackedType) getType()).getBackingClass()).get(code) : null;
    if (constant != null) {
      return constant;
    }
    throw new WebServiceException("No " + getType().getName() + " of code " + code, true);
  }

  /** The values of a class that lists them as its public static final fields of its own type, by field name. */
  public static Map<String, Object> constants(Class<?> javaClass) {
    Map<String, Object> constants = new LinkedHashMap<>();
    for (Field field : javaClass.getFields()) {
      int modifiers = field.getModifiers();
      if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && field.getType() == javaClass) {
        try {
          constants.put(field.getName(), field.get(null));
        } catch (IllegalAccessException e) {
          // not a value
        }
      }
    }
    return constants;
  }

  @Override
  public void marshal(XmlElement element, Object value) {
    String code = value instanceof IEnumValue ? ((IEnumValue) value).getCode() : value instanceof Enum ? ((Enum<?>) value).name() : null;
    if (code == null) {
      for (Map.Entry<String, Object> constant : constants(value.getClass()).entrySet()) {
        code = constant.getValue() == value ? constant.getKey() : code;
      }
    }
    element.set$Text(code != null ? code : value.toString());
  }

  /** The codes travel as strings. */
  @Override
  public void declareType(XmlElement declaration, XmlElement schema) {
    declaration.setAttributeValue("type", "xs:string");
  }
}
