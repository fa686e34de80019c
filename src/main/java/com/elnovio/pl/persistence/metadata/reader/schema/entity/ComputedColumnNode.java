/*
 * Maps the computedcolumn element onto the computed-field attributes and adds an optional SQL
 * function name applied to the expression.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "computedcolumn")
public class ComputedColumnNode  extends ComputedFieldNodeBase {
  /**
   * function has no default and is a plain string, so the legal names listed in its description
   * are not enforced by this declaration.
   */
  public static final XmlAttributeDeclaration<String> FUNCTION = XmlNodeMetadataBuilder.attribute("function", String.class).withDescription("function.  The SQL function that can be applied to this expression.  Legal values are: SUM, AVG, COUNT, MIN, MAX. If the function aggregates data, a SQL group by will automatically be applied.").build();
}
