/*
 * Describes the ToolbarFilter schema element: its attributes, plus two child lists that hold
 * ToolbarFilterOption and ToolbarFilterOptionGroup nodes. getOrderedFields takes the field order
 * from WidgetBaseOptionalIDNode and appends one choice group holding both child lists, so those
 * children come after every inherited field. Static fields are initialized top to bottom, and the
 * ordering list depends on that.
 */
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLFieldChoiceGroup;
import gw.xml.parser2.XMLFieldOrderingElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ToolbarFilterNode extends WidgetBaseOptionalIDNode {
  /**
   * Has no expression subtype, so the name is a literal string, not a Gosu expression.
   */
  public static final XMLAttributeDeclaration<String> NAME = PCFXMLNodeMetadataBuilder
      .attribute("name", String.class)
      .basic()
      .required()
      .withDescription("Logical name of the filter.  This isn't visible, but for caching you need to make sure each ToolbarFilter on the page is unique")
      .build();

  public static final XMLAttributeDeclaration<String> LABEL = PCFXMLNodeMetadataBuilder
      .attribute("label", String.class)
      .basic()
      .asSubType("expression")
      .withGosuExpressionType(Object.class.getName())
      .withDescription("Label to render.")
      .build();

  /**
   * The default is the string "true", because the attribute's own type is String, while its Gosu
   * expression type is Boolean.
   */
  public static final XMLAttributeDeclaration<String> CACHE_OPTIONS = PCFXMLNodeMetadataBuilder
      .attribute("cacheOptions", String.class)
      .asSubType("expression")
      .withGosuExpressionType(Boolean.class.getName())
      .withDefault("true")
      .withDescription("If true, only construct the filter options once when enter the page. Default to true. " +
          "Be careful when you set this attribute to false, because it may slow down loading the containing page.")
      .build();

  public static final XMLAttributeDeclaration<String> CACHE_KEY = PCFXMLNodeMetadataBuilder
      .attribute("cacheKey", String.class)
      .asSubType("expression")
      .withGosuExpressionType(String.class.getName())
      .withDescription("By default, the selected filter option is cached in the user session, " +
          "so that the selection will be remembered even after the user leaves the page and comes back. " +
          "If this attribute is specified, the session cache will be ignored " +
          "if the result of this expression changes since the last visit to this page.")
      .build();

  /**
   * Uses the iteratorRef subtype instead of expression, so the value is an iterator id, not Gosu
   * code.
   */
  public static final XMLAttributeDeclaration<String> ITERATOR = PCFXMLNodeMetadataBuilder
      .attribute("iterator", String.class)
      .basic()
      .asSubType("iteratorRef")
      .withDescription(
          "The id of the iterator widget this filter is applied to.  Only applicable when this filter is not a direct child of an iterator widget.")
      .build();

  public static final XMLChildListDeclaration<ToolbarFilterOptionNode> TOOLBAR_FILTER_OPTIONS =
      PCFXMLNodeMetadataBuilder.childList("ToolbarFilterOption", ToolbarFilterOptionNode.class).build();

  public static final XMLChildListDeclaration<ToolbarFilterOptionGroupNode> TOOLBAR_FILTER_OPTION_GROUPS =
      PCFXMLNodeMetadataBuilder.childList("ToolbarFilterOptionGroup", ToolbarFilterOptionGroupNode.class).build();

  /**
   * Must stay below both child-list declarations: static initializers run in textual order, so
   * moving it up would capture those fields before they are built. Both lists go into a single
   * XMLFieldChoiceGroup entry.
   */
  private static final List<XMLFieldOrderingElement> FIELD_ORDER = Arrays.asList(
      new XMLFieldChoiceGroup(TOOLBAR_FILTER_OPTIONS, TOOLBAR_FILTER_OPTION_GROUPS)
  );

  public static final XMLAttributeDeclaration<Integer> WIDTH = PCFXMLNodeMetadataBuilder
      .attribute("width", Integer.class)
      .withDescription("The HTML width of the filter in pixels")
      .build();


  public static String getClassDescription() {
    return "A filter that operates on IteratorWidgets.  Note that while this <i>appears</i> in the Toolbar," +
        "it is <i>defined</i> within the ListView.";
  }

  /**
   * Copies the inherited list into a new ArrayList before appending, so neither the superclass
   * result nor FIELD_ORDER is changed; calling add on the fixed-size Arrays.asList list would
   * throw UnsupportedOperationException.
   */
  public List<XMLFieldOrderingElement> getOrderedFields() {
    List<XMLFieldOrderingElement> fields = new ArrayList<XMLFieldOrderingElement>(super.getOrderedFields());
    fields.addAll(FIELD_ORDER);
    return fields;
  }

  public String getDefaultElementName() {
    return "ToolbarFilter";
  }
}
