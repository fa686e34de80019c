/*
 * Describes the ToolbarFilterOptionGroup element, whose required filters expression yields an
 * array of filters, plus an optional Boolean visible expression. filters is also the primary
 * attribute, and toString shows its text.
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

public class ToolbarFilterOptionGroupNode extends AbstractPCFXMLNode {

  /**
   * The Gosu type is the filter class name with "[]" appended, so the expression must produce an
   * array. The description text is assembled at class initialization from the package-less names
   * of the two standard filter classes.
   */
  public static final XMLAttributeDeclaration<String> FILTERS = PCFXMLNodeMetadataBuilder
      .attribute("filters", String.class)
      .asSubType("expression")
      .withGosuExpressionType(BeanBasedQueryFilter.class.getName() + "[]")
      .required()
      .withDescription("Expression that returns an array of filters. Each can be an already defined filter or a "
          + ClassUtil.getNameNoPackage(StandardQueryFilter.class) + " or "
          + ClassUtil.getNameNoPackage(StandardBeanFilter.class) + ".")
      .build();

  public static final XMLAttributeDeclaration<String> VISIBLE = PCFXMLNodeMetadataBuilder
      .attribute("visible", String.class)
      .asSubType("expression")
      .withGosuExpressionType(Boolean.class.getName())
      .withDescription("Boolean expression which, if false, hides this option")
      .build();

  /**
   * Must stay below FILTERS, because static fields are initialized in textual order.
   */
  public static final XMLPrimaryAttribute PRIMARY = PCFXMLNodeMetadataBuilder.primaryAttribute(FILTERS);

  public static String getClassDescription() {
    return "A group of options within a ToolbarFilter";
  }

  public String getDefaultElementName() {
    return "ToolbarFilterOptionGroup";
  }

  /**
   * Returns the raw filters text, for example filters="myFilters" prints myFilters. It falls back
   * to the inherited toString only when that value is null.
   */
  public String toString() {
    String filters = this.getAttributeValue(FILTERS);
    return filters != null ? filters : super.toString();
  }
}
