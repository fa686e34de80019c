/*
 * Declares a profile element with a required nmtoken securitylevel attribute and five child
 * elements: two own-permission children and three access-level containers. The three containers
 * are declared by passing an extra true argument to childElement, which the two own-permission
 * children omit.
 */
package com.elnovio.pl.permissions.codegen.schema.cc;

import com.elnovio.pl.permissions.codegen.schema.AbstractSecurityConfigElementNode;
import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public class AccessProfileNode extends AbstractSecurityConfigElementNode
{
  public static final XmlAttributeDeclaration<String> SECURITYLEVEL =
      XmlNodeMetadataBuilder.attribute("securitylevel",String.class).required().asSubType("nmtoken").build();

  /**
   * Declared with the single-argument childElement, unlike the three access-level children below.
   */
  public static final XmlChildElementDeclaration<ClaimOwnPermissionNode>
      CLAIM_OWN_PERMISSION = childElement(ClaimOwnPermissionNode.class);

  public static final XmlChildElementDeclaration<SubObjectOwnPermissionNode>
      SUB_OBJECT_OWN_PERMISSION = childElement(SubObjectOwnPermissionNode.class);

  public static final XmlChildElementDeclaration<ClaimAccessLevelsNode>
      CLAIM_ACCESS_LEVELS = childElement(ClaimAccessLevelsNode.class, true);

  public static final XmlChildElementDeclaration<ActivityAccessLevelsNode>
      ACTIVITY_ACCESS_LEVELS = childElement(ActivityAccessLevelsNode.class, true);

  public static final XmlChildElementDeclaration<ExposureAccessLevelsNode>
      EXPOSURE_ACCESS_LEVELS = childElement(ExposureAccessLevelsNode.class, true);
}
