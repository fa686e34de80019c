/*
 * Declares the schema for a search item under a tab menu, whose attributes describe a complete
 * quick-search flow. The search expression receives the user's text as searchText and returns a
 * single result. On success, the onResult statement runs with that result. On failure, onFailure
 * must yield a pcf.api.Location, the optional afterFailure statement can adjust searchCriteria,
 * and validationError supplies the message. The property and inputMask attributes govern the mask
 * on the search box.
 */
package com.elnovio.pl.web.schema.v2;

import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.java.IJavaType;
import gw.xml.parser2.XMLAttributeDeclaration;

public class SearchItemNode extends WidgetBaseRequireIDNode implements StandardMenuElementNode, AbstractToolbarButtonNode {

  public static String getClassDescription() {
    return "A search item under the tab menu.";
  }

  public static final XMLAttributeDeclaration<String> LABEL = PCFXMLNodeMetadataBuilder.attribute("label", String.class)
    .basic()
    .required()
    .asSubType("expression").withGosuExpressionType(String.class.getName())
    .withDescription("Gosu expression for the label of the item")
    .build();

  /**
   * Optional; only this attribute and afterFailure, property and inputMask lack required().
   */
  public static final XMLAttributeDeclaration<String> VISIBLE = PCFXMLNodeMetadataBuilder.attribute("visible", String.class)
    .asSubType("expression").withGosuExpressionType(Boolean.class.getName())
    .withDescription("Boolean expression which, if false, completely hides the widget and all its children")
    .build();

  /**
   * Typed Object, so the search may return any result type; searchText is a String symbol.
   */
  public static final XMLAttributeDeclaration<String> SEARCH = PCFXMLNodeMetadataBuilder.attribute("search", String.class)
    .basic()
    .required()
    .asSubType("expression").withGosuExpressionType(Object.class.getName())
    .withSpecialSymbol("searchText", IJavaType.STRING)
    .withDescription("Expression which performs the search, taking the user's input as searchText and returning a single result, or null on failure.")
    .build();

  /**
   * A void statement rather than an expression, run only for its effect. The result symbol is
   * typed Object here regardless of what search returns.
   */
  public static final XMLAttributeDeclaration<String> ON_RESULT = PCFXMLNodeMetadataBuilder.attribute("onResult", String.class)
    .basic()
    .required()
    .asSubType("statement").withGosuExpressionType("void")
    .withSpecialSymbol("result", IJavaType.OBJECT)
    .withDescription("Expression which navigates to the appropriate location when a single result is successfully returned.  The result is exposed as a symbol called \"result\".")
    .build();

  /**
   * Its return type comes from a GosuClassReturnTypeProvider given the class name
   * pcf.api.Location, rather than from a Java class name as in the other attributes.
   */
  public static final XMLAttributeDeclaration<String> ON_FAILURE = PCFXMLNodeMetadataBuilder.attribute("onFailure", String.class)
    .basic()
    .required()
    .asSubType("expression").withGosuExpressionType(new GosuClassReturnTypeProvider("pcf.api.Location"))
    .withSpecialSymbol("searchText", IJavaType.STRING)
    .withDescription("Expression which navigates to the appropriate search page if the search fails.  The user's input is exposed as searchText.")
    .build();

  /**
   * Declared as a statement with both searchText and searchCriteria in scope, and searchCriteria
   * is typed only as Object.
   */
  public static final XMLAttributeDeclaration<String> AFTER_FAILURE = PCFXMLNodeMetadataBuilder.attribute("afterFailure", String.class)
    .asSubType("statement").withGosuExpressionType("void")
    .withSpecialSymbol("searchText", IJavaType.STRING)
    .withSpecialSymbol("searchCriteria", IJavaType.OBJECT)
    .withDescription("Optional expression which performs some action after navigating to the search page after a failure" +
        " (typically modifying the search criteria).  The search criteria are exposed as searchCriteria, and the user's input as searchText.")
    .build();

  /**
   * Sees the same searchText symbol as search, so the error message can quote what the user typed.
   */
  public static final XMLAttributeDeclaration<String> VALIDATION_ERROR = PCFXMLNodeMetadataBuilder.attribute("validationError", String.class)
    .basic()
    .required()
    .asSubType("expression").withGosuExpressionType(String.class.getName())
    .withSpecialSymbol("searchText", IJavaType.STRING)
    .withDescription("Expression which returns the error to display on a failed search.  The user's input is exposed as searchText.")
    .build();

  /**
   * The expression must produce an IPropertyInfo, which describes a property, rather than the
   * property's value.
   */
  public static final XMLAttributeDeclaration<String> PROPERTY = PCFXMLNodeMetadataBuilder.attribute("property", String.class)
    .asSubType("expression").withGosuExpressionType(IPropertyInfo.class.getName())
    .withDescription("An entity property whose field validator is to generate the input mask on the search box.")
    .build();

  /**
   * Unlike TextWidgetAttributes.INPUT_MASK, no Gosu expression type is declared for this mask.
   */
  public static final XMLAttributeDeclaration<String> INPUT_MASK = PCFXMLNodeMetadataBuilder.attribute("inputMask", String.class)
    .asSubType("expression")
    .withDescription("An optional gosu expression that returns a string to use as the input mask.  This field should only be necessary in cases where the data type has no mask or where the mask needs to be conditional. The input mask returned should be of the same format as a mask specified using the input-mask attribute on a field validator (use # for wildcards).  The default placeholder specified by the InputMaskPlaceholderCharacter parameter will be used as the placeholder character during rendering.")
    .build();

  @Override
  public String getDefaultElementName() {
    return "SearchItem";
  }
}
