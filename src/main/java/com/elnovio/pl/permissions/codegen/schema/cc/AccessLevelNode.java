/*
 * Declares an element with two required attributes, a level and a permission, with the permission
 * restricted to the nmtoken subtype.
 */
package com.elnovio.pl.permissions.codegen.schema.cc;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public class AccessLevelNode extends XmlElementSchema
{
  /**
   * Required, but unlike PERMISSION it has no subtype set.
   */
  public static final XmlAttributeDeclaration<String> LEVEL =
      XmlNodeMetadataBuilder.attribute("level", String.class).required().build();

  /**
   * Can be any ClaimAccessType code.
   */
  public static final XmlAttributeDeclaration<String> PERMISSION =
      XmlNodeMetadataBuilder.attribute("permission", String.class).required().asSubType("nmtoken").build();

  /**
   * Fixed description text for this element, naming the accepted codes for each attribute.
   */
  public static String getClassDescription() {
    return "permission can be any ClaimAccessType code securitylevel can be any ClaimSecurityType code or the string \"any\"";
  }
}
