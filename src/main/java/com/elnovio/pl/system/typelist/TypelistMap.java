package com.elnovio.pl.system.typelist;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.exception.InvalidMappingFileException;

import gw.entity.ITypeList;
import gw.xml.parser2.PLXMLNode;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The alias maps of a typecode mapping file, one per mapped typelist. The file lists its
 * namespaces under namespacelist, then holds one typelist element, with its mapping children, per
 * typelist.
 */
class TypelistMap {

  private final HashMap<String, TypeCodeAliasMap> _typecodeAliasMaps = new HashMap<String, TypeCodeAliasMap>();

  /**
   * Every mapping is checked here, so a file naming an unknown typelist, typecode or namespace is
   * rejected whole.
   */
  public TypelistMap(PLXMLNode typeCodeMapping) {
    // Namespaces are kept lowercased, the form TypeCodeAliasMap looks them up in.
    HashSet<String> namespaces = new HashSet<String>();
    for (PLXMLNode namespacelist : typeCodeMapping.getChildren("namespacelist")) {
      for (PLXMLNode namespace : namespacelist.getChildren("namespace")) {
        namespaces.add(namespace.getAttributeValue("name").toLowerCase());
      }
    }
    for (PLXMLNode typelist : typeCodeMapping.getChildren("typelist")) {
      String typelistName = typelist.getAttributeValue("name");
      ITypeList typeList = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(typelistName);
      if (typeList == null) {
        throw new InvalidMappingFileException(typelistName + " does not correspond to an existing typelist");
      }
      _typecodeAliasMaps.put(typelistName, new TypeCodeAliasMap(typeList, typelist.getChildren("mapping"), namespaces));
    }
  }

  /**
   * The alias map of the typelist, or null when the file maps nothing for it.
   */
  public TypeCodeAliasMap getTypecodeAliasMap(String typelist) {
    return _typecodeAliasMaps.get(typelist);
  }
}
