/*
 * Root node of the security configuration: it declares a single child list that collects the
 * AbstractSecurityConfigElementNode children under the element name AbstractSecurityConfigElement.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class SecurityConfigNode extends PLXMLNode {
  /**
   * All security config elements of this configuration
   */
  public static final XMLChildListDeclaration<AbstractSecurityConfigElementNode> ABSTRACT_SECURITY_CONFIG_ELEMENTS;

  static {
    ABSTRACT_SECURITY_CONFIG_ELEMENTS = XMLNodeMetadataBuilder.childList("AbstractSecurityConfigElement", AbstractSecurityConfigElementNode.class).build();
  }

  public static String getClassDescription() {
    // No class description is given for the root.
    return null;
  }

}
