/*
 * Describes the datetimeordering element, which relates two named columns through an operator.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "datetimeordering")
public class DateTimeOrderingNode extends XmlElementSchema {
  /**
   * All three attributes are required. The two column names must be nmtokens, and the operator
   * must match an Operator constant name.
   */
  public static final XmlAttributeDeclaration<String> FIRSTCOLUMNNAME = XmlNodeMetadataBuilder.attribute("firstcolumnname", String.class).required().asSubType("nmtoken").build();
  public static final XmlAttributeDeclaration<Operator> OPERATOR = XmlNodeMetadataBuilder.attribute("operator", Operator.class).required().build();
  public static final XmlAttributeDeclaration<String> SECONDCOLUMNNAME = XmlNodeMetadataBuilder.attribute("secondcolumnname", String.class).required().asSubType("nmtoken").build();
}
