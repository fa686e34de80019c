/*
 * Models a keyfilters-override element, which carries a keyfilter child list shaped the same way
 * as a plain keyfilters element. It declares its own KEYFILTERS list in a static block at class
 * load. getKeyfilters reads the children through that declaration, so this class's metadata stays
 * separate from KeyfiltersNode.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * Keyfilters-Override
 * <p>
 * ============================================================================ KEYFILTERS-OVERRIDE ============================================================================ A keyfilters-override redefines a set of typekeys that a typekeys set of legal values is filtered on
 */
public class KeyfiltersOverrideNode extends PLXMLNode {

  public static final XMLChildListDeclaration<KeyfilterNode> KEYFILTERS;

  static {
    new XMLNodeMetadataBuilder();
    KEYFILTERS = XMLNodeMetadataBuilder.childList("keyfilter", KeyfilterNode.class).build();
  }

  public static String getClassDescription() {
    return "============================================================================ KEYFILTERS-OVERRIDE ============================================================================ A keyfilters-override redefines a set of typekeys that a typekeys set of legal values is filtered on";
  }

  public String getDefaultElementName() {
    // This element name, not the child list shape, is what tells an override apart from a plain
    // keyfilters element.
    return "keyfilters-override";
  }

  public List<KeyfilterNode> getKeyfilters() {
    return getChildList(KEYFILTERS);
  }
}
