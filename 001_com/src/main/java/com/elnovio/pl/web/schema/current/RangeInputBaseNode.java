/*
 * Declares the attributes for inputs whose value is picked from a range. It repeats the range cell
 * set (conversions, required valueRange, labels, sorting, "New...", filter and width) and adds
 * numRows and shuttleList. The twelve blank static finals are each assigned once in the static
 * initializer, which Java completes during class initialization before other code can read them.
 * The filter's type is resolved by RangeFilterReturnTypeProvider, which picks Boolean or List from
 * the expression text.
 */
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.lang.reflect.java.IJavaType;
import gw.xml.parser2.XMLAttributeDeclaration;

/**
 * This node <code>RangeInputBase</code> is part of the PCF spec.
 *
 */
public abstract class RangeInputBaseNode
  extends ValueInputTypeNode
  implements DropdownAttributes
{
  /**
   * Each final field declared further down is written exactly once here. Java accepts these
   * forward assignments by simple name but would reject a forward read inside this block.
   */
  static
  {
    final PCFXMLNodeMetadataBuilder builder = new PCFXMLNodeMetadataBuilder();
    // outputConversion is barred on range inputs, while inputConversion below stays available as
    // an Object-typed expression over a String VALUE symbol.
    OUTPUT_CONVERSION = PCFXMLNodeMetadataBuilder.attribute( "outputConversion", String.class ).prohibited().build();

    INPUT_CONVERSION = PCFXMLNodeMetadataBuilder.attribute( "inputConversion", String.class ).asSubType( "expression" ).withGosuExpressionType( Object.class.getName() )
      .withSpecialSymbol( "VALUE", IJavaType.STRING )
      .build();

    // No subtype is attached here, unlike valueWidth, so the declaration itself puts no positive
    // bound on the row count.
    NUM_ROWS = PCFXMLNodeMetadataBuilder.attribute( "numRows", Integer.class )
      .withDescription( "The number of rows to show in a multi-select input." +
                        "  This attribute is invalid on a single-select input." )
      .build();

    NONE_SELECTED_LABEL = PCFXMLNodeMetadataBuilder.attribute( "noneSelectedLabel", String.class ).asSubType( "expression" ).withGosuExpressionType( String.class.getName() )
      .withDescription( "Label expression for the \"none selected\" option" )
      .build();

    // valueRange is the only attribute in this block marked required, and it is also basic. Typing
    // it as Object lets a List, an array or a query result all pass.
    VALUE_RANGE = PCFXMLNodeMetadataBuilder.attribute( "valueRange", String.class ).basic().asSubType( "expression" ).withGosuExpressionType( Object.class.getName() ).required()
      .withDescription( "Gosu expression defining the range of possible values for this element. Should evaluate to a List, an array, or a IQueryBeanResult" )
      .build();

    // The label expression's symbols come from OptionLabelSymbolProvider rather than a fixed name
    // and type.
    OPTION_LABEL = PCFXMLNodeMetadataBuilder.attribute( "optionLabel", String.class ).asSubType( "expression" ).withGosuExpressionType( String.class.getName() )
      .withDescription( "Optional Gosu expression used to determine the label displayed for each element of the value range. Defaults to the element's display name or string representation if not present. The element value is exposed as \"VALUE\"." )
      .withSpecialSymbol( new OptionLabelSymbolProvider() )
      .build();

    // The default is the text true, so the range is sorted unless the attribute is set to false.
    SORT_VALUE_RANGE = PCFXMLNodeMetadataBuilder.attribute( "sortValueRange", Boolean.class ).withDefault( "true" )
      .withDescription( "If true, attempts to sort the results of valueRange" )
      .build();

    NEW_VALUE = PCFXMLNodeMetadataBuilder.attribute( "newValue", String.class ).asSubType( "expression" ).withGosuExpressionType( Object.class.getName() )
      .withDescription( "Value expression that returns a new instance for the input value. The \"New...\" option will be available when this attribute is specifed." )
      .build();

    NEW_LABEL = PCFXMLNodeMetadataBuilder.attribute( "newLabel", String.class ).asSubType( "expression" ).withGosuExpressionType( String.class.getName() )
      .withDescription( "Label expression for the \"New...\" option. The default label defined for the application will be used if this attribute is not specified." )
      .build();

    // For example, filter="Libraries.MyLib.filterValues(VALUES)" contains VALUES and so must
    // return a List of the value expression's type. isOkValue(VALUE) does not contain it and must
    // be Boolean.
    FILTER = PCFXMLNodeMetadataBuilder.attribute( "filter", String.class ).asSubType( "expression" ).withGosuExpressionType( new RangeFilterReturnTypeProvider() )
      .withDescription( "Optional Gosu expression for filtering the value range of the widget. You can write this either as a boolean expression over a \"VALUE\" symbol (i.e. \"Libraries.MyLib.isOkValue(VALUE)\"), or as a more complex expression that takes a \"VALUES\" array symbol and returns a List (i.e. \"Libraries.MyLib.filterValues(VALUES)\") which is more powerful and efficient but harder to write." )
      .withSpecialSymbol( new RangeFilterSymbolProvider() )
      .build();

    // The positiveInteger subtype keeps the width a positive pixel count.
    VALUE_WIDTH = PCFXMLNodeMetadataBuilder.attribute( "valueWidth", Integer.class ).asSubType( "positiveInteger" )
      .withDescription( "Optional pixel width for the dropdown control inside the cell. Usually you get best results by leaving this unspecified. You can set this attribute when some options of this dropdown are too long and you need to reduce the display width of the dropdown control." )
      .build();

    // No default is declared here, unlike sortValueRange, so the declaration gives the attribute
    // no value when it is absent.
    SHUTTLE_LIST = PCFXMLNodeMetadataBuilder.attribute( "shuttleList", Boolean.class )
      .withDescription( "If true, the input will be rendered as a \"shuttle\" input, allowing the user to select options by moving them from one list to another." )
      .build();
  
  }
  
  public static String getClassDescription()
  {
    return "Base type for all inputs bound to a value which is limited by a range";
  }

  public static final XMLAttributeDeclaration<String> OUTPUT_CONVERSION;

  public static final XMLAttributeDeclaration<String> INPUT_CONVERSION;

  public static final XMLAttributeDeclaration<Integer> NUM_ROWS;

  public static final XMLAttributeDeclaration<String> NONE_SELECTED_LABEL;

  public static final XMLAttributeDeclaration<String> VALUE_RANGE;

  public static final XMLAttributeDeclaration<String> OPTION_LABEL;

  public static final XMLAttributeDeclaration<Boolean> SORT_VALUE_RANGE;
  
  public static final XMLAttributeDeclaration<String> NEW_VALUE;
  
  public static final XMLAttributeDeclaration<String> NEW_LABEL;

  public static final XMLAttributeDeclaration<String> FILTER;

  public static final XMLAttributeDeclaration<Integer> VALUE_WIDTH;

  public static final XMLAttributeDeclaration<Boolean> SHUTTLE_LIST;
  

  public String getDefaultElementName()
  {
    return "RangeInputBase";
  }

}
