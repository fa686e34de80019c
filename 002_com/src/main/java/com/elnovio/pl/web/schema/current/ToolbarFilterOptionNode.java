/*
 * Describes the ToolbarFilterOption element: one filter expression, marked required and primary,
 * plus optional label, visible and selectOnEnter expressions. toString prefers the label, so a
 * labelled option shows its label rather than its filter.
 */
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.web.schema.AbstractPCFXMLNode;
import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.api.filters.StandardBeanFilter;
import gw.api.filters.StandardQueryFilter;
import gw.lang.reflect.ClassUtil;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLPrimaryAttribute;

public class ToolbarFilterOptionNode extends AbstractPCFXMLNode {
  /**
   * Typed as Object rather than String, so the label expression may return a value of any type.
   */
  public static final XMLAttributeDeclaration<String> LABEL = PCFXMLNodeMetadataBuilder
      .attribute("label", String.class)
      .asSubType("expression")
      .withGosuExpressionType(Object.class.getName())
      .withDescription("Expression for the display label of this option.")
      .build();

  /**
   * Unlike the group node's filters, this Gosu type has no "[]" suffix, so the expression yields a
   * single BeanBasedQueryFilter.
   */
  public static final XMLAttributeDeclaration<String> FILTER = PCFXMLNodeMetadataBuilder
      .attribute("filter", String.class)
      .asSubType("expression")
      .withGosuExpressionType(BeanBasedQueryFilter.class.getName())
      .required()
      .withDescription("Expression for a filter. Use an existing filter, or define your own using "
          + ClassUtil.getNameNoPackage(StandardQueryFilter.class) + " or "
          + ClassUtil.getNameNoPackage(StandardBeanFilter.class) + ".")
      .build();

  public static final XMLAttributeDeclaration<String> VISIBLE = PCFXMLNodeMetadataBuilder
      .attribute("visible", String.class)
      .asSubType("expression")
      .withGosuExpressionType(Boolean.class.getName())
      .withDescription("Boolean expression which, if false, hides this option")
      .build();

  public static final XMLAttributeDeclaration<String> SELECT_ON_ENTER = PCFXMLNodeMetadataBuilder
      .attribute("selectOnEnter", String.class)
      .asSubType("expression")
      .withGosuExpressionType(Boolean.class.getName())
      .withDescription("If true, this option will be the default option when no option has been selected")
      .build();

  /**
   * Must stay below FILTER, because static fields are initialized in textual order.
   */
  public static final XMLPrimaryAttribute PRIMARY = PCFXMLNodeMetadataBuilder.primaryAttribute(FILTER);

  public static String getClassDescription() {
    return "An option within a ToolbarFilter";
  }

  public String getDefaultElementName() {
    return "ToolbarFilterOption";
  }

  /**
   * Only the label is tried, never the filter text. For example label="Open" prints Open, and a
   * null label falls back to the inherited toString.
   */
  public String toString() {
    //Use the label when it's available
    String label = this.getAttributeValue(LABEL);
    return label != null ? label : super.toString();
  }
}
