/*
 * Captures, once at construction, a fingerprint of the metadata and its database-facing settings:
 * datamodel version numbers, checksums for base and extension entity and typelist files, a
 * localization file checksum, linguistic search settings, the configured encryption ID and the
 * values of permanent configuration parameters. For each of the four file groups, the constructor
 * copies the loader's per-file checksums into its own sorted map and hashes their concatenation.
 * Both the per-file detail and one checksum per group are kept. Every field is set in the
 * constructor and is only read afterwards, through getters.
 */
package com.elnovio.pl.metadata.checksum;

import com.elnovio.commons.metadata.internal.loader2.MetadataChecksumBuilder;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.pl.system.database.i18n.DBLinguisticSearchUpgrader;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;

import gw.api.system.ParameterKey;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MetadataChecksum implements Serializable {

  private Integer _datamodelMajorVersion;
  private Integer _datamodelMinorVersion;
  private Integer _platformDatamodelMinorVersion;
  private Integer _datamodelExtensionsVersion;
  private String _baseDatamodelChecksum;
  private String _extDatamodelChecksum;
  private String _baseTypelistsChecksum;
  private String _extTypelistsChecksum;
  private String _localizationChecksum;
  private String _linguisticSearchStrengh;
  private String _linguisticSearchCollation;
  private String _oraDenormJavaChecksum;
  private String _databaseSearchFunction;
  private String _encryptionId;
  /**
   * Maps each permanent configuration parameter's name to the string form of its current value.
   * Only parameters whose key reports isPermanent are included.
   */
  private Map<String, String> _permanentConfigParameters;

  /**
   * Per-file checksums for each group, kept in TreeMap order of FileEntry keys. The getters return
   * these same map instances.
   */
  private Map<FileEntry, String> _baseDatamodelFilesToChksums;
  private Map<FileEntry, String> _extDatamodelFilesToChksums;
  private Map<FileEntry, String> _baseTypelistFilesToChksums;
  private Map<FileEntry, String> _extTypelistFilesToChksums;

  MetadataChecksum(File localizationFile, Integer datamodelMajorVersion, Integer platformDatamodelMinorVersion,
          Integer datamodelMinorVersion, Integer extensionsVersion) {
    // An IOException from any checksum step is rethrown unchecked, so construction fails instead
    // of returning a partly filled object. An IllegalArgumentException from a duplicate file
    // passes through unchanged.
    try {
      _datamodelMajorVersion = datamodelMajorVersion;
      _datamodelMinorVersion = datamodelMinorVersion;
      _platformDatamodelMinorVersion = platformDatamodelMinorVersion;
      _datamodelExtensionsVersion = extensionsVersion;
      // Each group's map is created just before its call, because computeXMLNodeListChecksum both
      // fills the map and hashes the values it holds.
      _baseDatamodelFilesToChksums = new TreeMap<FileEntry, String>();
      _baseDatamodelChecksum =
              computeXMLNodeListChecksum(MetadataLoader.getInstance().getEntityChecksums(), _baseDatamodelFilesToChksums);
      _extDatamodelFilesToChksums = new TreeMap<FileEntry, String>();
      _extDatamodelChecksum =
              computeXMLNodeListChecksum(MetadataLoader.getInstance().getEntityExtensionChecksums(), _extDatamodelFilesToChksums);
      _baseTypelistFilesToChksums = new TreeMap<FileEntry, String>();
      _baseTypelistsChecksum =
              computeXMLNodeListChecksum(MetadataLoader.getInstance().getTypelistChecksums(), _baseTypelistFilesToChksums);
      _extTypelistFilesToChksums = new TreeMap<FileEntry, String>();
      _extTypelistsChecksum =
              computeXMLNodeListChecksum(MetadataLoader.getInstance().getTypelistExtensionChecksums(), _extTypelistFilesToChksums);
      _localizationChecksum = computeLocalizationChecksum(localizationFile);
      DBLinguisticSearchUpgrader dbLinguisticSearchUpgrader = new DBLinguisticSearchUpgrader();
      _linguisticSearchCollation = dbLinguisticSearchUpgrader.getLinguisticSearchCollation();
      // The strength is stored by its enum constant name, so the field stays a plain String.
      _linguisticSearchStrengh = dbLinguisticSearchUpgrader.getLinguisticSearchStrength().name();
      _databaseSearchFunction = dbLinguisticSearchUpgrader.getLinguisticFunctionName();
      _oraDenormJavaChecksum = dbLinguisticSearchUpgrader.getOraDenormJavaSourceChksum();

      // The encryption ID
      _encryptionId = getConfiguredEncryptionId();

      // Permanent parameters
      _permanentConfigParameters = buildPermanentConfigParameters();

    } catch (IOException e) {
      throw new RuntimeException("Error calculating metadata checksums", e);
    }
  }

  public String getBaseDatamodelChecksum() {
    return _baseDatamodelChecksum;
  }

  public String getExtDatamodelChecksum() {
    return _extDatamodelChecksum;
  }

  public String getBaseTypelistsChecksum() {
    return _baseTypelistsChecksum;
  }

  public Integer getDatamodelMinorVersion() {
    return _datamodelMinorVersion;
  }

  public Integer getDatamodelExtensionsVersion() {
    return _datamodelExtensionsVersion;
  }

  public String getExtTypelistsChecksum() {
    return _extTypelistsChecksum;
  }

  public Map<FileEntry, String> getBaseDatamodelFilesToChksums() {
    return _baseDatamodelFilesToChksums;
  }

  public Map<FileEntry, String> getBaseTypelistFilesToChksums() {
    return _baseTypelistFilesToChksums;
  }

  public Map<FileEntry, String> getExtDatamodelFilesToChksums() {
    return _extDatamodelFilesToChksums;
  }

  public Map<FileEntry, String> getExtTypelistFilesToChksums() {
    return _extTypelistFilesToChksums;
  }

  public Integer getDatamodelMajorVersion() { return _datamodelMajorVersion; }

  public Integer getPlatformDatamodelMinorVersion() { return _platformDatamodelMinorVersion; }

  public String getLocalizationChecksum() {
    return _localizationChecksum;
  }

  public String getLinguisticSearchStrengh() {
    return _linguisticSearchStrengh;
  }

  public String getLinguisticSearchCollation() {
    return _linguisticSearchCollation;
  }

  public String getOraDenormJavaChecksum() {
    return _oraDenormJavaChecksum;
  }

  public String getDatabaseSearchFunction() {
    return _databaseSearchFunction;
  }

  public String getEncryptionId() { return _encryptionId; }
  
  public Map<String, String> getPermanentConfigParameters() {
    return _permanentConfigParameters;
  }

  /**
   * Copies every entry of files into map, failing with IllegalArgumentException when put returns
   * an earlier value for the same key. The hash basis follows map's iteration order. With the
   * TreeMaps the constructor passes, that is FileEntry order, so the result depends on which files
   * and checksums are present rather than on the order the loader added them.
   */
  private String computeXMLNodeListChecksum(TreeMap<FileEntry, String> files, Map<FileEntry, String> map)
          throws IOException {
    for (Map.Entry<FileEntry, String> entry : files.entrySet()) {
      String prev = map.put(entry.getKey(), entry.getValue());
      if (prev != null) {
        throw new IllegalArgumentException("File list contains duplicate files. File " + entry.getKey() +
                " found more than once in " + files);
      }
    }
    String basis = buildChecksumBasis(map.values());
    return MetadataChecksumBuilder.createChecksum(basis);
  }

  private String computeLocalizationChecksum(File localizationFile) throws IOException {
    return MetadataChecksumBuilder.createLocalizationFileChecksum(localizationFile);
  }

  /**
   * Joins the checksums with no separator. For example, "ab12" followed by "cd34" gives the basis
   * "ab12cd34", which createChecksum then hashes.
   */
  private String buildChecksumBasis(Collection<String> checksums) {
    StringBuffer buf = new StringBuffer();
    for (String checksum : checksums) {
      buf.append(checksum);
    }
    return buf.toString();
  }

  /**
   * Walks every parameter definition in the system configuration and keeps only the permanent
   * ones, converting each current value with its own key's asString. A HashMap is used, so entry
   * order is not defined.
   */
  private Map<String, String> buildPermanentConfigParameters() {
    HashMap<String, String> permanentConfigChecksums = new HashMap<>();
    for (ParameterKey parameterKey : ServerDependencies.getSystemConfiguration().getParameterDefinitions()) {
      if (parameterKey.isPermanent()) {
        String parameterValue = parameterKey.asString(parameterKey.getValue());
        permanentConfigChecksums.put(parameterKey.getName(), parameterValue);
      }
    }
    return permanentConfigChecksums;
  }

  private String getConfiguredEncryptionId() {
    return PLDependencies.getEncryptionManager().getConfiguredEncryptionId();
  }
}
