/*
 * Handler node base that adds an optional nested handler element to the standard handler
 * attributes.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public abstract class AbstractCustomizableHandlerNode
extends AbstractStandardHandlerNode
{

  /**
   * At most one handler child may appear.
   */
  public static final XMLChildListDeclaration<HandlerNode> HANDLERS =
        XMLNodeMetadataBuilder.childList( "handler", HandlerNode.class ).maxOccurs( 1 ).build();

}
