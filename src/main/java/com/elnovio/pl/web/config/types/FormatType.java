package com.elnovio.pl.web.config.types;

import gw.lang.reflect.IType;
import gw.xml.parser2.XSDEnumeratedType;

import java.util.HashMap;

public class FormatType extends XSDEnumeratedType
{
  private final boolean _shouldWrap;

  private final UserInputRestrictionType _defaultUserInputRestriction;

  private static HashMap _types = new HashMap();

  /**
   * The wrap flag and the default input restriction are fixed per format when the constant is
   * created.
   */
  protected FormatType(String key, boolean shouldWrap, UserInputRestrictionType defaultUserInputRestriction) {
    super(key);
    _shouldWrap = shouldWrap;
    _defaultUserInputRestriction = defaultUserInputRestriction;
  }

  /**
   * Deserialization returns the registered instance, so == comparisons against the constants still
   * hold.
   */
  protected Object readResolve() {
    return getTypeByName(_key);
  }

  protected void addKey(String key, XSDEnumeratedType value) {
    _types.put(key, value);
  }

  /**
   * Only GENERAL wraps its output. Numeric formats restrict input to decimal or integer
   * characters, PHONENUMBER to phone input, and EMAIL accepts all input.
   */
  public static FormatType GENERAL
          = new FormatType("general", true, UserInputRestrictionType.all);
  public static FormatType CURRENCY
          = new FormatType("currency", false, UserInputRestrictionType.decimal);
  public static FormatType EMAIL
          = new FormatType("email", false, UserInputRestrictionType.all);
  public static FormatType PERCENTAGEPOINTS
          = new FormatType("percentagePoints", false, UserInputRestrictionType.decimal);
  public static FormatType EXACTNUMBER
          = new FormatType("exactNumber", false, UserInputRestrictionType.decimal);
  public static FormatType PHONENUMBER
          = new FormatType("phoneNumber", false, UserInputRestrictionType.phone);
  public static FormatType INTEGERNUMBER
          = new FormatType("integerNumber", false, UserInputRestrictionType.integer);

  /**
   * Returns the FormatType with the given key (name).
   *
   * @param key  the name of the FormatType to be returned
   * @return     the FormatType with the given key
   */
  public static FormatType getTypeByName(String key)
  {
    // Keys are case-sensitive as written in the constants, such as "percentagePoints". An unknown
    // key returns null.
    return (FormatType) _types.get(key);
  }

  public static FormatType getDefaultFormat() {
    return getDefaultFormat(null);
  }

  /**
   * The type argument is ignored, so every type gets GENERAL, including a null type.
   */
  public static FormatType getDefaultFormat(IType type) {
    return GENERAL;
  }

  /**
   * Identifies whether a specifically defined format should be wrapped.
   * The default value is true.
   *
   * @return  true to wrap output, false to not wrap output
   */
  public boolean shouldWrap()
  {
    return _shouldWrap;
  }

  public UserInputRestrictionType getDefaultUserInputRestriction()
  {
    return _defaultUserInputRestriction;
  }

}
