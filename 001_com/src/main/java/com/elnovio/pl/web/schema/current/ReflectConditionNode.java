/*
 * Declares the ReflectCondition element, one branch of a Reflect. It has a required Boolean
 * condition and a required value expression, and both see the trigger values and an int
 * TRIGGER_INDEX. The condition is also registered as the primary attribute, and toString shows the
 * condition text when it is present.
 */
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;
import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.lang.reflect.java.IJavaType;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLPrimaryAttribute;

/**
 * This node <code>ReflectCondition</code> is part of the PCF spec.
 *
 */
public class ReflectConditionNode
  extends AbstractPCFXMLNode
{
  public static String getClassDescription()
  {
    return "Used to split the \"value\" of a Reflect element based on multiple conditions";
  }

  public static final XMLAttributeDeclaration<String> CONDITION;

  public static final XMLAttributeDeclaration<String> VALUE;
  
  public static final XMLPrimaryAttribute PRIMARY;

  /**
   * Statements run in textual order, so CONDITION is assigned before PRIMARY is derived from it.
   * Moving the primaryAttribute call above it would break definite assignment and fail to compile.
   */
  static
  {
    final PCFXMLNodeMetadataBuilder builder = new PCFXMLNodeMetadataBuilder();
    CONDITION = PCFXMLNodeMetadataBuilder.attribute( "condition", String.class ).required().asSubType( "expression" ).withGosuExpressionType( Boolean.class.getName() )
      .withSpecialSymbol( new ReflectionTriggerValuesSymbolProvider() )
      .withSpecialSymbol( "TRIGGER_INDEX", IJavaType.pINT )
      .withDescription( "A boolean expression.  The first ReflectCondition whose \"condition\" evaluates to true is used for its \"value\".  If no ReflectConditions evaluate to true, then the reflector's value is unchanged (if you want it to revert to \"null\" you need to add a ReflectCondition at the end with condition=\"true\" value=\"null\")" )
      .build();

    // ReflectNode.TRIGGER_VALUE_DESC is a package-private compile-time constant, so it is inlined
    // here and needs no ReflectNode initialization first.
    VALUE = PCFXMLNodeMetadataBuilder.attribute( "value", String.class ).required().asSubType( "expression" ).withGosuExpressionType( Object.class.getName() )
      .withSpecialSymbol( new ReflectionTriggerValuesSymbolProvider() )
      .withSpecialSymbol( "TRIGGER_INDEX", IJavaType.pINT )
      .withDescription( "The value to use if the condition evaluates to true, " + ReflectNode.TRIGGER_VALUE_DESC )
      .build();

    PRIMARY = PCFXMLNodeMetadataBuilder.primaryAttribute( CONDITION );
  }
  
  
  public String getDefaultElementName()
  {
    return "ReflectCondition";
  }

  public String toString()
  {
    // With condition="VALUE == 1" this returns VALUE == 1. Without a condition, the inherited
    // toString is used instead.
    String condition = getAttributeValue( CONDITION );
    if( condition != null )
    {
      return condition;
    }

    return super.toString();
  }
}
