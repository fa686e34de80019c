/*
 * Schema for a document access profile at one security level: a required securitylevel attribute
 * plus one child element each for view, create, edit and delete permissions. Unlike the contact
 * profiles, it declares no duplicate check and no validation override, and its class description
 * is null.
 */
package com.elnovio.pl.permissions.codegen.schema;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public class DocumentAccessProfileNode extends XmlElementSchema {

  public static final XmlAttributeDeclaration<String> SECURITYLEVEL =
    XmlNodeMetadataBuilder.attribute("securitylevel", String.class)
      .required().build();
  public static final XmlChildElementDeclaration<DocumentViewPermissionNode> DOCUMENT_VIEW_PERMISSION =
    childElement(DocumentViewPermissionNode.class);
  public static final XmlChildElementDeclaration<DocumentCreatePermissionNode> DOCUMENT_CREATE_PERMISSION =
    childElement(DocumentCreatePermissionNode.class);
  public static final XmlChildElementDeclaration<DocumentEditPermissionNode> DOCUMENT_EDIT_PERMISSION =
    childElement(DocumentEditPermissionNode.class);
  public static final XmlChildElementDeclaration<DocumentDeletePermissionNode> DOCUMENT_DELETE_PERMISSION =
    childElement(DocumentDeletePermissionNode.class);

  public static String getClassDescription() {
    return null;
  }
}
