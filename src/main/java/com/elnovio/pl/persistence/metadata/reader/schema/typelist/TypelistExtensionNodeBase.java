/*
 * Parent of both typelist extension elements, adding only an optional desc attribute to the name
 * and children declared in TypelistNodeBase.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.typelist;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public abstract class TypelistExtensionNodeBase extends TypelistNodeBase {

  public static final XmlAttributeDeclaration<String> DESCRIPTION_ATTRIBUTE =
      XmlNodeMetadataBuilder.attribute("desc", String.class)
          .withDescription("Description of the typelist.")
          .build();
}
