/*
 * Dynamic XML enumeration over the contact tag type codes, with a description lookup for each
 * code.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.IXSDDynamicEnum;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import typekey.ContactTagType;

public class ContactTag implements IXSDDynamicEnum {

  /**
   * The false argument is passed through to the type key lookup unchanged.
   */
  public static Set<String> values() {
    // Collects type key codes into a set, so duplicates collapse and order is unspecified.
    List<ContactTagType> contactTagTypeList = typekey.ContactTagType.TYPE.get().getTypeKeys(false);
    Set<String> values = new HashSet<String>();
    for (ContactTagType contactTagType : contactTagTypeList) {
      values.add(contactTagType.getCode());
    }
    return values;
  }

  /**
   * Returns null when the key is not a known tag code.
   */
  public static String description(String key) {
    ContactTagType type = ContactTagType.TYPE.get().getTypeKey(key);
    return type == null ? null : type.getDescription();
  }
}
