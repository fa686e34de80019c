/*
 * Declares an element with a permission attribute and a securitylevel attribute, both restricted
 * to the nmtoken subtype.
 */
package com.elnovio.pl.permissions.codegen.schema.cc;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public class ExposurePermissionNode extends XmlElementSchema
{
  /**
   * Not marked required, unlike PERMISSION and unlike the securitylevel attribute of
   * AccessProfileNode.
   */
  public static final XmlAttributeDeclaration<String> SECURITYLEVEL =
      XmlNodeMetadataBuilder.attribute("securitylevel", String.class).asSubType("nmtoken").build();

  public static final XmlAttributeDeclaration<String> PERMISSION =
      XmlNodeMetadataBuilder.attribute("permission", String.class).required().asSubType("nmtoken").build();
}
