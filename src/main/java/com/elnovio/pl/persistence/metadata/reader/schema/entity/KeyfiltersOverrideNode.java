/*
 * Declares the keyfilters-override element with the same keyfilter child list as keyfilters, so
 * the two differ only in their element name.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;

@XmlElementName( elementName = "keyfilters-override" )
public class KeyfiltersOverrideNode extends XmlElementSchema {
  public static final XmlChildListDeclaration<KeyfilterNode> KEYFILTERS =
      childList(KeyfilterNode.class);
}
