/*
 * Describes the checkconstraint element as a predicate plus an optional predicate for staging
 * tables. It also has a flag for whether the constraint applies to the staging table, and a
 * free-text description.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

/**
 * Reader for all the attributes of the checkconstraint element.
 */
@XmlElementName(elementName = "checkconstraint")
public class CheckConstraintNode extends XmlElementSchema {

  /**
   * predicate is neither required nor defaulted, so an element may omit it.
   */
  public static final XmlAttributeDeclaration<String> PREDICATE = XmlNodeMetadataBuilder.attribute("predicate", String.class).build();
  /**
   * applicabletostagingtable defaults to true, so constraints apply to staging tables unless they
   * opt out.
   */
  public static final XmlAttributeDeclaration<Boolean> APPLICABLETOSTAGINGTABLE = XmlNodeMetadataBuilder.attribute("applicabletostagingtable", Boolean.class).withDefault("true").build();
  public static final XmlAttributeDeclaration<String> DESCRIPTION_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("desc", String.class).withDescription("Description of this constraint").build();
  /**
   * stagingtablepredicate is declared on its own, with no default taken from predicate.
   */
  public static final XmlAttributeDeclaration<String> STAGINGTABLEPREDICATE = XmlNodeMetadataBuilder.attribute("stagingtablepredicate", String.class).build();
}
