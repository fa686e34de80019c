/*
 * Declares an element that pairs two required attributes, systemPermission and claimAccessType,
 * and declares no child elements.
 */
package com.elnovio.pl.permissions.codegen.schema.cc;

import com.elnovio.pl.permissions.codegen.schema.AbstractSecurityConfigElementNode;
import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public class AccessMappingNode extends AbstractSecurityConfigElementNode
{
  /**
   * Declared required like CLAIM_ACCESS_TYPE, and both use the nmtoken subtype.
   */
  public static final XmlAttributeDeclaration<String> SYSTEM_PERMISSION =
      XmlNodeMetadataBuilder.attribute("systemPermission", String.class).required().asSubType("nmtoken").build();

  public static final XmlAttributeDeclaration<String> CLAIM_ACCESS_TYPE =
      XmlNodeMetadataBuilder.attribute("claimAccessType", String.class)
          .required()
          .asSubType("nmtoken")
          .build();
}
