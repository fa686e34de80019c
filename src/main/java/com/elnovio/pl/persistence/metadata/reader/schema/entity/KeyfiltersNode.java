/*
 * Declares the keyfilters element, whose only content is a list of keyfilter children built with
 * childList and no second argument.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;

@XmlElementName( elementName = "keyfilters" )
public class KeyfiltersNode extends XmlElementSchema {
  public static final XmlChildListDeclaration<KeyfilterNode> KEYFILTERS =
      childList(KeyfilterNode.class);
}
