/*
 * Extends the standard handler element with a required wrapPermKey attribute that names another
 * permission key, held as a name-token string.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class WrapHandlerNode extends AbstractStandardHandlerNode {
  public static final XMLAttributeDeclaration<String> WRAP;

  static {
        // Only the declaration is here; nothing in this class reads the key back.
        WRAP = XMLNodeMetadataBuilder.attribute("wrapPermKey", String.class)
                .asSubType("nmtoken")
                .required()
                .withDescription("The permission key to wrap and for this permission key and additional permission check")
                .build();
  }

  public static String getClassDescription() {
    return "This will create a wrap handler that first checked the wrapPermKey but also requires one of the given permissions to be true as well.";
  }

}
