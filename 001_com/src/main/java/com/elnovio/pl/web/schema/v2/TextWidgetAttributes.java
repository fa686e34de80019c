/*
 * Collects attribute declarations shared by text-input widgets as interface constants. Interface
 * fields are implicitly public, static and final, so the explicit modifiers on some of them change
 * nothing. These attributes cover a character limit, spell checking, a number format, server-side
 * autocomplete with its extra argument ids and start threshold, and an input-mask expression.
 */
package com.elnovio.pl.web.schema.v2;

import com.elnovio.pl.web.autocomplete.AutocompleteHandler;
import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.xml.parser2.XMLAttributeDeclaration;

public interface TextWidgetAttributes {
  /**
   * The default is written as the text "0" even though the attribute is typed Integer.
   */
  XMLAttributeDeclaration<Integer> MAX_CHARS =
        PCFXMLNodeMetadataBuilder.attribute("maxChars", Integer.class)
          .withDefault("0")
          .withDescription("The maximum number of characters allowed for an input field.")
          .build();

  /**
   * A plain Boolean with no default; the description ties its effect to a global spelling setting.
   */
  XMLAttributeDeclaration<Boolean> CHECK_SPELLING = PCFXMLNodeMetadataBuilder.attribute("checkSpelling", Boolean.class)
    .withDescription("If true, enables spelling check for this cell, when the spelling check feature is enabled globally.")
    .build();

  /**
   * With the pattern "#.#%", DecimalFormat multiplies by 100, so the value 0.125 renders as
   * "12.5%".
   */
  XMLAttributeDeclaration<String> FORMAT = PCFXMLNodeMetadataBuilder.attribute("format", String.class)
    .asSubType("expression").withGosuExpressionType(String.class.getName())
    .withDescription("An optional expression that returns a format pattern, which must conform to the number format defined in java.text.DecimalFormat." +
        " When the underlying data type is not a Number, only the prefix and suffix of the pattern will be applied." +
        " For example, \"#.#%\" formats the Number value as percentage with up to 1 decimal digit.")
    .build();

  /**
   * The expression is checked against the AutocompleteHandler type. It runs on the server for each
   * keystroke.
   */
  public static final XMLAttributeDeclaration<String> AUTO_COMPLETE = PCFXMLNodeMetadataBuilder.attribute("autoComplete", String.class)
      .asSubType("expression")
      .withGosuExpressionType(AutocompleteHandler.class.getName())
      .withDescription("An optional expression that returns auto complete suggestions for this widget." +
          " USE WITH CAUTION: If specified, the expression will be evaluated at server side on each user key stroke." +
          " The value entered by the user is exposed as \"VALUE\". The return type must be \"String[]\".")
      .build();

  /**
   * A plain string of comma-separated widget ids, not an expression. Unlike Reflect triggerIds, it
   * has no character mask.
   */
  public static final XMLAttributeDeclaration<String> AUTO_COMPLETE_ARG_IDS = PCFXMLNodeMetadataBuilder.attribute("autoCompleteArgIds", String.class)
      .withDescription("An optional attribute to specify additional arguments to pass to the \"autoComplete\" handler, if exists." + "\n" +
          "         (You don't need to specify the id of this widget as part of this attribute, because the value of this widget\n" +
          "         is passed to the handler by default; If the id of this widget is specified, the argument value passed to the\n" +
          "         handler will be null, since the value of this widget has not been fully specified when the handler is invoked.)" +
          "\n" + "         Refers to the \"id\" attribute of other value widget on page. Multiple ids can be separated by \",\"." + "\n" +
          "         If specified, the latest value of these widgets will be passed to the autoComplete handler" +
          "\n" + "         when retrieving auto complete info.")
      .build();

  /**
   * Typed Integer with no default, so an unset value leaves the threshold unspecified.
   */
  public static final XMLAttributeDeclaration<Integer> AUTO_COMPLETE_TRIGGER_CHARS = PCFXMLNodeMetadataBuilder.attribute("autoCompleteTriggerChars", Integer.class)
          .withDescription("If specified, delays autocomplete functionality until the user has entered the specified number of characters.")
          .build();

  /**
   * Declared with a String expression type, so the mask expression must produce text. Because it
   * is recalculated on each render, it can differ between requests.
   */
  public static final XMLAttributeDeclaration<String> INPUT_MASK = PCFXMLNodeMetadataBuilder.attribute("inputMask", String.class)
          .asSubType("expression")
          .withGosuExpressionType(String.class.getName())
          .withDescription("A gosu expression that returns a string to use as the input mask.  If not specified, the " +
                  "input mask (if any) specified on the value's field validator will be used.  This field should only be " +
                  "necessary in cases where the data type has no mask or where the mask needs to be conditional. " +
                  "The input mask returned should be of the same format as a mask specified using the input-mask " +
                  "attribute on a field validator (use # for wildcards).  The default placeholder specified by the " +
                  "InputMaskPlaceholderCharacter parameter will be used as the placeholder character during rendering.  " +
                  "The input mask is recalculated on every render, which means that if the mask is conditional and " +
                  "dependent on other data on this page that it can change from one request to the next.")
          .build();
}
