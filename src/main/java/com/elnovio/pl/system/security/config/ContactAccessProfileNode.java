/*
 * Contact access profile XML node holding four child lists, one for each of the create, edit, view
 * and delete actions, and each list names the system permissions for its action. Schema validation
 * checks each list on its own for repeated permissions. The getters turn each list into a
 * SystemPermissionType array through the inherited helper.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import typekey.SystemPermissionType;

public abstract class ContactAccessProfileNode extends AbstractAccessProfileNode {

  /**
   * Each of these four lists is unbounded and holds one kind of action permission node.
   */
  public static final XMLChildListDeclaration<ContactCreatePermissionNode> CONTACT_CREATE_PERMISSIONS =
          XMLNodeMetadataBuilder.childList("ContactCreatePermission", ContactCreatePermissionNode.class).build();

  public static final XMLChildListDeclaration<ContactEditPermissionNode> CONTACT_EDIT_PERMISSIONS =
          XMLNodeMetadataBuilder.childList("ContactEditPermission", ContactEditPermissionNode.class).build();

  public static final XMLChildListDeclaration<ContactViewPermissionNode> CONTACT_VIEW_PERMISSIONS =
          XMLNodeMetadataBuilder.childList("ContactViewPermission", ContactViewPermissionNode.class).build();

  public static final XMLChildListDeclaration<ContactDeletePermissionNode> CONTACT_DELETE_PERMISSIONS =
          XMLNodeMetadataBuilder.childList("ContactDeletePermission", ContactDeletePermissionNode.class).build();

  @Override
  protected void onValidateSchema(SchemaValidationResults results) {
    super.onValidateSchema(results);

    // Each list is checked on its own, so the same permission under two different actions is
    // allowed.
    validateXMLForOneAction(CONTACT_CREATE_PERMISSIONS, results);
    validateXMLForOneAction(CONTACT_DELETE_PERMISSIONS, results);
    validateXMLForOneAction(CONTACT_EDIT_PERMISSIONS, results);
    validateXMLForOneAction(CONTACT_VIEW_PERMISSIONS, results);
  }

  /**
   * Returns null when no create permissions are listed; each of the four getters follows the same
   * rule.
   */
  public SystemPermissionType[] getCreatePermissionConfig() {
    List<ContactCreatePermissionNode> createPermissions = getChildList(CONTACT_CREATE_PERMISSIONS);
    return generateSystemPermissionTypeArray(createPermissions);
  }

  public SystemPermissionType[] getEditPermissionConfig() {
    List<ContactEditPermissionNode> editPermissions = getChildList(CONTACT_EDIT_PERMISSIONS);
    return generateSystemPermissionTypeArray(editPermissions);
  }

  public SystemPermissionType[] getViewPermissionConfig() {
    List<ContactViewPermissionNode> viewPermissions = getChildList(CONTACT_VIEW_PERMISSIONS);
    return generateSystemPermissionTypeArray(viewPermissions);
  }

  public SystemPermissionType[] getDeletePermissionConfig() {
    List<ContactDeletePermissionNode> deletePermissions = getChildList(CONTACT_DELETE_PERMISSIONS);
    return generateSystemPermissionTypeArray(deletePermissions);
  }

}
