package com.elnovio.pl.system.integration.plugins;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.external.typelist.TypeKey;
import com.elnovio.pl.plugin.util.TypecodeMapperUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.external.ExternalClassConverter;
import com.elnovio.pl.system.typelist.NonUniqueAliasException;
import com.elnovio.pl.system.typelist.NonUniqueTypecodeException;

import gw.api.util.TypecodeMapper;
import gw.entity.ITypeList;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the implementation class that WILL be used during runtime.
 *
 */
class TypecodeMapperUtilImpl extends TypecodeMapperUtil {
  static void setTypecodeMapperUtilImpl(final TypecodeMapperUtilImpl mapperUtil) {
    TypecodeMapperUtil.setTypecodeMapperUtil(mapperUtil);
  }

  public TypecodeMapperUtilImpl() {
  }

  /**
   * Returns every key of the named typelist in external form. The array's component type is the
   * typelist's external class.
   */
  public TypeKey[] getTypelistValues(final String typelistName) {
    final ITypeList typeList = getTypeList(typelistName);
    final List typeKeys = typeList.getTypeKeys();

    return convertToExternal(typeKeys, typeList);
  }

  public TypeKey[] getInternalCodesByAlias(final String typelist, final String namespace, final String alias) {
    final String[] codes = getTypeCodeMapper().getInternalCodesByAlias(typelist, namespace, alias);

    final ITypeList typeList = getTypeList(typelist);
    List typeKeys = new ArrayList();
    // Keys keep the order of the mapper's codes. An empty codes array gives an empty result array.
    for (int i = 0; i < codes.length; i++) {
      typeKeys.add(typeList.getTypeKey(codes[i]));
    }

    return convertToExternal(typeKeys, typeList);
  }

  public TypeKey getInternalCodeByAlias(final String typelist, final String namespace, final String alias) {
    // Stays null when the mapper has no code for the alias, so callers get null rather than an
    // exception.
    TypeKey extTypeKey = null;
    final String code;
    try {
      code = getTypeCodeMapper().getInternalCodeByAlias(typelist, namespace, alias);
    } catch (NonUniqueTypecodeException e) {
      // The caller asked for the single typecode, so more than one is an error.
      throw new RuntimeException(e);
    }

    if (code != null) {
      final ITypeList list = getTypeList(typelist);
      gw.entity.TypeKey typeKey = list.getTypeKey(code);
      extTypeKey = convertToExternal(typeKey);
    }

    return extTypeKey;
  }

  public String[] getAliasesByInternalCode(final String typelist, final String namespace, final String code) {
    return getTypeCodeMapper().getAliasesByInternalCode(typelist, namespace, code);
  }

  public String getAliasByInternalCode(final String typelist, final String namespace, final String code) {
    try {
      return getTypeCodeMapper().getAliasByInternalCode(typelist, namespace, code);
    } catch (NonUniqueAliasException e) {
      // The caller asked for the single alias, so more than one is an error.
      throw new RuntimeException(e);
    }
  }

  private ITypeList getTypeList(final String typelist) {
    return MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(typelist);
  }

  private TypecodeMapper getTypeCodeMapper() {
    return gw.api.util.TypecodeMapperUtil.getTypecodeMapper();
  }

  private ExternalClassConverter getConverter() {
    return PLDependencies.getExternalClassConverter();
  }

  private TypeKey convertToExternal(final gw.entity.TypeKey typeKey) {
    final ExternalClassConverter converter = getConverter();
    // The converter takes and returns arrays, so the single key goes in a one-element array and
    // element 0 comes back.
    return (TypeKey) converter.convertToExternal(new Object[]{typeKey}, new Class[]{TypeKey.class})[0];
  }

  private TypeKey[] convertToExternal(final List typeKeys, final ITypeList typelist) {
    final ExternalClassConverter converter = PLDependencies.getExternalClassConverter();

    final List list = (List) converter.convertToExternal(new Object[]{typeKeys}, new Class[]{List.class})[0];

    //The External Converter doesn't copy the generic type of the list when it converts the above list
    //This code however knows that what will be returned is a list of type typelist.  So we copy to a new array.

    final Class extClass = converter.getExternalClassIdentifier().getExternalClass(typelist);
    // Sizing the array to list.size() lets toArray fill it in place. The external class must be a
    // subtype of TypeKey, or the cast to TypeKey[] fails.
    return (TypeKey[]) list.toArray((Object[]) Array.newInstance(extClass, list.size()));
  }
}
