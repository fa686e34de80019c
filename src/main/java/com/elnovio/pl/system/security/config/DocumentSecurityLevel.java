/*
 * Dynamic XML enumeration over the document security type codes, with lookup by code and a
 * description for each code.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.IXSDDynamicEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import typekey.DocumentSecurityType;

public class DocumentSecurityLevel implements IXSDDynamicEnum {

  public static DocumentSecurityType getTypeByName(String code ) {
    return DocumentSecurityType.TYPE.get().getTypeKey( code );
  }

  /**
   * Returns a list in the order of the type keys, and sizes it up front to the number of types.
   */
  public static Collection<String> values() {
    List<DocumentSecurityType> types = DocumentSecurityType.TYPE.get().getTypeKeys(false);
    List<String> values = new ArrayList<String>(types.size());
    for (DocumentSecurityType type : types) {
      values.add(type.getCode());
    }
    return values;
  }

  /**
   * Returns null when the key names no security type.
   */
  public static String description(String key) {
    DocumentSecurityType type = getTypeByName(key);
    return type == null ? null : type.getDescription();
  }
}
