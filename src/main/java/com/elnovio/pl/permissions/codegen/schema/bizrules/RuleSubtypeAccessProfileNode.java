/*
 * Declares an access profile element keyed by a required entity attribute and holding five lists
 * of action permission children. Validation runs the base checks first, then checks each action
 * list in turn through validateXMLForOneAction. The entity value reaches the base class through
 * getAttributeString, and the duplicate-permission display key is fixed by this class.
 */
package com.elnovio.pl.permissions.codegen.schema.bizrules;

import com.elnovio.pl.permissions.codegen.schema.AbstractAccessProfileNode;
import com.elnovio.simplexml.api.IXmlElement;
import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;
import com.elnovio.simplexmlschema.validation.SchemaValidationResults;

public class RuleSubtypeAccessProfileNode extends AbstractAccessProfileNode
{
  /**
   * Required; its value is what getAttributeString reads back for each profile node.
   */
  public static final XmlAttributeDeclaration<String> ENTITY =
      XmlNodeMetadataBuilder.attribute("entity", String.class).required().build();

  @Override
  protected String getAttributeString(IXmlElement<?> node) {
    // The attribute is looked up by ENTITY's declared name, so renaming that attribute also
    // changes what is read here.
    return node.getAttribute(ENTITY.getAttributeName());
  }

  @Override
  protected String getDuplicatePermissionDisplayKey() {
    return "BizRules.Permissions.RuleSubtypeAccessProfileNode.DuplicatePermission";
  }

  public static final XmlChildListDeclaration<RuleEditPermissionNode> RULE_EDIT_PERMISSIONS =
      childList(RuleEditPermissionNode.class);

  public static final XmlChildListDeclaration<RuleViewPermissionNode> RULE_VIEW_PERMISSIONS =
      childList(RuleViewPermissionNode.class);

  public static final XmlChildListDeclaration<RuleDeployPermissionNode> RULE_DEPLOY_PERMISSIONS =
      childList(RuleDeployPermissionNode.class);

  public static final XmlChildListDeclaration<RuleApprovePermissionNode> RULE_APPROVE_PERMISSIONS =
      childList(RuleApprovePermissionNode.class);

  public static final XmlChildListDeclaration<RuleImportPermissionNode> RULE_IMPORT_PERMISSIONS =
      childList(RuleImportPermissionNode.class);

  @Override
  public void onValidate(IXmlElement<?> node, SchemaValidationResults schemaValidationResults) {
    // Base validation runs first. Each following call covers exactly one action list, so a new
    // list declared above is only checked if it gets its own call here.
    super.onValidate(node, schemaValidationResults);
    validateXMLForOneAction(RULE_EDIT_PERMISSIONS, schemaValidationResults, node);
    validateXMLForOneAction(RULE_VIEW_PERMISSIONS, schemaValidationResults, node);
    validateXMLForOneAction(RULE_DEPLOY_PERMISSIONS, schemaValidationResults, node);
    validateXMLForOneAction(RULE_APPROVE_PERMISSIONS, schemaValidationResults, node);
    validateXMLForOneAction(RULE_IMPORT_PERMISSIONS, schemaValidationResults, node);
  }
}
