/*
 * Abstract XML node for a typelist element that declares a required name attribute and two child
 * lists, typecodes and typefilters, and exposes them through typed getters. It also looks up a
 * typecode by its code, ignoring case. That lookup uses a map built from the typecode list on the
 * first getTypecode call and reused after that, so the map holds the typecodes present when it was
 * first built.
 */
package com.elnovio.commons.metadata.schema.typelists2;

import gw.internal.xml.util.LocklessLazyVar;
import gw.util.CiHashMap;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

public abstract class TypelistNodeBase extends InternallyDefinedNodeBase {
  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class)
    .required()
    .withDescription("Name of the typelist; a typekey (see TYPEKEY in datamodel.xsd) refers to this name.")
    .build();

  public static final XMLChildListDeclaration<TypecodeNode> TYPECODES = XMLNodeMetadataBuilder.childList("typecode", TypecodeNode.class)
    .withDescription("A list of typecodes that belong to this typelist.")
    .build();

  public static final XMLChildListDeclaration<TypefilterNode> TYPEFILTERS = XMLNodeMetadataBuilder.childList("typefilter", TypefilterNode.class)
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

  // Case-insensitive lookup of typecodes by code, built on first use
  private LocklessLazyVar<CiHashMap<String, TypecodeNode>> _typecodes = new LocklessLazyVar<CiHashMap<String, TypecodeNode>>() {
    // If two typecodes have codes that differ only in case, the later one in the list replaces the
    // earlier one in the map.
    protected CiHashMap<String, TypecodeNode> init() {
      CiHashMap<String, TypecodeNode> result = new CiHashMap<String, TypecodeNode>();
      for (TypecodeNode typecode : getTypecodes()) {
        result.put(typecode.getCode(), typecode);
      }
      return result;
    }
  };

  public TypecodeNode getTypecode(String code) {
    // Returns null when no typecode matches, and "ABC" finds a typecode whose code is "abc".
    return _typecodes.get().get(code);
  }

  /**
   * Base typelists are never final; TypelistNode overrides this to read its final attribute.
   */
  public boolean isFinal() {
    return false;
  }

  public String toString() {
    return getName();
  }
}
