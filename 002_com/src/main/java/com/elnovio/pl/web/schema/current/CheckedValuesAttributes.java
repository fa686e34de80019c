/*
 * Declares, as interface constants, attribute metadata that any implementing node inherits along
 * with the attributes of IteratorRefAttributes. Each constant is built once, when the interface is
 * initialized, through a fluent PCFXMLNodeMetadataBuilder chain that ends in build().
 */
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.xml.parser2.XMLAttributeDeclaration;

public interface CheckedValuesAttributes extends IteratorRefAttributes {
  /**
   * Unlike TOOL_TIP, flags has no expression subtype or Gosu type, so its value is a plain string
   * rather than Gosu code; for example "any Foo,two Bar" holds two predicates that must both hold.
   */
  public static final XMLAttributeDeclaration<String> FLAGS = PCFXMLNodeMetadataBuilder.attribute("flags", String.class)
      .withDescription("A very special expression defining what flags (see ToolbarFlag) must be checked for the toolbar button to be available (= not grayed out).  All processing of flags happens on the browser-side.  The flags syntax is a comma-separated list of <i>predicates</i> (with no space after each comma), and all <i>predicates</i> must be satisfied for the button to be available.  Each <i>predicate</i> consists of a <i>operator</i> followed by a space and then the name of a ToolbarFlag.  For instance, flags=\"one Foo,no Bar\" means \"only available if there is exactly one Foo checkbox checked and no Bar checkboxes checked\".  The available <i>operators</i> are: one, two, any, all, no, exists (same as any).")
      .build();

  public static final XMLAttributeDeclaration<String> TOOL_TIP = PCFXMLNodeMetadataBuilder.attribute("tooltip", String.class)
      .asSubType("expression")
      .withGosuExpressionType(String.class.getName())
      .withDescription("A Gosu expression which, if defined, is evaluated to create help info if the user hovers the mouse over the button")
      .build();

}
