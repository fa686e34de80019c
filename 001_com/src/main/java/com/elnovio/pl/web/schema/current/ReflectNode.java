/*
 * Declares the Reflect element, which ties a reflector to one or more triggers named in
 * triggerIds. value, available, valueRange and inputMask are Gosu expressions, and custom is plain
 * text. All five get the trigger value symbols plus an int TRIGGER_INDEX, and all embed the shared
 * TRIGGER_VALUE_DESC wording. ReflectCondition children are the only fields this class adds to the
 * ordering, after everything inherited.
 */
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;
import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.lang.reflect.java.IJavaType;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLFieldOrderingElement;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This node <code>Reflect</code> is part of the PCF spec.
 *
 */
public class ReflectNode
  extends AbstractPCFXMLNode
{
  public static String getClassDescription()
  {
    return "Defines the client reflection properties of a single reflector.  See the Reflection spec for more detail.";
  }

  /**
   * Built only from string literals, this static final is a compile-time constant. The
   * initializers below and ReflectConditionNode can therefore use it without depending on
   * initialization order, and package-private access limits it to this package.
   */
  static final String TRIGGER_VALUE_DESC = "relatively to the trigger value, which will be exposed as \"VALUE\" " +
          "if there is a single trigger or as \"VALUE1\", \"VALUE2\", etc. for multiple triggers. " +
          "When there are multiple triggers, the index of the active trigger will be exposed as \"TRIGGER_INDEX\", " +
          "for example, when the reflection is triggered by \"VALUE1\", \"TRIGGER_INDEX\" will be 1.";

  /**
   * triggerIds is required, and its mask is built from letters, digits, underscore and comma to
   * match the comma-separated id list.
   */
  public static final XMLAttributeDeclaration<String> TRIGGER_IDS =  PCFXMLNodeMetadataBuilder.attribute( "triggerIds", String.class ).required().withCharacterMask( "[A-Za-z0-9_,]*" )
    .withDescription( "Refers to the \"id\" attribute of the <i>trigger</i>, the value which when changed will alter the value of this element." +
                      "  Multiple ids can be separated by \",\"" )
    .build();
  
  /**
   * Not marked required, since ReflectCondition children or the implicit trigger-to-reflector path
   * can supply the value instead.
   */
  public static final XMLAttributeDeclaration<String> VALUE =  PCFXMLNodeMetadataBuilder.attribute( "value", String.class ).asSubType( "expression" ).withGosuExpressionType( Object.class.getName() )
    .withDescription( "Gosu expression defining the value of the reflector, " + TRIGGER_VALUE_DESC +
                      " If you do not specify \"value\" and the value of the trigger is a proper substring of the value of the reflector, then value" +
                      " will be determined implicitly (i.e. if the trigger value is \"Foo.Bar\" and the reflector is \"Foo.Bar.SomeField\", the implicit" +
                      " reflection value is \"VALUE.SomeField\").  You can also use ReflectConditions instead of \"value\"" )
    .withSpecialSymbol( new ReflectionTriggerValuesSymbolProvider() )
    .withSpecialSymbol( "TRIGGER_INDEX", IJavaType.pINT )
    .build();

  public static final XMLAttributeDeclaration<String> AVAILABLE = PCFXMLNodeMetadataBuilder.attribute( "available", String.class ).asSubType( "expression" ).withGosuExpressionType( Object.class.getName() )
    .withDescription( "Boolean expression defining the availability of the reflector, " + TRIGGER_VALUE_DESC )
    .withSpecialSymbol( new ReflectionTriggerValuesSymbolProvider() )
    .withSpecialSymbol( "TRIGGER_INDEX", IJavaType.pINT )
    .build();

  public static final XMLAttributeDeclaration<String> VALUE_RANGE = PCFXMLNodeMetadataBuilder.attribute( "valueRange", String.class ).asSubType( "expression" ).withGosuExpressionType( Object.class.getName() )
    .withDescription( "Gosu expression defining the reflector value range," + TRIGGER_VALUE_DESC )
    .withSpecialSymbol( new ReflectionTriggerValuesSymbolProvider() )
    .withSpecialSymbol( "TRIGGER_INDEX", IJavaType.pINT )
    .build();

  public static final XMLAttributeDeclaration<String> INPUT_MASK = PCFXMLNodeMetadataBuilder.attribute( "inputMask", String.class ).asSubType( "expression" ).withGosuExpressionType( Object.class.getName() )
    .withDescription( "Gosu expression defining the reflector input mask, " + TRIGGER_VALUE_DESC )
    .withSpecialSymbol( new ReflectionTriggerValuesSymbolProvider() )
    .withSpecialSymbol( "TRIGGER_INDEX", IJavaType.pINT )
    .build();

  /**
   * No expression subtype is attached, so the text is not declared as Gosu, yet it still receives
   * the trigger value symbols and TRIGGER_INDEX.
   */
  public static final XMLAttributeDeclaration<String> CUSTOM = PCFXMLNodeMetadataBuilder.attribute( "custom", String.class )
    .withDescription( "Custom JavaScript expression, normally " + TRIGGER_VALUE_DESC +
                      " Theoretically, you can use this expression to do ANYTHING browser side." +
                      "  The expression will be invoked when the value of any of the reflection triggers changes." )
    .withSpecialSymbol( new ReflectionTriggerValuesSymbolProvider() )
    .withSpecialSymbol( "TRIGGER_INDEX", IJavaType.pINT )
    .build();

  /**
   * No default is declared on the attribute itself; false is stated only in the description text.
   */
  public static final XMLAttributeDeclaration<Boolean> REFLECT_DIRECT_CHANGESS_ONLY = PCFXMLNodeMetadataBuilder.attribute( "reflectDirectChangesOnly", Boolean.class )
    .withDescription( "If true, this reflector only reflects direct changes on the trigger (i.e., ignores reflection propagation" +
      " to indirect reflector). Default to false." )
    .build();

  /**
   * Built with XMLNodeMetadataBuilder directly rather than the PCF builder. The first child whose
   * condition is true supplies the value, so the order of these children matters.
   */
  public static final XMLChildListDeclaration<ReflectConditionNode> REFLECT_CONDITIONS =
    XMLNodeMetadataBuilder.childList( "ReflectCondition", ReflectConditionNode.class ).build();

  /**
   * Arrays.asList gives a fixed-size one-element list that every call shares. It is only read
   * through addAll and never modified.
   */
  private static final List<XMLFieldOrderingElement> FIELD_ORDER = Arrays.asList(REFLECT_CONDITIONS);

  public List<XMLFieldOrderingElement> getOrderedFields()
  {
    // Copies the inherited ordering before appending, so the parent's returned list is left
    // unchanged and ReflectCondition children sort last.
    final List<XMLFieldOrderingElement> fields = new ArrayList<XMLFieldOrderingElement>( super.getOrderedFields() );
    
    fields.addAll( FIELD_ORDER );
  
    return fields;
  }
  
  public String getDefaultElementName()
  {
    return "Reflect";
  }

}
