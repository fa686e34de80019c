/*
 * Contact access profile keyed by a required entity attribute; that value and this class's message
 * key fill its duplicate-permission errors.
 */
package com.elnovio.pl.permissions.codegen.schema;

import com.elnovio.simplexml.api.IXmlElement;
import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public class ContactSubtypeAccessProfileNode extends ContactAccessProfileNode
{
  public static final XmlAttributeDeclaration<String> ENTITY =
    XmlNodeMetadataBuilder.attribute("entity", String.class)
      .required()
      .build();


  @Override
  protected String getAttributeString(IXmlElement<?> element)
  {
    return element.getAttribute(ENTITY.getAttributeName());
  }

  /**
   * Message key handed to the results when a permission repeats within this profile.
   */
  @Override
  protected String getDuplicatePermissionDisplayKey()
  {
    return "Java.Web.PCFVerification.ContactSubtypeAccessProfileNode.DuplicatePermission";
  }
}
