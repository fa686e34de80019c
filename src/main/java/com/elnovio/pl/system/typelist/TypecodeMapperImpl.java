/*
 * Answers lookups between aliases and typecodes from a mapping file, which is parsed once at
 * construction into a TypelistMap. Each lookup first finds the TypeCodeAliasMap for the typelist;
 * a typelist without one yields an empty array. The single-value methods wrap the array lookups:
 * one match is returned, none gives null, and more than one throws. The no-arg constructor reads
 * the file named by the configured resource key.
 */
package com.elnovio.pl.system.typelist;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.exception.InvalidMappingFileException;

import gw.api.util.TypecodeMapper;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.util.HashMap;

public class TypecodeMapperImpl implements TypecodeMapper {

  private TypelistMap _typeListMap;

  public TypecodeMapperImpl() throws InvalidMappingFileException {
    this(PLConfigResourceKeys.TYPECODE_MAPPING_FILE.getFile());
  }

  public TypecodeMapperImpl(File mappingFile) throws InvalidMappingFileException {
    PLXMLNode typeCodeMapping = PLXMLParser.parseFile(new HashMap(),  mappingFile);
    _typeListMap = new TypelistMap(typeCodeMapping);
  }

  /**
   * Does nothing; all loading happens in the constructor.
   */
  public void init(String rootDir, String tempDir) {

  }

  @Override
  public String[] getInternalCodesByAlias(String typelist, String namespace, String alias) {
    String[] codes = new String[0];
    TypeCodeAliasMap map = _typeListMap.getTypecodeAliasMap(typelist);
    if (map != null) {
      codes = map.getInternalCodesByAlias(namespace, alias);
    }
    return codes;
  }

  @Override
  public String getInternalCodeByAlias(String typelist, String namespace, String alias) throws NonUniqueTypecodeException {
    // If alias "M" in namespace "ext" maps to both "male" and "m", the length is 2 and
    // NonUniqueTypecodeException is thrown.
    String[] codes = getInternalCodesByAlias(typelist, namespace, alias);
    if (codes.length == 1) {
      return codes[0];
    }
    else if (codes.length == 0) {
      return null;
    }
    else {
      throw new NonUniqueTypecodeException("Only one typecode should be found for typelist [" + typelist + "], namespace [" + namespace + "], and alias ["+alias+"]; instead, " + codes.length + " were found");
    }
  }

  @Override
  public String[] getAliasesByInternalCode(String typelist, String namespace, String code) {
    String[] codes = new String[0];
    TypeCodeAliasMap map = _typeListMap.getTypecodeAliasMap(typelist);
    if (map != null) {
      codes = map.getAliasesByInternalCode(namespace, code);
    }
    return codes;
  }

  @Override
  public String getAliasByInternalCode(String typelist, String namespace, String code) throws NonUniqueAliasException {
    // Same rule in the other direction: one alias per typecode is expected, and an empty result
    // gives null rather than an exception.
    String[] aliases = getAliasesByInternalCode(typelist, namespace, code);
    if (aliases.length == 1) {
      return aliases[0];
    }
    else if (aliases.length == 0) {
      return null;
    }
    else {
      throw new NonUniqueAliasException("Only one alias should be found for typelist [" + typelist + "], namespace [" + namespace + "], and typecode ["+code+"]; instead, " + aliases.length + " were found");
    }
  }

  /**
   * True only when the parsed map holds an alias map for this typelist.
   */
  @Override
  public boolean containsMappingFor(String typelist) {
    return _typeListMap.getTypecodeAliasMap(typelist) != null;
  }
}
