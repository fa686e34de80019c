/*
 * Declares the name attribute and the typecode and typefilter child lists that typelist nodes
 * share, along with read access and a lookup of one typecode by its code.
 */
package com.elnovio.commons.metadata.schema.typelists2;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

public abstract class TypelistNodeBase extends InternallyDefinedNodeBase {
  public static final XMLAttributeDeclaration<String> NAME =
    XMLNodeMetadataBuilder.attribute("name", String.class)
      .required()
      .withDescription( "Name of the typelist; a typekey (see TYPEKEY in datamodel.xsd) refers to this name." )
      .build();

  public static final XMLChildListDeclaration<TypecodeNode> TYPECODES =
    XMLNodeMetadataBuilder.childList("typecode", TypecodeNode.class)
      .withDescription("A list of typecodes that belong to this typelist.")
      .build();

  public static final XMLChildListDeclaration<TypefilterNode> TYPEFILTERS =
    XMLNodeMetadataBuilder.childList("typefilter", TypefilterNode.class)
      .withDescription("A list of typefilters which filter the codes.")
      .build();


  public String getName() {
    return getAttributeValue(NAME);
  }

  public List<? extends TypecodeNode> getTypecodes() {
    return getChildList(TYPECODES);
  }

  public List<? extends TypefilterNode> getTypefilters() {
    return getChildList(TYPEFILTERS);
  }

  /**
   * TypelistNode supplies this from its javaClass attribute.
   */
  public abstract String getJavaClassName();

  /**
   * Default used when no final attribute applies; TypelistNode overrides it to read that
   * attribute.
   */
  public boolean isFinal() {
    return false;
  }

  public TypecodeNode getTypecode(String code) {
    // Scans the typecodes in list order and ignores case, so "open" finds a typecode coded "OPEN".
    // The first match wins and null means none; code must not be null, since equalsIgnoreCase is
    // called on it.
    for (TypecodeNode typecode : getTypecodes()) {
      if (code.equalsIgnoreCase(typecode.getCode())) {
        return typecode;
      }
    }
    return null;
  }
}
