/*
 * Describes the customconsistencycheck element. It names a class and a static method by string,
 * gives the check a required description, and carries a flag for when the loader runs it. The
 * class and method names are plain strings, and nothing in this declaration checks that they
 * exist.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "customconsistencycheck")
public class CustomConsistencyCheckNode extends XmlElementSchema {
  /**
   * className and staticMethodName are both required, so an element missing either does not
   * satisfy this schema.
   */
  public static final XmlAttributeDeclaration<String> CLASS_NAME = XmlNodeMetadataBuilder.attribute("className", String.class).required().build();
  public static final XmlAttributeDeclaration<String> STATIC_METHOD_NAME = XmlNodeMetadataBuilder.attribute("staticMethodName", String.class).required().build();
  /**
   * desc is required here, unlike the optional desc on CheckConstraintNode, because its text is
   * what gets reported when the check fails.
   */
  public static final XmlAttributeDeclaration<String> DESCRIPTION_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("desc", String.class).required().withDescription("An informative description of what is being tested, as it will be printed out if the consistency check fails.").build();
  /**
   * runafterpopulatingsourcetables defaults to true, so a check that should be skipped at that
   * point has to set it to false explicitly.
   */
  public static final XmlAttributeDeclaration<Boolean> RUNAFTERPOPULATINGSOURCETABLES = XmlNodeMetadataBuilder.attribute("runafterpopulatingsourcetables", Boolean.class).withDefault("true").withDescription("runafterpopulatingsourcetables (optional, default=\"true\") Value determines whether or not the consistency check gets run by the loader after populating the source tables. Hand-coded consistency checks are too complex to programatically transform into loader validations, so we end up running almost all of them after populating the source tables.  However, some checks do not need to be run then, so this attribute can be used to notify the loader of that.").build();
}
