/*
 * Maps each XML token to an enum constant. The exact lower-case text is kept in value, so lookups
 * and output use the XML spelling rather than the constant name.
 */
package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name="InternalEntityType")
@XmlEnum
public enum InternalEntityType
{

  @XmlEnumValue("editable")EDITABLE("editable"),  @XmlEnumValue("effdated")EFFDATED("effdated"),  @XmlEnumValue("effdatedbranch")EFFDATEDBRANCH("effdatedbranch"),  @XmlEnumValue("effdatedcontainer")EFFDATEDCONTAINER("effdatedcontainer"),  @XmlEnumValue("joinarray")JOINARRAY("joinarray"),  @XmlEnumValue("keyable")KEYABLE("keyable"),  @XmlEnumValue("nonkeyable")NONKEYABLE("nonkeyable"),  @XmlEnumValue("retireable")RETIREABLE("retireable"),  @XmlEnumValue("versionable")VERSIONABLE("versionable");

  private final String value;

  private InternalEntityType(String v)
  {
    this.value = v;
  }

  public String value()
  {
    return this.value;
  }

  /**
   * Scans all nine constants and compares exact text, so "Editable" or " editable" does not match.
   * Unknown or null input falls through to an IllegalArgumentException carrying that input.
   */
  public static InternalEntityType fromValue(String v)
  {
    for (InternalEntityType c : values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }
}
