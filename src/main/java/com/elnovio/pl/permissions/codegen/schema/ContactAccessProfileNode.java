/*
 * Schema for contact access profiles with child lists for create, edit, view and delete
 * permissions, validated by the inherited duplicate-permission check.
 */
package com.elnovio.pl.permissions.codegen.schema;

import com.elnovio.simplexml.api.IXmlElement;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.validation.SchemaValidationResults;

public abstract class ContactAccessProfileNode extends AbstractAccessProfileNode
{
  public static final XmlChildListDeclaration<ContactCreatePermissionNode> CONTACT_CREATE_PERMISSIONS =
    childList(ContactCreatePermissionNode.class);

  public static final XmlChildListDeclaration<ContactEditPermissionNode> CONTACT_EDIT_PERMISSIONS =
    childList(ContactEditPermissionNode.class);

  public static final XmlChildListDeclaration<ContactViewPermissionNode> CONTACT_VIEW_PERMISSIONS =
    childList(ContactViewPermissionNode.class);

  public static final XmlChildListDeclaration<ContactDeletePermissionNode> CONTACT_DELETE_PERMISSIONS =
    childList(ContactDeletePermissionNode.class);

  /**
   * Superclass validation runs first; then the duplicate check is called once for each action
   * list, in create, delete, edit, view order, adding errors to the same results.
   */
  @Override
  public void onValidate(IXmlElement<?> element, SchemaValidationResults results) {
    super.onValidate(element, results);

    validateXMLForOneAction(CONTACT_CREATE_PERMISSIONS, results, element);
    validateXMLForOneAction(CONTACT_DELETE_PERMISSIONS, results, element);
    validateXMLForOneAction(CONTACT_EDIT_PERMISSIONS, results, element);
    validateXMLForOneAction(CONTACT_VIEW_PERMISSIONS, results, element);
  }


}
