/*
 * Declares the attributes shared by computed fields: an expression, the comma-separated list of
 * columns it refers to, and which of those columns is primary.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public abstract class ComputedFieldNodeBase  extends ViewEntityFieldNodeBase {
  /**
   * For example, paths="a,b" with expression="${1} - ${2}" computes a minus b, and with no
   * primaryPath the primary path would be a.
   */
  public static final XmlAttributeDeclaration<String> EXPRESSION = XmlNodeMetadataBuilder.attribute("expression", String.class).required().withDescription("expression.  The expression for this column.  An expression is of the form ${1} - ${2} where ${1} is the first column and ${2} is the second.").build();
  /**
   * primaryPath is the only one of the three that is optional.
   */
  public static final XmlAttributeDeclaration<String> PRIMARY_PATH = XmlNodeMetadataBuilder.attribute("primaryPath", String.class).withDescription("The Primary path for this column.  This defaults to the first path if not specified").build();
  public static final XmlAttributeDeclaration<String> PATHS = XmlNodeMetadataBuilder.attribute("paths", String.class).required().withDescription("paths.  The columns that apply to this computed column.  The column names are separated by commas.").build();
}
