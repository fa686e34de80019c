/*
 * Adds a required entity attribute to the common handler attributes, for handlers tied to an
 * entity.
 */
package com.elnovio.pl.permissions.codegen.schema;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public abstract class AbstractStandardHandlerNode  extends AbstractHandlerNode
{
  public static final XmlAttributeDeclaration<String> ENTITY =
          XmlNodeMetadataBuilder.attribute("entity", String.class)
                  .required()
                  .build();

}
