/*
 * Handler node base that requires an entity attribute, which names the entity used for the
 * permission key and its check.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public abstract class AbstractStandardHandlerNode
extends AbstractHandlerNode 

  implements AbstractSecurityConfigElementNode
{

  /**
   * Required on every standard handler.
   */
  public static final XMLAttributeDeclaration<String> ENTITY = XMLNodeMetadataBuilder.attribute("entity", String.class).required().withDescription("The entity for the permission key and permission check").build();

}
