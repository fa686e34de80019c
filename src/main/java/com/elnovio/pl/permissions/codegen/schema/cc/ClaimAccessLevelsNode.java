/*
 * Declares a container that holds a list of access levels, a single draft claim access level
 * element, and a list of per-role claim user access levels.
 */
package com.elnovio.pl.permissions.codegen.schema.cc;

import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;

public class ClaimAccessLevelsNode extends XmlElementSchema
{
  public static final XmlChildListDeclaration<AccessLevelNode> ACCESS_LEVELS =
      childList(AccessLevelNode.class);

  /**
   * Declared as a single child element, not as a list like its two siblings.
   */
  public static final XmlChildElementDeclaration<DraftClaimAccessLevelNode>
      DRAFT_CLAIM_ACCESS_LEVEL = childElement(DraftClaimAccessLevelNode.class);

  public static final XmlChildListDeclaration<ClaimUserAccessLevelNode> CLAIM_USER_ACCESS_LEVELS =
      childList(ClaimUserAccessLevelNode.class);
}
