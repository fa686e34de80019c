package com.elnovio.pl.web.navigator;

import gw.api.quickjump.ContextualNavigationCommand;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * A quickjump entry for a ContextualNavigationCommand: besides the target it names the variable of
 * the current page that is passed to the target, and that variable's type.
 */
public class ContextualNavigationCommandRef extends StaticNavigationCommandRef {

  public static final XMLAttributeDeclaration<String> SYMBOL_NAME = XMLNodeMetadataBuilder.attribute("symbolName", String.class).required().build();
  public static final XMLAttributeDeclaration<String> SYMBOL_TYPE = XMLNodeMetadataBuilder.attribute("symbolType", String.class).required().build();

  @Override
  public String getDefaultElementName() {
    return "ContextualNavigationCommandRef";
  }

  @Override
  public String getSymbolName() { return getAttributeValue(SYMBOL_NAME); }
  @Override
  public String getSymbolType() { return getAttributeValue(SYMBOL_TYPE); }
  /**
   * Fixed regardless of XML content, like the static command's class.
   */
  @Override
  public String getCommandClass() {return ContextualNavigationCommand.class.getName();}
}
