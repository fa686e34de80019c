/*
 * Extends the standard handler schema with a child element of type HandlerNode.
 */
package com.elnovio.pl.permissions.codegen.schema;

import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;

public abstract class AbstractCustomizableHandlerNode  extends AbstractStandardHandlerNode
{
  public static final XmlChildElementDeclaration<HandlerNode> CUSTOM_HANDLER =
          childElement(HandlerNode.class);
}
