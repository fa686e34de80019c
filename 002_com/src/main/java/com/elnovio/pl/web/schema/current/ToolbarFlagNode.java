/*
 * Describes the ToolbarFlag element, which pairs a flag name with a Boolean condition expression;
 * ToolbarButton flags strings refer to these names. name is required and primary, and toString
 * shows it.
 */
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;
import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLPrimaryAttribute;

public class ToolbarFlagNode extends AbstractPCFXMLNode {
  /**
   * Has no expression subtype, so the name is a literal string, the same text a button's flags
   * predicates use after the operator.
   */
  public static final XMLAttributeDeclaration<String> NAME = PCFXMLNodeMetadataBuilder
      .attribute("name", String.class)
      .required()
      .withDescription("The name of the flag, referred to by the \"flags\" attribute of ToolbarButton")
      .build();

  /**
   * Declared with a default of the string "true", so a flag with no condition is treated as true.
   */
  public static final XMLAttributeDeclaration<String> CONDITION = PCFXMLNodeMetadataBuilder
      .attribute("condition", String.class)
      .asSubType("expression").withGosuExpressionType(Boolean.class.getName())
      .withDefault("true")
      .withDescription("A boolean Expression.  If it is defined the flag will be applied to the entry only if it evaluates to true.")
      .build();

  public static final XMLPrimaryAttribute PRIMARY = PCFXMLNodeMetadataBuilder.primaryAttribute(NAME);

  public static String getClassDescription() {
    return "Not used in the Toolbar directly, but put in ListViews and other Iterators to flag whether a given ToolbarButton can be used to select that entry.  See the SampleToolbarButtons.pcf file in the PX application for many examples.";
  }

  public String getDefaultElementName() {
    return "ToolbarFlag";
  }

  /**
   * Falls back to the inherited toString only when the name value is null.
   */
  public String toString() {
    String name = this.getAttributeValue(NAME);
    return name != null ? name : super.toString();
  }
}
