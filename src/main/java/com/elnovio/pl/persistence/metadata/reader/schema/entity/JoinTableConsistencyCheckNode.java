/*
 * Declares the XML schema of the jointableconsistencycheck element as static declarations on an
 * XmlElementSchema subclass, with the element name taken from the annotation. It combines three
 * pieces: a required join table token, an optional boolean that defaults to true, and a list of
 * matchingcolumn children, each of which pairs a column name with a joincolumn name.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName( elementName = "jointableconsistencycheck" )
public class JoinTableConsistencyCheckNode extends XmlElementSchema {
  /**
   * Required, so there is no default to fall back on when the attribute is omitted, and the value
   * is typed as the nmtoken subtype rather than free text.
   */
  public static final XmlAttributeDeclaration<String> JOINTABLE = XmlNodeMetadataBuilder.attribute("jointable", String.class).required().asSubType("nmtoken").build();
  /**
   * Optional, with the default written as the string "true". The long description travels with the
   * declaration itself.
   */
  public static final XmlAttributeDeclaration<Boolean> RUNAFTERPOPULATINGSOURCETABLES = XmlNodeMetadataBuilder.attribute("runafterpopulatingsourcetables", Boolean.class).withDefault("true").withDescription(
      "runafterpopulatingsourcetables (optional, default=\"true\") " +
      "Value determines whether or not the consistency check gets run by the loader "+
      "after populating the source tables. Hand-coded consistency checks are too "+
      "complex to programatically transform into loader validations, so we end up "+
      "running almost all of them after populating the source tables.  However, "+
      "some checks do not need to be run then, so this attribute can be used to "+
      "notify the loader of that.").build();

  /**
   * The children are matchingcolumn elements, and this list passes an extra argument of 1 that the
   * keyfilter lists do not.
   */
  public static final XmlChildListDeclaration<MatchingColumnNode> MATCHINGCOLUMNS =
      childList(MatchingColumnNode.class, 1);
}
