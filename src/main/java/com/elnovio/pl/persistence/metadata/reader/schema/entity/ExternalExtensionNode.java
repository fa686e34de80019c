/*
 * Declares the extension element: it takes every child declaration of EntityExtensionNodeBase plus
 * one internal-only-fields child.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;

@XmlElementName(elementName = "extension")
public class ExternalExtensionNode extends EntityExtensionNodeBase {
  public static final XmlChildElementDeclaration<InternalOnlyFieldsNode> INTERNALONLYFIELDS =
      childElement(InternalOnlyFieldsNode.class);
}
