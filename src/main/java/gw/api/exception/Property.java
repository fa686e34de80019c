package gw.api.exception;

import com.elnovio.pl.json.mapping.JsonDataConverterFactoryImpl;

import gw.lang.reflect.java.IJavaType;
import gw.lang.reflect.java.JavaTypes;

import org.jetbrains.annotations.NotNull;

/**
 * Property
 */
public class Property {

  /**
   * Defines a policy for handling special scenarios (e.g. masking data)
   */
  public static enum SpecialHandling {
    /**
     * hide drops the property from getProperties and passes null to the message. mask partly masks
     * string values. none and header get no special treatment here.
     */
    none, hide, header, mask
  }

  private final String _name;
  private final Object _value;
  private final SpecialHandling _specialHandling;

  /**
   * clearModule
   * Create property
   *
   * @param name            property name
   * @param value           property value
   * @param specialHandling special handling instruction
   */
  Property(@NotNull String name, Object value, @NotNull SpecialHandling specialHandling) {
    _name = name;
    _value = value;
    _specialHandling = specialHandling;
  }

  /**
   * clearModule
   * deep clone property
   *
   * @param source property
   */
  Property(@NotNull Property source) {
    // Copies only the reference to the value, so both properties share one value object.
    this(source.getName(), source.getValue(), source.getSpecialHandling());
  }

  /**
   * clearModule
   * Create property with name
   *
   * @param name  property name
   * @param value property value
   */
  Property(@NotNull String name, Object value) {
    this(name, value, SpecialHandling.none);
  }

  /**
   * clearModule
   * get the property name
   * @return the property name
   */
  @NotNull
  public String getName() {
    return _name;
  }

  /**
   * clearModule
   * get the property special handling
   * @return the property special handling if it has it
   */
  @NotNull
  public SpecialHandling getSpecialHandling() {
    return _specialHandling;
  }

  /**
   * clearModule
   * get the property value
   *
   * @return property value
   */
  public Object getValue() {
    return _value;
  }

  /**
   * clearModule
   * getPropertyValue
   *
   * @return the masked property value if it is string type and has mask special handling
   */
  public Object rewritePropertyValue() {
    // The hide check comes first, so hidden values never reach the masking or conversion below.
    if (_value == null || SpecialHandling.hide == _specialHandling) {
      return null;
    }
    // Masking applies only to strings. Other types with mask handling fall through unmasked.
    if (_value instanceof String && SpecialHandling.mask == _specialHandling) {
      return mask((String) _value);
    }
    final IJavaType jreType = JavaTypes.getSystemType(_value.getClass());
    // Values with a default JSON mapping are returned as they are. Anything else becomes its
    // toString().
    if (JsonDataConverterFactoryImpl.getInstance().getDefaultMappingForITypeIfValid(jreType) != null) {
      return _value;
    }
    return _value.toString();
  }

  /**
   * clearModule
   * Make a safe string you can show the front end
   *
   * @param value string to mask
   * @return the string after masked
   */
  private static String mask(String value) {
    StringBuilder sb = new StringBuilder();
    int len = value.length();
    // For example, length 10 gives (13 / 4) * 3 = 9 masked characters and 1 kept, and length 7
    // gives 6 masked and 1 kept.
    int maskLen = (len + 3) / 4 * 3; //mask at least 3/4 of the string len
    if (maskLen < 4) {
      // Short results are raised to 4, so strings of up to 6 characters are fully masked. An empty
      // string stays empty.
      maskLen = len < 4 ? len : 4;
    }
    maskLen = Math.min(maskLen, len);
    int i = 0;
    for (char[] chars = value.toCharArray(); i < maskLen; i++) {//mask the first part of the string.
      // Letters become '?' and digits '#'. Other characters are kept, so "ab-12" becomes "??-##".
      sb.append((Character.isLetter(chars[i]) ? '?' : (Character.isDigit(chars[i]) ? '#' : chars[i])));
    }
    if (i < len) {
      sb.append(value.substring(i));//append the unmasked rest of the string.
    }
    return sb.toString();
  }
}
