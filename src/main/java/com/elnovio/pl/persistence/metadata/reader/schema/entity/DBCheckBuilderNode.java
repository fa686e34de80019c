/*
 * Describes the dbcheckbuilder element, which holds a single required class name.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "dbcheckbuilder")
public class DBCheckBuilderNode extends XmlElementSchema {
  /**
   * className is a plain string, so nothing here checks that it names a real class.
   */
  public static final XmlAttributeDeclaration<String> CLASS_NAME = XmlNodeMetadataBuilder.attribute("className", String.class).required().build();
}
