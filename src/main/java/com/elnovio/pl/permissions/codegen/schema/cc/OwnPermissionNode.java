/*
 * Abstract base that declares one required nmtoken permission attribute, inherited by
 * ClaimOwnPermissionNode and SubObjectOwnPermissionNode, which add only a null description.
 */
package com.elnovio.pl.permissions.codegen.schema.cc;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public abstract class OwnPermissionNode extends XmlElementSchema
{
  public static final XmlAttributeDeclaration<String> PERMISSION =
      XmlNodeMetadataBuilder.attribute("permission", String.class).required().asSubType("nmtoken").build();
}
