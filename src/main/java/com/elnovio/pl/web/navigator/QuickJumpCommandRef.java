package com.elnovio.pl.web.navigator;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * One command entry of the quickjump configuration file: the command class to build, the name it
 * is built with, and the optional target, arguments and symbol the command is given.
 */
public class QuickJumpCommandRef extends PLXMLNode {

  public static final XMLAttributeDeclaration<String> COMMAND_CLASS = XMLNodeMetadataBuilder.attribute("commandClass", String.class).required().build();
  public static final XMLAttributeDeclaration<String> COMMAND_NAME = XMLNodeMetadataBuilder.attribute("commandName", String.class).required().build();
  public static final XMLAttributeDeclaration<String> COMMAND_TARGET = XMLNodeMetadataBuilder.attribute("commandTarget", String.class).build();
  public static final XMLAttributeDeclaration<String> COMMAND_ARGS = XMLNodeMetadataBuilder.attribute("commandArgs", String.class).build();
  public static final XMLAttributeDeclaration<Boolean> DEFAULT = XMLNodeMetadataBuilder.attribute("default", Boolean.class).build();

  @Override
  public String getDefaultElementName() {
    return "QuickJumpCommandRef";
  }

  public String getCommandClass() { return getAttributeValue(COMMAND_CLASS); }
  public String getCommandName() { return getAttributeValue(COMMAND_NAME); }
  public String getCommandTarget() { return getAttributeValue(COMMAND_TARGET); }
  public String getCommandArgs() { return getAttributeValue(COMMAND_ARGS); }
  /**
   * Only contextual commands carry a symbol; every other entry gives null.
   */
  public String getSymbolName() { return null; }
  public String getSymbolType() { return null; }
}
