/*
 * Declares the schema metadata for a Reflect element, which describes how one reflector reacts
 * when its trigger widgets change. Every attribute except triggerIds is optional. The expression
 * attributes and custom share ReflectionTriggerValuesSymbolProvider, which reads triggerIds
 * directly from this node. That is how their VALUE symbols and types line up with the listed
 * triggers, alongside an int TRIGGER_INDEX. ReflectCondition children are declared as a child list
 * and placed after the inherited fields by getOrderedFields.
 */
package com.elnovio.pl.web.schema.v2;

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

public class ReflectNode extends AbstractPCFXMLNode {

  public static String getClassDescription() {
    return "Defines the client reflection properties of a single reflector.  See the Reflection spec for more detail.";
  }

  /**
   * The mask admits only letters, digits, underscores and commas, with no spaces. The symbol
   * provider splits this text on commas: "a" yields VALUE, while "a,b" yields VALUE1 and VALUE2.
   */
  public static final XMLAttributeDeclaration<String> TRIGGER_IDS =
      PCFXMLNodeMetadataBuilder.attribute("triggerIds", String.class)
        .required()
        .withCharacterMask("[A-Za-z0-9_,]*")
        .withDescription("Refers to the \"id\" attribute of the <i>trigger</i>, the value which when changed will alter the value of this element. " +
            " Multiple ids can be separated by \",\"")
        .build();

  /**
   * Not required, because ReflectCondition children can supply the value instead.
   */
  public static final XMLAttributeDeclaration<String> VALUE =
      PCFXMLNodeMetadataBuilder.attribute("value", String.class)
        .asSubType("expression")
        .withGosuExpressionType(Object.class.getName())
        .withDescription("Gosu expression defining the value of the reflector, " + ReflectNode.TRIGGER_VALUE_DESC +
            " If you do not specify \"value\" and the value of the trigger is a proper substring of the value of the reflector, then value will be determined implicitly " +
            "(i.e. if the trigger value is \"Foo.Bar\" and the reflector is \"Foo.Bar.SomeField\", the implicit reflection value is \"VALUE.SomeField\").  You can also use ReflectConditions instead of \"value\"" )
        .withSpecialSymbol(new ReflectionTriggerValuesSymbolProvider())
        .withSpecialSymbol("TRIGGER_INDEX", IJavaType.pINT)
        .build();

  /**
   * Typed as Boolean, unlike value, range and mask, which accept any Object.
   */
  public static final XMLAttributeDeclaration<String> AVAILABLE =
      PCFXMLNodeMetadataBuilder.attribute("available", String.class)
          .asSubType("expression").withGosuExpressionType(Boolean.class.getName())
          .withDescription("Boolean expression defining the availability of the reflector, " + ReflectNode.TRIGGER_VALUE_DESC)
          .withSpecialSymbol(new ReflectionTriggerValuesSymbolProvider())
          .withSpecialSymbol("TRIGGER_INDEX", IJavaType.pINT)
          .build();

  public static final XMLAttributeDeclaration<String> VALUE_RANGE =
      PCFXMLNodeMetadataBuilder.attribute("valueRange", String.class)
        .asSubType("expression").withGosuExpressionType(Object.class.getName())
        .withDescription("Gosu expression defining the reflector value range," + ReflectNode.TRIGGER_VALUE_DESC)
        .withSpecialSymbol(new ReflectionTriggerValuesSymbolProvider())
        .withSpecialSymbol("TRIGGER_INDEX", IJavaType.pINT)
        .build();

    public static final XMLAttributeDeclaration<String> INPUT_MASK =
        PCFXMLNodeMetadataBuilder.attribute("inputMask", String.class)
            .asSubType("expression").withGosuExpressionType(Object.class.getName())
            .withDescription("Gosu expression defining the reflector input mask, " + ReflectNode.TRIGGER_VALUE_DESC)
            .withSpecialSymbol(new ReflectionTriggerValuesSymbolProvider())
            .withSpecialSymbol("TRIGGER_INDEX", IJavaType.pINT)
            .build();

  /**
   * There is no asSubType("expression") here, so this text is not given a Gosu expression type,
   * though it still receives the trigger symbols.
   */
  public static final XMLAttributeDeclaration<String> CUSTOM =
      PCFXMLNodeMetadataBuilder.attribute("custom", String.class)
        .withDescription(
            "Custom JavaScript expression, normally " + ReflectNode.TRIGGER_VALUE_DESC +
            " Theoretically, you can use this expression to do ANYTHING browser side." +
            "  The expression will be invoked when the value of any of the reflection triggers changes.")
       .withSpecialSymbol(new ReflectionTriggerValuesSymbolProvider())
       .withSpecialSymbol("TRIGGER_INDEX", IJavaType.pINT)
        .build();

  /**
   * No withDefault is declared; false is only what the description promises when the attribute is
   * absent.
   */
  public static final XMLAttributeDeclaration<Boolean> REFLECT_DIRECT_CHANGESS_ONLY = PCFXMLNodeMetadataBuilder.attribute("reflectDirectChangesOnly", Boolean.class)
      .withDescription("If true, this reflector only reflects direct changes on the trigger "
          + "(i.e., ignores reflection propagation to indirect reflector). Default to false.")
      .build();

  /**
   * Each ReflectCondition is a ReflectConditionNode. Its symbol provider reads triggerIds from
   * this node as the parent.
   */
  public static final XMLChildListDeclaration<ReflectConditionNode> REFLECT_CONDITIONS = XMLNodeMetadataBuilder.childList("ReflectCondition", ReflectConditionNode.class).build();

  /**
   * A fixed-size list; getOrderedFields copies it and never changes it.
   */
  private static final List<XMLFieldOrderingElement> FIELD_ORDER = Arrays.asList(
    REFLECT_CONDITIONS
  );


  @Override
  public List<XMLFieldOrderingElement> getOrderedFields()
  {
    // Copying into a new ArrayList lets addAll append without touching the list that super
    // returns. The inherited fields come first and the condition children last.
    final List<XMLFieldOrderingElement> fields = new ArrayList<>(super.getOrderedFields());
    fields.addAll(FIELD_ORDER);
    return fields;
  }

  @Override
  public String getDefaultElementName() {
    return "Reflect";
  }

  /**
   * Package-private so that ReflectConditionNode can reuse the same wording. The naming it
   * describes matches what ReflectionTriggerValuesSymbolProvider.getNames produces.
   */
  static final String TRIGGER_VALUE_DESC =
      "relatively to the trigger value, which will be exposed as \"VALUE\" if there is a single trigger or as \"VALUE1\", \"VALUE2\", etc. for" +
          " multiple triggers. When there are multiple triggers, the index of the active trigger will be exposed as" +
          " \"TRIGGER_INDEX\", for example, when the reflection is triggered by \"VALUE1\", \"TRIGGER_INDEX\" will be 1.";

}
