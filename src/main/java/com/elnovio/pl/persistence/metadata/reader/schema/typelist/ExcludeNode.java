/*
 * Declares the exclude element, which carries one required NMTOKEN code attribute; a typefilter
 * holds these children through its EXCLUDES declaration.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.typelist;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "exclude")
public class ExcludeNode extends InternallyDefinedNodeBase {

  public static final XmlAttributeDeclaration<String> CODE =
      XmlNodeMetadataBuilder.attribute("code", String.class).required().asSubType("nmtoken").build();
}
