package com.elnovio.commons.metadata.schema.currency;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.math.RoundingMode;

import javax.xml.namespace.QName;

/**
 * Models a named CurrencyFormatProfile element whose optional attributes rescale, round and format
 * a currency amount. Each getter reads the attribute text again on every call and parses it into
 * an Integer or a RoundingMode. Absent attributes come back as null, so callers must treat null as
 * "not set".
 */
public class CurrencyFormatProfileNode extends PLXMLNode {

  public static final QName ELEMENT_NAME = new QName(CurrenciesNode.CURRENCIES_NAMESPACE, "CurrencyFormatProfile");

  @Override
  public QName getDefaultQName() {return ELEMENT_NAME;}

  /**
   * The name is required and declared with the nmtoken subtype.
   */
  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class).required().asSubType("nmtoken").build();
  /**
   * Worked example from the description: with newScale 3, 234,325.00 divided by 10^3 is 234.325,
   * which HALF_EVEN rounding at storage scale 2 turns into 234.32.
   */
  public static final XMLAttributeDeclaration<Integer> NEW_SCALE = XMLNodeMetadataBuilder.attribute("newScale", Integer.class).withDescription("Number of digits to move the decimal separator left (i.e. divide by 10^n). This change to the value is applied before other attributes in the profile. For example, a newScale of 3 would change 234,325.00 to 234.32 (i.e. to display in \"thousands\", and assuming the default RoundingMode.HALF_EVEN and storageScale is 2). Mutates the BigDecimal value.").build();
  /**
   * A roundingLevel of 3 rounds to the nearest 10^3, so 234,317.00 becomes 234,000.00. The level
   * counts from the value left after newScale has been applied.
   */
  public static final XMLAttributeDeclaration<Integer> ROUNDING_LEVEL = XMLNodeMetadataBuilder.attribute("roundingLevel", Integer.class).withDescription("Level at which to round the value, expressed as the number of digits to the left of the decimal separator <b>after the newScale is applied</b>. For example, to round to the nearest thousands (but still display the full number), set roundingLevel to 3 (234,317.00 becomes 234,000.00). Mutates the BigDecimal value.").build();
  public static final XMLAttributeDeclaration<Integer> FRACTION_DIGITS = XMLNodeMetadataBuilder.attribute("fractionDigits", Integer.class).withDescription("TODO: copy javadoc from CurrencyFormatProfile").build();
  public static final XMLAttributeDeclaration<RoundingMode> ROUNDING_MODE = XMLNodeMetadataBuilder.attribute("roundingMode", RoundingMode.class).withDescription("TODO: copy javadoc from CurrencyFormatProfile").build();

  public String getName() {return getAttributeValue(NAME);}
  /**
   * Returns null when the attribute is absent. Text that is not a decimal integer makes
   * Integer.valueOf throw NumberFormatException; the next two Integer getters behave the same way.
   */
  public Integer getNewScale() {
    String val = getAttributeValue(NEW_SCALE);
    return val == null ? null : Integer.valueOf(val);
  }
  public Integer getRoundingLevel() {
    String val = getAttributeValue(ROUNDING_LEVEL);
    return val == null ? null : Integer.valueOf(val);
  }
  public Integer getFractionDigits() {
    String val = getAttributeValue(FRACTION_DIGITS);
    return val == null ? null : Integer.valueOf(val);
  }
  /**
   * RoundingMode.valueOf needs the exact constant name, such as HALF_EVEN; any other text throws
   * IllegalArgumentException. Returns null when the attribute is absent.
   */
  public RoundingMode getRoundingMode() {
    String val = getAttributeValue(ROUNDING_MODE);
    return val == null ? null : RoundingMode.valueOf(val);
  }

  public static String getClassDescription() {
    return "Defines a currency format profile to use in certain situations.";
  }

}
