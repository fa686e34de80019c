/*
 * Declares the attributes shared by ListView cells whose value is picked from a range: conversion
 * expressions, the required valueRange, option labels, sorting, the "New..." option, filtering and
 * dropdown width. All ten attribute fields are blank static finals that the static initializer
 * fills in once. Java runs that initializer during class initialization, before other code can
 * read the fields. The filter attribute takes its result type from RangeFilterReturnTypeProvider,
 * so it is typed as a Boolean or a List depending on the expression text.
 */
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.lang.reflect.java.IJavaType;
import gw.xml.parser2.XMLAttributeDeclaration;

/**
 * This node <code>RangeCellType</code> is part of the PCF spec.
 *
 */
public abstract class RangeCellTypeNode
  extends ValueCellTypeNode
  implements DropdownAttributes
{
  public static String getClassDescription()
  {
    return "Base type for all ListView cells bound to a value which is restricted by a value range";
  }
  
  /**
   * The block assigns fields declared below it, which Java allows when each is written by simple
   * name exactly once; reading any of them by simple name in this block would be an illegal
   * forward reference.
   */
  static
  {
    final PCFXMLNodeMetadataBuilder builder = new PCFXMLNodeMetadataBuilder();
    // outputConversion is declared prohibited, so a range cell may not carry it, while
    // inputConversion below remains an allowed Gosu expression.
    OUTPUT_CONVERSION = PCFXMLNodeMetadataBuilder.attribute( "outputConversion", String.class ).prohibited().build();

    // The entered text is exposed to the expression as a String symbol named VALUE, and the
    // expression may produce any Object.
    INPUT_CONVERSION = PCFXMLNodeMetadataBuilder.attribute( "inputConversion", String.class ).asSubType( "expression" ).withGosuExpressionType( Object.class.getName() )
      .withSpecialSymbol( "VALUE", IJavaType.STRING )
      .build();

    NONE_SELECTED_LABEL = PCFXMLNodeMetadataBuilder.attribute( "noneSelectedLabel", String.class ).asSubType( "expression" ).withGosuExpressionType( String.class.getName() )
      .withDescription( "Label expression for the \"none selected\" option" )
      .build();

    // valueRange is the only attribute in this block marked required, and it is also marked basic.
    // Typing it only as Object lets a List, an array or a query result all type-check.
    VALUE_RANGE = PCFXMLNodeMetadataBuilder.attribute( "valueRange", String.class ).basic().asSubType( "expression" ).withGosuExpressionType( Object.class.getName() ).required()
      .withDescription( "Gosu expression defining the range of possible values for this element. Should evaluate to a List, an array, or a IQueryBeanResult" )
      .build();

    // Its special symbols come from OptionLabelSymbolProvider instead of a fixed name and type,
    // unlike the String VALUE given to inputConversion.
    OPTION_LABEL = PCFXMLNodeMetadataBuilder.attribute( "optionLabel", String.class ).asSubType( "expression" ).withGosuExpressionType( String.class.getName() )
      .withDescription( "Optional Gosu expression used to determine the label displayed for each element of the value range. Defaults to the element's display name or string representation if not present. The element value is exposed as \"VALUE\"." )
      .withSpecialSymbol( new OptionLabelSymbolProvider() )
      .build();

    // The default is given as the text true, so sorting applies unless the attribute sets it to
    // false.
    SORT_VALUE_RANGE = PCFXMLNodeMetadataBuilder.attribute( "sortValueRange", Boolean.class ).withDefault( "true" )
      .withDescription( "If true, attempts to sort the results of valueRange" )
      .build();

    NEW_VALUE = PCFXMLNodeMetadataBuilder.attribute( "newValue", String.class ).asSubType( "expression" ).withGosuExpressionType( Object.class.getName() )
      .withDescription( "Value expression that returns a new instance for the input value. The \"New...\" option will be available when this attribute is specifed." )
      .build();

    NEW_LABEL = PCFXMLNodeMetadataBuilder.attribute( "newLabel", String.class ).asSubType( "expression" ).withGosuExpressionType( String.class.getName() )
      .withDescription( "Label expression for the \"New...\" option. The default label defined for the application will be used if this attribute is not specified." )
      .build();

    // Unlike the other expressions here, this return type is computed for each expression by
    // RangeFilterReturnTypeProvider: text containing VALUES is typed as a List of the value's
    // type, and any other text as Boolean.
    FILTER = PCFXMLNodeMetadataBuilder.attribute( "filter", String.class ).asSubType( "expression" ).withGosuExpressionType( new RangeFilterReturnTypeProvider() )
      .withDescription( "Optional Gosu expression for filtering the value range of the widget. You can write this either as a boolean expression over a \"VALUE\" symbol (i.e. \"Libraries.MyLib.isOkValue(VALUE)\"), or as a more complex expression that takes a \"VALUES\" array symbol and returns a List (i.e. \"Libraries.MyLib.filterValues(VALUES)\") which is more powerful and efficient but harder to write." )
      .withSpecialSymbol( new RangeFilterSymbolProvider() )
      .build();

    // The positiveInteger subtype restricts the pixel width to positive whole numbers.
    VALUE_WIDTH = PCFXMLNodeMetadataBuilder.attribute( "valueWidth", Integer.class ).asSubType( "positiveInteger" )
      .withDescription( "Optional pixel width for the dropdown control inside the cell. Usually you get best results by leaving this unspecified. You can set this attribute when some options of this dropdown are too long and you need to reduce the display width of the dropdown control." )
      .build();
  }
  
  public static final XMLAttributeDeclaration<String> OUTPUT_CONVERSION;

  public static final XMLAttributeDeclaration<String> INPUT_CONVERSION;

  public static final XMLAttributeDeclaration<String> NONE_SELECTED_LABEL;

  public static final XMLAttributeDeclaration<String> VALUE_RANGE;

  public static final XMLAttributeDeclaration<String> OPTION_LABEL;

  public static final XMLAttributeDeclaration<Boolean> SORT_VALUE_RANGE;

  public static final XMLAttributeDeclaration<String> NEW_VALUE;
  
  public static final XMLAttributeDeclaration<String> NEW_LABEL;

  public static final XMLAttributeDeclaration<String> FILTER;

  public static final XMLAttributeDeclaration<Integer> VALUE_WIDTH;
  
  
  public String getDefaultElementName()
  {
    return "RangeCellType";
  }

}
