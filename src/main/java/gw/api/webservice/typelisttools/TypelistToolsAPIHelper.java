/*
 * Static helpers that answer typelist questions for SOAP callers. Each public method first rejects
 * null arguments with a SOAPSenderException. It then either looks up a typelist through the
 * metadata type factory or asks the typecode mapper to translate between internal codes and
 * namespace aliases. Type keys found either way are copied into TypeKeyData objects that hold the
 * code, unlocalized name, description and retired flag. Lookup failures and mapper uniqueness
 * errors are rethrown as SOAPServerException.
 */
package gw.api.webservice.typelisttools;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.typelist.NonUniqueAliasException;
import com.elnovio.pl.system.typelist.NonUniqueTypecodeException;

import gw.api.util.TypecodeMapper;
import gw.api.util.TypecodeMapperUtil;
import gw.api.webservice.exception.SOAPSenderException;
import gw.api.webservice.exception.SOAPServerException;
import gw.entity.ITypeList;
import gw.entity.TypeKey;

import java.util.ArrayList;
import java.util.List;

public class TypelistToolsAPIHelper {
  
  /**
   * Fetched anew on every call; no mapper is held in a field.
   */
  private static TypecodeMapper getTypecodeMapper() {
    return TypecodeMapperUtil.getTypecodeMapper();
  }
  /**
   * A null lookup result and an IllegalArgumentException from the lookup both produce the same "No
   * typelist exists" server error, so callers cannot tell the two cases apart.
   */
  public static TypeKeyData[] getTypelistValues(String typelistName) throws SOAPServerException, SOAPSenderException {
    checkArgAndThrowIfNull(typelistName, "typelistName");
    try {
      final ITypeList typeList = getTypelistByName(typelistName);
      if (typeList == null) {
        throw new SOAPServerException("No typelist exists with name: " + typelistName);
      }
      List typeKeys = typeList.getTypeKeys();
      return buildTypeKeyDataArray(typeKeys);
    } catch (IllegalArgumentException iae) {
      throw new SOAPServerException("No typelist exists with name: " + typelistName);
    }
  }
  /**
   * Returns a key for each code the mapper gives, in the mapper's order; if the mapper returns no
   * codes, the result is an empty array. Unlike the single-result variant, more than one match is
   * not treated as an error here.
   */
  public static TypeKeyData[] getTypeKeysByAlias(String typelist, String namespace, String alias)
      throws SOAPServerException, SOAPSenderException {
    checkArgAndThrowIfNull(typelist, "typelist");
    checkArgAndThrowIfNull(namespace, "namespace");
    checkArgAndThrowIfNull(alias, "alias");
    String[] codes = getTypecodeMapper().getInternalCodesByAlias(typelist, namespace, alias);
    ITypeList typeList = getTypelistByName(typelist);
    List<TypeKey> typeKeys = new ArrayList<TypeKey>();
    for (String code : codes) {
      typeKeys.add(typeList.getTypeKey(code));
    }
    return buildTypeKeyDataArray(typeKeys);
  }
  /**
   * Returns null rather than throwing when the mapper finds no code for the alias; a
   * NonUniqueTypecodeException from the mapper becomes a SOAPServerException carrying its message.
   */
  public static TypeKeyData getTypeKeyByAlias(String typelist, String namespace, String alias) throws SOAPServerException, SOAPSenderException {
    checkArgAndThrowIfNull(typelist, "typelist");
    checkArgAndThrowIfNull(namespace, "namespace");
    checkArgAndThrowIfNull(alias, "alias");
    try {
      TypeKeyData typeKeyData = null;
      String code = getTypecodeMapper().getInternalCodeByAlias(typelist, namespace, alias);
      if(code != null) {
        TypeKey typeKey = getTypelistByName(typelist).getTypeKey(code);
        typeKeyData = buildTypeKeyData(typeKey);
      }
      return typeKeyData;
    } catch (NonUniqueTypecodeException nuae) {
      throw new SOAPServerException(nuae.getMessage());
    }
  }
  public static String[] getAliasesByInternalCode(String typelist, String namespace, String code) throws SOAPServerException, SOAPSenderException {
    checkArgAndThrowIfNull(typelist, "typelist");
    checkArgAndThrowIfNull(namespace, "namespace");
    checkArgAndThrowIfNull(code, "code");
    return getTypecodeMapper().getAliasesByInternalCode(typelist, namespace, code);
  }
  /**
   * Single-result counterpart of getAliasesByInternalCode; a NonUniqueAliasException from the
   * mapper is turned into a SOAPServerException with the same message.
   */
  public static String getAliasByInternalCode(String typelist, String namespace, String code) throws SOAPServerException, SOAPSenderException {
    checkArgAndThrowIfNull(typelist, "typelist");
    checkArgAndThrowIfNull(namespace, "namespace");
    checkArgAndThrowIfNull(code, "code");
    try {
      return getTypecodeMapper().getAliasByInternalCode(typelist, namespace, code);
    } catch (NonUniqueAliasException nuae) {
      throw new SOAPServerException(nuae.getMessage());
    }
  }
  /**
   * Takes a raw List so it can serve both the typelist's own key list and the list built in
   * getTypeKeysByAlias. Each element is cast to TypeKey, so any other element type throws
   * ClassCastException. Output order matches input order.
   */
  private static TypeKeyData[] buildTypeKeyDataArray(List typeKeys) {
    TypeKeyData[] data = new TypeKeyData[typeKeys.size()];
    for (int i = 0; i < typeKeys.size(); i++) {
      data[i] = buildTypeKeyData((TypeKey) typeKeys.get(i));
    }
    return data;
  }
  private static TypeKeyData buildTypeKeyData(TypeKey typeKey) {
    TypeKeyData data = new TypeKeyData();
    data.setCode(typeKey.getCode());
    data.setName(typeKey.getUnlocalizedName());
    data.setDescription(typeKey.getDescription());
    data.setRetired(typeKey.isRetired());
    return data;
  }
  /**
   * Rejects a null name before asking the metadata type factory; getTypelistValues guards against
   * this returning null or throwing IllegalArgumentException.
   */
  public static ITypeList getTypelistByName(String typelistName) throws SOAPSenderException {
    checkArgAndThrowIfNull(typelistName, "typelistName");
    return MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(typelistName);
  }
  /**
   * The exception carries the argument name as its "Argument" parameter, so the reported message
   * says which parameter was null.
   */
  private static void checkArgAndThrowIfNull(Object argument, String argName) throws SOAPSenderException {
    if (argument == null) {
      throw new SOAPSenderException().withDisplayKey("Java.Argument.Invalid.Null").with("Argument", argName);
    }
  }
}
