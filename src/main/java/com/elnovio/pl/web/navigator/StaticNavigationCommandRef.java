/*
 * Describes the XML element for a static navigation quickjump command. commandName and
 * commandTarget are required and commandArgs is optional. commandClass and default are prohibited,
 * and the command class is always StaticNavigationCommand.
 */
package com.elnovio.pl.web.navigator;

import gw.api.quickjump.StaticNavigationCommand;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class StaticNavigationCommandRef extends QuickJumpCommandRef {

  public static final XMLAttributeDeclaration<String> COMMAND_CLASS = XMLNodeMetadataBuilder.attribute("commandClass", String.class).prohibited().build();
  public static final XMLAttributeDeclaration<String> COMMAND_NAME = XMLNodeMetadataBuilder.attribute("commandName", String.class).required().build();
  public static final XMLAttributeDeclaration<String> COMMAND_TARGET = XMLNodeMetadataBuilder.attribute("commandTarget", String.class).required().build();
  public static final XMLAttributeDeclaration<String> COMMAND_ARGS = XMLNodeMetadataBuilder.attribute("commandArgs", String.class).build();
  public static final XMLAttributeDeclaration<Boolean> DEFAULT = XMLNodeMetadataBuilder.attribute("default", Boolean.class).prohibited().build();

  @Override
  public String getDefaultElementName() {
    return "StaticNavigationCommandRef";
  }

  @Override
  public String getCommandArgs() { return getAttributeValue(COMMAND_ARGS); }
  @Override
  public String getCommandTarget() { return getAttributeValue(COMMAND_TARGET); }
  @Override
  public String getCommandClass() {return StaticNavigationCommand.class.getName();}
}
