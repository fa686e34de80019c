/*
 * Declares an element with three required attributes: role, level and permission.
 */
package com.elnovio.pl.permissions.codegen.schema.cc;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public class ClaimUserAccessLevelNode extends XmlElementSchema
{
  /**
   * Same shape as AccessLevelNode plus this role attribute. Role and permission use the nmtoken
   * subtype, while level has none.
   */
  public static final XmlAttributeDeclaration<String> ROLE =
      XmlNodeMetadataBuilder.attribute("role", String.class).required().asSubType("nmtoken").build();

  public static final XmlAttributeDeclaration<String> LEVEL =
      XmlNodeMetadataBuilder.attribute("level", String.class).required().build();

  public static final XmlAttributeDeclaration<String> PERMISSION =
      XmlNodeMetadataBuilder.attribute("permission", String.class).required().asSubType("nmtoken").build();
}
