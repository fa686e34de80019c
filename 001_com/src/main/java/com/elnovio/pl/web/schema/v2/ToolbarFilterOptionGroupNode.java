/*
 * Declares a ToolbarFilterOptionGroup element inside a ToolbarFilter. It has a required expression
 * that yields an array of BeanBasedQueryFilter objects and an optional visibility expression. The
 * filters expression is the primary attribute, and toString shows its text, falling back to the
 * inherited text when it is unset.
 */
package com.elnovio.pl.web.schema.v2;

import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.web.schema.AbstractPCFXMLNode;
import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;
import com.elnovio.util.ClassUtil;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLPrimaryAttribute;

public class ToolbarFilterOptionGroupNode extends AbstractPCFXMLNode {

  public static String getClassDescription() {
    return "A group of options within a ToolbarFilter";
  }

  @Override
  public String getDefaultElementName() {
    return "ToolbarFilterOptionGroup";
  }

  /**
   * The description inserts the interface's simple name through ClassUtil, so it stays in step if
   * the interface is renamed.
   */
  public static final XMLAttributeDeclaration<String> FILTERS = PCFXMLNodeMetadataBuilder.attribute("filters", String.class)
    .asSubType("expression").withGosuExpressionType(BeanBasedQueryFilter[].class.getName())
    .required()
    .withDescription("Expression that returns an array of objects, each implements " + ClassUtil.getClassNameNoPackage(BeanBasedQueryFilter.class) + " interface.")
    .build();

  public static final XMLAttributeDeclaration<String> VISIBLE = PCFXMLNodeMetadataBuilder.attribute("visible", String.class)
    .asSubType("expression").withGosuExpressionType(Boolean.class.getName())
    .withDescription("Boolean expression which, if false, hides this option")
    .build();

  /**
   * Makes the filters expression, not visibility, the attribute that identifies a group.
   */
  public static final XMLPrimaryAttribute PRIMARY = PCFXMLNodeMetadataBuilder.primaryAttribute(FILTERS);

  @Override
  public String toString() {
    String filters = getAttributeValue(FILTERS);
    // With no filters expression set, the inherited text is returned instead.
    return filters != null ? filters : super.toString();
  }
}
