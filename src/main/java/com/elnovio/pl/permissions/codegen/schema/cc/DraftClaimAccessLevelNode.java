/*
 * Declares an element with a single required level attribute, which has no subtype set, and
 * declares no children.
 */
package com.elnovio.pl.permissions.codegen.schema.cc;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public class DraftClaimAccessLevelNode extends XmlElementSchema
{
  public static final XmlAttributeDeclaration<String> LEVEL =
      XmlNodeMetadataBuilder.attribute("level", String.class).required().build();
}
