/*
 * Declares a schema element whose children are a list of RuleSubtypeAccessProfileNode entries, and
 * gives that element a fixed description string.
 */
package com.elnovio.pl.permissions.codegen.schema.bizrules;

import com.elnovio.pl.permissions.codegen.schema.AbstractSecurityConfigElementNode;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;

public class BizRulesPermissionsNode extends AbstractSecurityConfigElementNode
{
  public static final XmlChildListDeclaration<RuleSubtypeAccessProfileNode> RULE_SUBTYPE_ACCESS_PROFILES =
      childList(RuleSubtypeAccessProfileNode.class);

  public static String getClassDescription() {
    return "BizRules-related permissions";
  }
}
