/*
 * Declares the schema metadata for a ReflectCondition element, which holds one required Boolean
 * Gosu condition and one required value expression. Both expressions can use the trigger-value
 * symbols (VALUE, or VALUE1, VALUE2 and so on) plus an int TRIGGER_INDEX. The condition is the
 * primary attribute, and toString shows its text so a node reads as its condition.
 */
package com.elnovio.pl.web.schema.v2;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;
import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.lang.reflect.java.IJavaType;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLPrimaryAttribute;

public class ReflectConditionNode extends AbstractPCFXMLNode {

  public static String getClassDescription() {
    return "Used to split the \"value\" of a Reflect element based on multiple conditions";
  }

  @Override
  public String getDefaultElementName() {
    return "ReflectCondition";
  }

  /**
   * ReflectionTriggerValuesSymbolProvider reads triggerIds from the parent when the node is not a
   * ReflectNode, so the symbol names here follow the enclosing Reflect's trigger list.
   */
  public static final XMLAttributeDeclaration<String> CONDITION = PCFXMLNodeMetadataBuilder.attribute("condition", String.class)
    .required()
    .asSubType("expression").withGosuExpressionType(Boolean.class.getName())
    .withSpecialSymbol(new ReflectionTriggerValuesSymbolProvider())
    .withSpecialSymbol("TRIGGER_INDEX", IJavaType.pINT)
    .withDescription("A boolean expression.  The first ReflectCondition whose \"condition\" evaluates to true is used for its \"value\".  "
        + "If no ReflectConditions evaluate to true, then the reflector's value is unchanged "
        + "(if you want it to revert to \"null\" you need to add a ReflectCondition at the end with condition=\"true\" value=\"null\")")
    .build();
  /**
   * Unlike ReflectNode.VALUE, this value is required, since a condition without a value has
   * nothing to yield.
   */
  public static final XMLAttributeDeclaration<String> VALUE = PCFXMLNodeMetadataBuilder.attribute("value", String.class)
      .required()
      .asSubType("expression").withGosuExpressionType(Object.class.getName())
      .withSpecialSymbol(new ReflectionTriggerValuesSymbolProvider())
      .withSpecialSymbol("TRIGGER_INDEX", IJavaType.pINT)
      .withDescription("The value to use if the condition evaluates to true, " + ReflectNode.TRIGGER_VALUE_DESC)
      .build();
  /**
   * Marks the condition, not the value, as the attribute that identifies this element.
   */
  public static final XMLPrimaryAttribute PRIMARY = PCFXMLNodeMetadataBuilder.primaryAttribute(CONDITION);

    @Override
  public String toString() {
    String condition = getAttributeValue(CONDITION);
    // Falls back to the inherited text when no condition is set, for example on a node that is
    // still being edited.
    return condition != null ? condition : super.toString();
  }
}
