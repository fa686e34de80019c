/*
 * Builds, at construction, a snapshot of metadata and database settings. It holds version numbers,
 * per-file and combined checksums of base and extension entity and typelist definitions, localized
 * typelist and sort-order checksums, linguistic search settings, the Oracle statistics flag, the
 * configured encryption ID and the values of permanent and semi-permanent configuration
 * parameters. The constructor gathers everything once from the metadata loader and dependency
 * lookups. Getters only return the stored fields, and the maps they return are the object's own
 * instances. Each combined checksum comes from joining per-file checksums in map order and passing
 * that string to MetadataChecksumBuilder.createChecksum.
 */
package com.elnovio.pl.metadata.checksum;

import com.elnovio.commons.entity.type2.TypeKeyLocalizationChecksum;
import com.elnovio.commons.entity.type2.TypelistSortOrderChecksum;
import com.elnovio.commons.metadata.internal.loader2.MetadataChecksumBuilder;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.pl.system.database.DBLinguisticSearchSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.i18n.LinguisticSearchCollation;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.config.database.DatabasestatisticsXMLNode;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.pl.system.server.config.manager.SystemConfigurationInternal;

import gw.api.system.ParameterKey;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements Serializable, so serializing an instance writes every field listed below, including
 * the five per-file maps and both parameter maps.
 */
public class MetadataChecksum implements Serializable {

  /**
   * Version numbers are stored exactly as passed to the constructor, with no null or range checks.
   */
  private final Integer _applicationMajorVersion;
  private final Integer _applicationMinorVersion;

  private final Integer _platformMajorVersion;
  private final Integer _platformMinorVersion;

  private final Integer _datamodelExtensionsVersion;

  /**
   * Each combined checksum below is computed from the values of its matching per-file map.
   */
  private final String _baseDatamodelChecksum;
  private final String _extDatamodelChecksum;
  private final String _baseTypelistsChecksum;
  private final String _extTypelistsChecksum;
  private final String _localizedTypelistsChecksum;
  private final String _typelistsSortOrderChecksum;

  private final LinguisticSearchCollation _linguisticSearchCollation;
  private final String _oraDenormJavaChecksum;
  private final String _databaseSearchFunction;

  private final String _encryptionId;

  /**
   * Both parameter maps go from parameter name to the parameter's current value as text.
   */
  private final Map<String, String> _permanentConfigParameters;
  private final Map<String, String> _semiPermanentConfigParameters;

  private final Map<FileEntry, String> _baseDatamodelFilesToChksums;
  private final Map<FileEntry, String> _extDatamodelFilesToChksums;
  private final Map<FileEntry, String> _baseTypelistFilesToChksums;
  private final Map<FileEntry, String> _extTypelistFilesToChksums;
  private final Map<FileEntry, String> _localizedTypelistFilesToChksums;

  private final boolean _useOracleStatsPreferences;

  /**
   * Package-private, so only code in this package can create instances. Each TreeMap must be
   * created before computeXMLNodeListChecksum fills it, and everything is read once here, so a
   * later change to metadata or configuration is not reflected in an existing instance.
   */
  MetadataChecksum(final Integer applicationMajorVersion, final Integer applicationMinorVersion, final Integer platformMajorVersion, final Integer platformMinorVersion, final Integer extensionsVersion) {
    try {
      _applicationMajorVersion = applicationMajorVersion;
      _applicationMinorVersion = applicationMinorVersion;
      _platformMajorVersion = platformMajorVersion;
      _platformMinorVersion = platformMinorVersion;
      _datamodelExtensionsVersion = extensionsVersion;

      // A TreeMap keeps its values in key order, so the basis string built from values() does not
      // depend on insertion order.
      _baseDatamodelFilesToChksums = new TreeMap<>();
      _baseDatamodelChecksum = computeXMLNodeListChecksum(
          MetadataLoader.getInstance().getEntityChecksums(),
          _baseDatamodelFilesToChksums);

      _extDatamodelFilesToChksums = new TreeMap<>();
      _extDatamodelChecksum = computeXMLNodeListChecksum(
          MetadataLoader.getInstance().getEntityExtensionChecksums(),
          _extDatamodelFilesToChksums);

      _baseTypelistFilesToChksums = new TreeMap<>();
      _baseTypelistsChecksum = computeXMLNodeListChecksum(
          MetadataLoader.getInstance().getTypelistChecksums(),
          _baseTypelistFilesToChksums);

      _extTypelistFilesToChksums = new TreeMap<>();
      _extTypelistsChecksum = computeXMLNodeListChecksum(
          MetadataLoader.getInstance().getTypelistExtensionChecksums(),
          _extTypelistFilesToChksums);

      // Map of file names -> checksums of localized typekeys/typecodes, also used to compute the combined
      // localized typelist checksum
      _localizedTypelistFilesToChksums = TypeKeyLocalizationChecksum.createChecksums();
      // The localized map is used exactly as createChecksums returns it, so its values enter the
      // basis in that map's iteration order.
      _localizedTypelistsChecksum = computeChecksum(_localizedTypelistFilesToChksums.values());

      // Only the combined sort-order checksum is kept, and the per-file map from createChecksums
      // is dropped.
      _typelistsSortOrderChecksum = computeChecksum(TypelistSortOrderChecksum.createChecksums().values());

      DBLinguisticSearchSupport dbLinguisticSearchSupport = DatabaseDependencies.getCollationNameMapping().getDBLinguisticSearchSupport();
      _linguisticSearchCollation = dbLinguisticSearchSupport.getLinguisticSearchCollation();
      _databaseSearchFunction = dbLinguisticSearchSupport.getLinguisticFunctionName();
      _oraDenormJavaChecksum = dbLinguisticSearchSupport.getDenormJavaSourceChksum();

      DatabasestatisticsXMLNode databasestatistics = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getDatabasestatistics();
      // A missing databasestatistics element is treated as false.
      _useOracleStatsPreferences = ((databasestatistics != null) && databasestatistics.isUseOracleStatsPreferences());

      _encryptionId = getConfiguredEncryptionId();

      _permanentConfigParameters = buildPermanentConfigParameters();
      _semiPermanentConfigParameters = buildSemiPermanentConfigParameters();
    } catch (IOException e) {
      // Only IOException is wrapped. The IllegalArgumentException for duplicate files propagates
      // unchanged.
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

  public Integer getApplicationMinorVersion() {
    return _applicationMinorVersion;
  }

  public Integer getDatamodelExtensionsVersion() {
    return _datamodelExtensionsVersion;
  }

  public String getExtTypelistsChecksum() {
    return _extTypelistsChecksum;
  }

  public String getLocalizedTypelistsChecksum() {
    return _localizedTypelistsChecksum;
  }

  public String getTypelistsSortOrderChecksum() {
    return _typelistsSortOrderChecksum;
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

  public Map<FileEntry, String> getLocalizedTypelistFilesToChksums() {
    return _localizedTypelistFilesToChksums;
  }

  public Integer getApplicationMajorVersion() {
    return _applicationMajorVersion;
  }

  public Integer getPlatformMajorVersion() {
    return _platformMajorVersion;
  }

  public Integer getPlatformMinorVersion() {
    return _platformMinorVersion;
  }

  public String getLinguisticSearchStrength() {
    // Returns the enum constant name of the strength. It throws NullPointerException if the
    // collation or its strength is null.
    return _linguisticSearchCollation.getLinguisticSearchCollationStrength().name();
  }

  public LinguisticSearchCollation getLinguisticSearchCollation() {
    return _linguisticSearchCollation;
  }

  public String getOraDenormJavaChecksum() {
    return _oraDenormJavaChecksum;
  }

  public String getDatabaseSearchFunction() {
    return _databaseSearchFunction;
  }

  public boolean isUseOracleStatsPreferences() {
    return _useOracleStatsPreferences;
  }


  public String getEncryptionId() {
    return _encryptionId;
  }

  public Map<String, String> getPermanentConfigParameters() {
    return _permanentConfigParameters;
  }

  public Map<String, String> getSemiPermanentConfigParameters() {
    return _semiPermanentConfigParameters;
  }

  /**
   * Example: files {A→"x1", B→"y2"} with an empty map copies both entries and hashes the basis
   * "x1y2". If map already held A, put returns the old value and the call throws before any
   * checksum is made.
   */
  private String computeXMLNodeListChecksum(final TreeMap<FileEntry, String> files, final Map<FileEntry, String> map) throws IOException {
    // Copies the file checksums into the map, rejecting files already present, then checksums the combined values
    for (final Map.Entry<FileEntry, String> entry : files.entrySet()) {
      final String prev = map.put(entry.getKey(), entry.getValue());
      if (prev != null) {
        throw new IllegalArgumentException("File list contains duplicate files. File " + entry.getKey() + " found more than once in " + files);
      }
    }

    final String basis = buildChecksumBasis(map.values());
    return MetadataChecksumBuilder.createChecksum(basis);
  }

  private String computeChecksum(final Collection<String> checksums) throws IOException {
    final String basis = buildChecksumBasis(checksums);
    return MetadataChecksumBuilder.createChecksum(basis);
  }

  /**
   * Checksums are joined with no separator, so ["ab", "cd"] becomes "abcd". The order of the
   * collection decides the result.
   */
  private String buildChecksumBasis(final Collection<String> checksums) {
    StringBuilder buf = new StringBuilder();
    for (String checksum : checksums) {
      buf.append(checksum);
    }
    return buf.toString();
  }

  // used to get the unfiltered parameter definitions for the permanent/semi-permanent parameters
  private static SystemConfigurationInternal asInternal(SystemConfiguration systemConfiguration) {
    // This is an unchecked cast. A configuration that is not a SystemConfigurationInternal throws
    // ClassCastException.
    return (SystemConfigurationInternal) systemConfiguration;
  }

  private Map<String, String> buildPermanentConfigParameters() {
    HashMap<String, String> permanentConfigChecksums = new HashMap<>();
    // Each value is the parameter's current value rendered by its own asString. A later definition
    // with the same name would replace an earlier one in the map.
    for (final ParameterKey parameterKey : asInternal(ServerDependencies.getSystemConfiguration()).getUnfilteredParameterDefinitions()) {
      if (parameterKey.isPermanent()) {
        String parameterValue = parameterKey.asString(parameterKey.getValue());
        permanentConfigChecksums.put(parameterKey.getName(), parameterValue);
      }
    }
    return permanentConfigChecksums;
  }

  private Map<String, String> buildSemiPermanentConfigParameters() {
    HashMap<String, String> semiPermanentConfigChecksums = new HashMap<>();
    // This is the same walk as the permanent map with a different filter. A key for which both
    // isPermanent and isSemiPermanent are true would appear in both maps.
    for (final ParameterKey parameterKey : asInternal(ServerDependencies.getSystemConfiguration()).getUnfilteredParameterDefinitions()) {
      if (parameterKey.isSemiPermanent()) {
        String parameterValue = parameterKey.asString(parameterKey.getValue());
        semiPermanentConfigChecksums.put(parameterKey.getName(), parameterValue);
      }
    }
    return semiPermanentConfigChecksums;
  }

  private String getConfiguredEncryptionId() {
    // Read once during construction, so the stored ID reflects the encryption configuration at
    // that moment only.
    return PLDependencies.getEncryptionManager().getConfiguredEncryptionId();
  }

}
