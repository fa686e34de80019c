/*
 * Defines the schema for an InputGroup element, a labelled group with a checkbox that shows or
 * hides its child inputs. Attributes cover the visibility expression, optional toggle rules,
 * single-child compression and overall visibility. Children are inputs or input sets, declared
 * together as one choice group. getOrderedFields places that group after the fields the parent
 * class returns.
 */
package com.elnovio.pl.web.schema.v2;

import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.lang.reflect.java.IJavaType;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLFieldChoiceGroup;
import gw.xml.parser2.XMLFieldOrderingElement;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InputGroupNode extends WidgetBaseRequireIDNode implements AbstractInputNode
{
  /**
   * Required. The checkbox state and the visibility of the children both come from this one
   * expression.
   */
  public static final XMLAttributeDeclaration<String> CHILDREN_VISIBLE = PCFXMLNodeMetadataBuilder.attribute( "childrenVisible", String.class )
    .basic()
    .asSubType( "expression" )
    .withGosuExpressionType( Boolean.class.getName() )
    .required()
    .withDescription(
      "A Boolean expression which indicates if child widgets under this group are visible, " +
      "and whether the checkbox is checked. The expression must be writeable, unless the " +
      "\"onToggle\" attribute is specified." )
    .build();

  public static final XMLAttributeDeclaration<String> ALLOW_TOGGLE = PCFXMLNodeMetadataBuilder.attribute( "allowToggle", String.class )
    .asSubType( "expression" )
    .withGosuExpressionType( Boolean.class.getName() )
    .withDescription(
      "An optional Boolean expression, if returns false, the checkbox for the user to toggle visibility of child widgets will be disabled. Default to true." )
    .build();

  /**
   * VALUE is a primitive boolean holding the checkbox's current state. Unlike the other expression
   * attributes, no expression return type is declared here.
   */
  public static final XMLAttributeDeclaration<String> ON_TOGGLE = PCFXMLNodeMetadataBuilder.attribute( "onToggle", String.class )
    .asSubType( "expression" )
    .withSpecialSymbol( "VALUE", IJavaType.pBOOLEAN )
    .withDescription(
      "If specified, this expression will be executed (instead of setting \"childrenVisible\") when " +
      "the user toggles the checkbox. Executing this expression MUST result in the value of " +
      "\"childrenVisible\" flipping from true to false or vice versa. The current state of the checkbox " +
      "is exposed as \"VALUE\". This attribute is normally NOT specified." )
    .build();

  /**
   * Optional Boolean; it affects only layout, not which children are shown.
   */
  public static final XMLAttributeDeclaration<String> COMPRESS_IF_SINGLECHILD = PCFXMLNodeMetadataBuilder.attribute( "compressIfSingleChild", String.class )
    .asSubType( "expression" )
    .withGosuExpressionType( Boolean.class.getName() )
    .withDescription(
      "An optional Boolean expression, if returns ture, when this group only cotains a single input, the input will be rendered in the same line as the group header to save some space. Default to false." )
    .build();

  /**
   * Typed as Object, so the label expression can produce any value; it is required.
   */
  public static final XMLAttributeDeclaration<String> LABEL = PCFXMLNodeMetadataBuilder.attribute( "label", String.class )
    .basic()
    .asSubType( "expression" )
    .withGosuExpressionType( Object.class.getName() )
    .required()
    .withDescription( "Label for this group" )
    .build();

  public static final XMLAttributeDeclaration<String> VISIBLE = PCFXMLNodeMetadataBuilder.attribute( "visible", String.class )
    .asSubType( "expression" )
    .withGosuExpressionType( Boolean.class.getName() )
    .withDescription( "Boolean expression which, if false, completely hides the widget and all its children" )
    .build();

 /**
  * Built with the generic XMLNodeMetadataBuilder rather than the PCF builder used for the
  * attributes above.
  */
 public static final XMLChildListDeclaration<AbstractInputNode> ABSTRACT_INPUTS =
      XMLNodeMetadataBuilder.childList( "AbstractInput", AbstractInputNode.class )
        .build();

 public static final XMLChildListDeclaration<InputSetNode> INPUT_SETS =
      XMLNodeMetadataBuilder.childList( "InputSet", InputSetNode.class )
        .build();

   /**
    * Both child lists sit in a single choice group, so inputs and input sets fill one slot in the
    * field order.
    */
   public static final List<XMLFieldOrderingElement> FIELD_ORDER = Arrays.asList(
    new XMLFieldChoiceGroup( ABSTRACT_INPUTS, INPUT_SETS )
    );

  @Override
  public List<XMLFieldOrderingElement> getOrderedFields() {
    // The parent's list is copied before anything is appended, so the list the parent returned is
    // left unchanged. The parent's fields come first.
    List<XMLFieldOrderingElement> fields = new ArrayList<XMLFieldOrderingElement>(super.getOrderedFields());
    fields.addAll(FIELD_ORDER);
    return fields;
    }

  public static String getClassDescription()
  {
    return "Groups a set of Inputs together and provides a group label and allows the user show or hide content under this group.";
  }

  @Override
  public String getDefaultElementName()
  {
    return "InputGroup";
  }
}
