/*
 * Holds the alias mappings for a single typelist as two indexes: typecodes by namespace and alias,
 * and aliases by namespace and typecode. The constructor validates every mapping node and records
 * each pair in both directions. Keys join the lowercased namespace and the lowercased alias or
 * code with a colon, so lookups ignore case, while stored values keep their original case. Lookups
 * return a new array, which is empty when nothing matches.
 */
package com.elnovio.pl.system.typelist;

import com.elnovio.pl.system.exception.InvalidMappingFileException;

import gw.entity.ITypeList;
import gw.xml.parser2.PLXMLNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;

class TypeCodeAliasMap {

  /**
   * One key can collect several typecodes when the same alias is mapped more than once in a
   * namespace.
   */
  private HashMap<String, List<String>> _typecodeByAliasMap = new HashMap<String, List<String>>();
  private HashMap<String, List<String>> _aliasByTypecodeMap = new HashMap<String, List<String>>();
  private static final String KEY_DELIMITER = ":";

  public TypeCodeAliasMap(ITypeList typeList, List<PLXMLNode> mappings, HashSet<String> namespaces) {
    for (PLXMLNode mapping : mappings) {
      String alias = mapping.getAttributeValue("alias");
      String namespace = mapping.getAttributeValue("namespace");
      String typecode = mapping.getAttributeValue("typecode");
      // isEmpty is true for null as well as "", so an absent attribute is rejected the same way as
      // a blank one.
      if (StringUtils.isEmpty(alias) || StringUtils.isEmpty(namespace) || StringUtils.isEmpty(typecode)) {
        throw new InvalidMappingFileException("Missing required attribute on mapping element");
      }
      if (typeList.getTypeKey(typecode) == null) {
        throw new InvalidMappingFileException(typecode + " does not correspond to an existing typecode on typelist " + typeList.getRelativeName());
      }
      // Only the lowercased namespace is checked, so the set must hold lowercased names to match.
      if (!namespaces.contains(namespace.toLowerCase())) {
        throw new InvalidMappingFileException("Namespace [" + namespace + "] does not correspond to a namespace in the namespace list " + namespace + ".");
      }

      // add the typecode-by-alias-and-namespace mapping
      addEntryNoDuplicates(_typecodeByAliasMap, namespace, alias, typecode, buildDuplicateErrorMessage(namespace, typecode, alias));

      // add the alias-by-typecode-and-namespace mapping
      addEntryNoDuplicates(_aliasByTypecodeMap, namespace, typecode, alias, buildDuplicateErrorMessage(namespace, typecode, alias));
    }
  }

  public String[] getInternalCodesByAlias(String namespace, String alias) {
    String[] arr = new String[0];
    List<String> codes = _typecodeByAliasMap.get(buildKey(namespace, alias));
    if (codes != null) {
      arr = codes.toArray(new String[codes.size()]);
    }
    return arr;
  }

  public String[] getAliasesByInternalCode(String namespace, String code) {
    String[] arr = new String[0];
    List<String> aliases = _aliasByTypecodeMap.get(buildKey(namespace, code));
    if (aliases != null) {
      arr = aliases.toArray(new String[aliases.size()]);
    }
    return arr;
  }

  /**
   * The key is case-folded but the duplicate test compares values exactly. In namespace "ext",
   * mapping alias "M" to "male" twice throws, while "M" and "m" both land in the list under key
   * "ext:m".
   */
  private void addEntryNoDuplicates(HashMap<String, List<String>> map, String namespace, String key, String value, String errorMsg) throws InvalidMappingFileException {
    List<String> list = map.get(buildKey(namespace, key));
    if (list == null) {
      list = new ArrayList<String>();
      map.put(buildKey(namespace, key), list);
    }
    if (list.contains(value)) {
      throw new InvalidMappingFileException(errorMsg);
    }
    list.add(value);
  }

  /**
   * For example, namespace "Ext" and alias "M" give the key "ext:m".
   */
  private String buildKey(String namespace, String aliasOrCode) {
    return namespace.toLowerCase() + KEY_DELIMITER + aliasOrCode.toLowerCase();
  }

  private String buildDuplicateErrorMessage(String namespace, String typecode, String alias) {
    StringBuffer sb = new StringBuffer("Mapping file with ");
    sb.append("namespace [").append(namespace).append("], ");
    sb.append("typecode [").append(typecode).append("], ");
    sb.append("and alias [").append(alias).append("]");
    sb.append(" is a duplicate");
    return sb.toString();
  }


}
