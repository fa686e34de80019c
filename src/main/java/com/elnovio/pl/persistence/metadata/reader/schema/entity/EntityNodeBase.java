/*
 * Declares an abstract base for entity elements that carries a platform flag, defaulting to
 * "false", and a list of implemented interfaces.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public abstract class EntityNodeBase extends XmlElementSchema {
  public static final XmlAttributeDeclaration<Boolean> PLATFORM =
      XmlNodeMetadataBuilder.attribute("platform", Boolean.class)
      .withDefault("false")
      .withDescription("Whether this is a platform entity.")
      .build();

  /**
   * Built with the explicit constructor, with minimum 0 and maximum -1, so an entity may list any
   * number of interfaces, including none.
   */
  public static final XmlChildListDeclaration<ImplementsInterfaceNode> IMPLEMENTS_INTERFACES =
          new XmlChildListDeclaration<>(ImplementsInterfaceNode.class, 0, -1, null, null);
}
