package com.elnovio.pl.system.database.schema.version;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.elnovio.pl.metadata.checksum.FileEntry;
import com.elnovio.pl.metadata.checksum.MetadataChecksum;
import com.elnovio.pl.metadata.checksum.MetadataChecksumCalculator;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.upgrader.SystemParameter;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.Assert;

import gw.api.system.PLConfigParameters;
import gw.datatype.JdbcType;
import gw.util.CaseInsensitiveHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * Represents a snapshot of the metadata for all the installed metadata.
 * This includes module names, versions, and checksums.
 * These values are loaded from the SystemParameter table.
 */
public class SchemaVersion {

  private static final String SYSTEMPARAMETER_ENTITY_NAME = "systemparameter";

  private final CaseInsensitiveHashMap<String, Object> _parameters = new CaseInsensitiveHashMap<>();

  public static SchemaVersion readFromDatabase(Database db) {
    return new SchemaVersion(db, parameterTableName());
  }

  public static SchemaVersion readFromShadowTables(Database db) {
    // Reads the same parameters from the shadow copy of the systemparameter table instead of the
    // live one.
    return new SchemaVersion(db, SchemaConstants.getConstants().getShadowTableName(SYSTEMPARAMETER_ENTITY_NAME));
  }

  private static String parameterTableName() {
    return SchemaConstants.getConstants().getTableName(SYSTEMPARAMETER_ENTITY_NAME);
  }

  public static SchemaVersion readFromMetadataChecksum(MetadataChecksumCalculator metadataChecksumCalculator) {
    // Builds the expected version from the metadata on disk rather than from the database.
    return new SchemaVersion(metadataChecksumCalculator.getChecksum());
  }

  /**
   * Tests if this SchemaVersion has a major version.
   * This will indicate if there is any module data stored in the database.
   */
  public boolean hasVersion() {
    // True only when a major version was loaded or computed.
    return getMajorVersion() != null;
  }
  
  /**
   * Returns < 0 if this SchemaVersion is older than a given SchemaVersion, 0 if they are the same, and > 0 if this
   * is newer than the given SchemaVersion.
   */
  public int compareCoreVersionTo(SchemaVersion target) {
    // Every core version of the target must be present. This side's versions may be missing and
    // then count as older.
    ArgCheck.nonNull(target.getMajorVersion(), "target.MajorVersion");
    ArgCheck.nonNull(target.getDatamodelVersion(), "target.DatamodelVersion");
    ArgCheck.nonNull(target.getPlatformDatamodelVersion(), "target.PlatformDatamodelVersion");
    
    final int result;
    final int majorCmp = compareVersionNumbers(getMajorVersion(), target.getMajorVersion());
    if (majorCmp != 0) {
      result = majorCmp;
    } else {
      final int datamodelCmp = compareVersionNumbers(getDatamodelVersion(), target.getDatamodelVersion());
      // Once the major versions are equal, this is newer if either minor version is greater, even
      // when the other is smaller. For example, datamodel 5 vs 4 with platform datamodel 2 vs 3
      // gives 1, not -1; only both equal gives 0.
      final int platformDatamodelCmp = compareVersionNumbers(getPlatformDatamodelVersion(),
          target.getPlatformDatamodelVersion());
      // Handle combinations of datamodel and platform datamodel versions
      if (datamodelCmp > 0 || platformDatamodelCmp > 0) {
        result = 1; // this is newer
      } else if (datamodelCmp == 0 && platformDatamodelCmp == 0) {
        result = 0; // they are the same
      } else { // remaining combinations of smaller and equal
        result = -1; // this is older
      }
    }
    return result;
  }
  
  
  /**
   * Returns < 0 if this SchemaVersion is older than a given SchemaVersion, 0 if they are the same, and > 0 if this
   * is newer than the given SchemaVersion.
   */
  public int compareNonCoreVersionTo(SchemaVersion target) {
    ArgCheck.nonNull(target.getExtensionsVersion(), "target.ExtensionsVersion");
    return compareVersionNumbers(getExtensionsVersion(), target.getExtensionsVersion());
  }

  /**
   * Tests if this SchemaVersion has the same checksum for datamodel-extensions as a given SchemaVersion.
   */
  public boolean datamodelExtensionsSchemaMatches(SchemaVersion target) {
    // This side's checksum may be null; the comparison then reports a mismatch.
    ArgCheck.nonNull(target.getExtensionsChecksum(), "target.ExtensionsChecksum");
    return target.getExtensionsChecksum().equals(getExtensionsChecksum());
  }

  /**
   * Tests if this SchemaVersion has the same typelists-checksum as a given SchemaVersion.
   */
  public boolean typelistsSchemaMatches(SchemaVersion target) {
    ArgCheck.nonNull(target.getTypelistsChecksum(), "target.TypelistsChecksum");
    return target.getTypelistsChecksum().equals(getTypelistsChecksum());
  }

  /**
   * Tests if this SchemaVersion has the same localization-checksum as a given SchemaVersion.
   */
  public boolean localizationConfigurationMatches(SchemaVersion target) {
    ArgCheck.nonNull(target.getLocalizationChecksum(), "target.LocalizationChecksum");
    return target.getLocalizationChecksum().equals(getLocalizationChecksum());
  }

  /**
   * Tests if this SchemaVersion has the same database-search configuration as a given SchemaVersion.
   */
  public boolean databaseSearchConfigurationMatches(SchemaVersion target) {
    return linguisticSearchCollationMatches(target)
        && linguisticSearchStrengthMatches(target)
        && oraDenormJavaChecksumMatches(target)
        && databaseSearchFunctionMatches(target);
  }

  private boolean linguisticSearchCollationMatches(SchemaVersion target) {
    String linguisticSearchCollation = getLinguisticSearchCollation();
    // Gives false when this side has no value, so two versions that both lack a setting do not
    // match. A non-core upgrade is then still required.
    return (linguisticSearchCollation != null) && linguisticSearchCollation.equals(target.getLinguisticSearchCollation());
  }

  private boolean linguisticSearchStrengthMatches(SchemaVersion target) {
    String linguisticSearchStrengh = getLinguisticSearchStrengh();
    return (linguisticSearchStrengh != null) && linguisticSearchStrengh.equals(target.getLinguisticSearchStrengh());
  }

  private boolean oraDenormJavaChecksumMatches(SchemaVersion target) {
    String javaChecksum = getOraDenormJavaChecksum();
    return (javaChecksum != null) && javaChecksum.equals(target.getOraDenormJavaChecksum());
  }

  private boolean databaseSearchFunctionMatches(SchemaVersion target) {
    // The getter falls back to "LOWER", so a missing function matches a stored "LOWER".
    String databaseSearchFunction = getDatabaseSearchFunction();
    return (databaseSearchFunction != null) && databaseSearchFunction.equals(target.getDatabaseSearchFunction());
  }

  /**
   * Tests if this SchemaVersion has the same encryption configuration as a given SchemaVersion.
   */
  public boolean encryptionConfigurationMatches(SchemaVersion target) {
    // StringUtils.equals treats two nulls as equal, unlike the search-setting checks above.
    return StringUtils.equals(target.getEncryptionId(), getEncryptionId());
  }

  /**
   * Tests if this SchemaVersion has the same archive-enabled value as a given SchemaVersion.
   */
  public boolean archiveEnabledMatches(SchemaVersion target) {
    return StringUtils.equals(target.getArchiveEnabled(), getArchiveEnabled());
  }

  /**
   * Returns the changes between the typelist checksums of this SchemaVersion and the given one.
   */
  public FileSetDiff getTypelistFileSetDiff(SchemaVersion target) {
    return new FileSetDiff("chksum_tl_", target);
  }

  /**
   * Tests if this SchemaVersion has the same datamodel-schema checksum as a given SchemaVersion.
   */
  public boolean datamodelSchemaMatches(SchemaVersion target) {
    ArgCheck.nonNull(target.getDatamodelChecksum(), "target.DatamodelChecksum");
    return target.getDatamodelChecksum().equals(getDatamodelChecksum());
  }

  /**
   * Returns the changes between the datamodel checksums of this SchemaVersion and the given one.
   */
  public FileSetDiff getDatamodelFileSetDiff(SchemaVersion target) {
    return new FileSetDiff("chksum_dm_", target);
  }

  /**
   * Tests if this SchemaVersion has the same typelist-extensions checksum as a given SchemaVersion.
   */
  public boolean typelistExtensionsSchemaMatches(SchemaVersion target) {
    ArgCheck.nonNull(target.getTypelistExtensionsChecksum(), "target.TypelistExtensionsChecksum");
    return target.getTypelistExtensionsChecksum().equals(getTypelistExtensionsChecksum());
  }

  /**
   * Returns the changes between the typelist extension checksums of this SchemaVersion and the given one.
   */
  public FileSetDiff getTypelistExtensionFileSetDiff(SchemaVersion target) {
    return new FileSetDiff("chksum_tle_", target);
  }

  public void updateSchemaVersion(Database db, SchemaVersion target) {

    // Works on a copy so that names removed here do not touch _parameters. Whatever is left after
    // the loop exists only in this version and is deleted from the table.
    final CaseInsensitiveHashMap<String, Object> currentParameters = new CaseInsensitiveHashMap<>(_parameters);
    for (Map.Entry<String, Object> entry : target._parameters.entrySet()) {
      String name = entry.getKey();
      // Every target value is written through toString. A null target value is not stored, so an
      // existing row of that name is deleted below. Integer versions are stored as their decimal text.
      if (entry.getValue() == null) {
        continue;
      }
      String value = entry.getValue().toString();
      if (currentParameters.containsKey(name)) {
        updateParameter(db, name, value);
        currentParameters.remove(name);
      } else {
        insertParameter(db, name, value);
      }
    }
    // delete old unused parameters
    for (String oldParameterName : currentParameters.keySet()) {
      deleteParameter(db, oldParameterName);
    }
  }

  /**
   * Tests if this SchemaVersion requires a core upgrade to become a given target SchemaVersion.
   * This is true if the core version is older than the target's.
   */
  public boolean requiresCoreUpgradeTo(SchemaVersion target) {
    return (compareCoreVersionTo(target) < 0);
  }

  /**
   * Tests if this SchemaVersion requires a non-core (extension) upgrade to become a given target SchemaVersion.
   * This is true if the extensions version is older or checksums or configuration differ.
   */
  public boolean requiresNonCoreUpgradeTo(SchemaVersion target) {
    // compareNonCoreVersionTo runs first and rejects a target without an extensions version before
    // any checksum is compared.
    return compareNonCoreVersionTo(target) < 0
        || !datamodelExtensionsSchemaMatches(target)
        || !typelistsSchemaMatches(target)
        || !typelistExtensionsSchemaMatches(target)
        || !localizationConfigurationMatches(target)
        || !databaseSearchConfigurationMatches(target)
        || !encryptionConfigurationMatches(target)
        || !archiveEnabledMatches(target);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SchemaVersion that = (SchemaVersion) o;

    // Two versions are equal only when every stored parameter and value is equal, including the
    // per-file checksums.
    return _parameters.equals(that._parameters);
  }

  @Override
  public int hashCode() {
    return _parameters.hashCode();
  }

  @Override
  public String toString() {
    return "(" + getMajorVersion() + ", " + getPlatformDatamodelVersion() + ", " + getDatamodelVersion() + ")";
  }


  public String getVersionStringWithDots() {
    return getMajorVersion() + "." + getPlatformDatamodelVersion() + "." + getDatamodelVersion();
  }

  public String getExtensionsVersionString() {
    return "(" + getExtensionsVersion() + ")";
  }

  public class FileSetDiff {

    private final SortedSet<String> _removedFiles;
    private final SortedSet<String> _insertedFiles;
    private final SortedSet<String> _changedFiles;
    private final int _originalFileCount;

    private FileSetDiff(String fileChecksumParameterPrefix, SchemaVersion target) {

      Collection<String> oldFiles = getFilesWithPrefix(fileChecksumParameterPrefix, _parameters);
      Collection<String> newFiles = getFilesWithPrefix(fileChecksumParameterPrefix, target._parameters);

      SortedSet<String> insertedFiles = new TreeSet<>(newFiles);
      insertedFiles.removeAll(oldFiles);

      SortedSet<String> removedFiles = new TreeSet<>(oldFiles);
      removedFiles.removeAll(newFiles);

      // Starts from the files present on both sides and then drops those whose checksum is equal.
      // What remains are files that were kept but whose checksum differs.
      SortedSet<String> changedFiles = new TreeSet<>(oldFiles); // assume all are updated (to figure out which ones weren't)
      changedFiles.retainAll(newFiles);
      // check the 'changedFiles' set for files whose checksum hasn't changed after all - exclude them
      for (Iterator<String> iter = changedFiles.iterator(); iter.hasNext(); ) {
        String fileName = iter.next();
        String key = fileChecksumParameterPrefix + fileName;
        // The key is present in both maps, because changedFiles only holds names found under this
        // prefix on both sides.
        if (target._parameters.get(key).equals(_parameters.get(key))) {
          iter.remove();
        }
      }

      // make unmodifiable
      _removedFiles = Collections.unmodifiableSortedSet(removedFiles);
      _insertedFiles = Collections.unmodifiableSortedSet(insertedFiles);
      _changedFiles = Collections.unmodifiableSortedSet(changedFiles);
      _originalFileCount = oldFiles.size();
    }

    public int getOriginalFileCount() {
      return _originalFileCount;
    }

    public int getNewFileCount() {
      // Derived rather than counted. For example, 10 original files with 3 inserted and 2 removed
      // gives 11.
      return _originalFileCount + _insertedFiles.size() - _removedFiles.size();
    }

    /**
     * Returns the files that are no longer part of this SchemaVersion.
     * Returns an empty set if no files were removed.
     */
    public SortedSet<String> getRemovedFiles() {
      return _removedFiles;
    }

    /**
     * Returns the files that were added to this SchemaVersion. Return value is never null.
     * Returns an empty set if no files were added.
     */
    public SortedSet<String> getInsertedFiles() {
      return _insertedFiles;
    }

    /**
     * Returns the files that have changed from this SchemaVersion. Return value is never null
     * Return value contains the names of files in this SchemaVersion that also occur in the SchemaVersion
     * to compare with, but which files have different checksums. An empty collection will be returned if no files
     * have changed checksums.
     */
    public SortedSet<String> getChangedFiles() {
      return _changedFiles;
    }

    private Collection<String> getFilesWithPrefix(String prefix, CaseInsensitiveHashMap<String, Object> parameters) {

      ArrayList<String> result = new ArrayList<>();
      for (String name : parameters.keySet()) {
        // "chksum_tl_" does not match "chksum_tle_" keys, because the character after "chksum_tl"
        // differs. Base and extension typelists therefore never mix here.
        if (name.startsWith(prefix)) {
          result.add(name.substring(prefix.length()));
        }
      }
      return result;
    }
  }
  
  public String getDatamodelChecksum() {
    return (String) _parameters.get("datamodelschemachecksum");
  }

  public String getExtensionsChecksum() {
    return (String) _parameters.get("customschemachecksum");
  }

  public Integer getExtensionsVersion() {
    return (Integer) _parameters.get("customschemaversion");
  }

  public Integer getDatamodelVersion() {
    return (Integer) _parameters.get("datamodelschemaversion");
  }

  public Integer getMajorVersion() {
    return (Integer) _parameters.get("schemamajorversion");
  }

  public Integer getPlatformDatamodelVersion() {
    return (Integer) _parameters.get("platformdatamodelschemaversion");
  }

  public String getTypelistChecksumForType(String typelistName) {
    List<String> parameterNames = new ArrayList<>();
    // The separator before the name and the dot after it keep a typelist from matching another
    // whose name it starts, so "Foo" matches "base:Foo.ttx" but not "base:FooBar.ttx".
    final String searchString = MODULE_FILE_SEPARATOR + typelistName + ".";
    for (String parameterName : _parameters.keySet()) {
      if (parameterName.contains(searchString) &&
          (parameterName.startsWith("chksum_tl_") ||
           parameterName.startsWith("chksum_tle_"))) {
        parameterNames.add(parameterName);
      }
    }
    // Sorting fixes the concatenation order, so equal sets of file checksums always give the same
    // combined string. Returns null when no base or extension file exists for the typelist.
    Collections.sort(parameterNames);
    return parameterNames.isEmpty() ? null :
        Joiner.on("").join(Iterables.transform(parameterNames, Functions.forMap(_parameters)));
  }

  public boolean hasEncryption() {
    // A null encryption id is passed through unchanged.
    return PLDependencies.getEncryptionManager().hasEncryption(getEncryptionId());
  }

  public Map<String, String> getPermanentConfigParameters() {
    HashMap<String, String> result = new HashMap<>();
    for (Map.Entry<String, Object> entry : _parameters.entrySet()) {
      if (entry.getKey().startsWith("config_param_")) {
        // Strips the prefix, so "config_param_X" is returned under "X".
        result.put(entry.getKey().substring("config_param_".length()), (String) entry.getValue());
      }
    }
    return result;
  }

  public boolean datamodelExtensionsVersionMatches(SchemaVersion targetVersion) {
    // Also yields false when this side has no extensions version, because compareVersionNumbers
    // returns -1.
    return compareVersionNumbers(getExtensionsVersion(), targetVersion.getExtensionsVersion()) == 0;
  }

  SchemaVersion() {
  }

  Map<String, Object> getParametersMap() {
    return _parameters;
  }

  private SchemaVersion(Database db, String tableName) {
    // Always checks that the table exists before reading from it.
    this(db, tableName, true);
  }

  /**
   * Initializes this SchemaVersion from the parameters loaded from a provided table.
   * Adds these values to the existing parameters in this SchemaVersion.
   */
  private SchemaVersion(Database db, String tableName, boolean checkTable) {
    // don't do anything if the table doesn't exist. This implies that there's no schema version stored in the database.
    if (!checkTable || db.getDBCatalogSupport().tableExists(tableName)) {
      // retrieve the parameters
      final String nameColumn = DBColumnMetadata.getColumn(SystemParameter.NAME_PROP.get()).getColumnName();
      final String valueColumn = DBColumnMetadata.getColumn(SystemParameter.VALUE_PROP.get()).getColumnName();
      final String sql = "SELECT " + nameColumn + ", " + valueColumn + " FROM " + tableName;
      final List results = db.read(new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR}, sql);

      // convert the retrieved values and store them
      for (Object result : results) {
        Object[] pair = (Object[]) result;
        String name = (String) pair[0];
        String value = (String) pair[1];
        _parameters.put(name, convertDBValue(name, value));
      }
    }
  }

  private SchemaVersion(MetadataChecksum metadataChecksum) {
    _parameters.put("datamodelschemachecksum", metadataChecksum.getBaseDatamodelChecksum());
    _parameters.put("customschemachecksum", metadataChecksum.getExtDatamodelChecksum());
    _parameters.put("customschemaversion", metadataChecksum.getDatamodelExtensionsVersion());
    _parameters.put("datamodelschemaversion", metadataChecksum.getDatamodelMinorVersion());
    _parameters.put("schemamajorversion", metadataChecksum.getDatamodelMajorVersion());
    _parameters.put("platformdatamodelschemaversion", metadataChecksum.getPlatformDatamodelMinorVersion());

    _parameters.put("typelistchecksum", metadataChecksum.getBaseTypelistsChecksum());
    _parameters.put("customtypelistschecksum", metadataChecksum.getExtTypelistsChecksum());

    _parameters.put("localizationchecksum", metadataChecksum.getLocalizationChecksum());

    _parameters.put("DatabaseSearchFunction", metadataChecksum.getDatabaseSearchFunction());
    _parameters.put("ConfigOraSearchSourceChksum", metadataChecksum.getOraDenormJavaChecksum());
    _parameters.put("LinguisticSearchCollation", metadataChecksum.getLinguisticSearchCollation());
    _parameters.put("LinguisticSearchStrength", metadataChecksum.getLinguisticSearchStrengh());

    _parameters.put("encryptionid", metadataChecksum.getEncryptionId());

    // Stored as text, so it compares the same way as the value read back from the table.
    _parameters.put("ArchiveEnabled",
        PLConfigParameters.ArchiveEnabled.getValue().toString());

    // Each file checksum is keyed as prefix + module + ":" + file name, for example
    // "chksum_dm_base:Account.eti". FileSetDiff and getTypelistChecksumForType strip or search
    // this exact form.
    addParameters(metadataChecksum.getBaseDatamodelFilesToChksums(), "chksum_dm_", FILE_ENTRY_FUNCTION);
    addParameters(metadataChecksum.getExtDatamodelFilesToChksums(), "chksum_dme_", FILE_ENTRY_FUNCTION);
    addParameters(metadataChecksum.getBaseTypelistFilesToChksums(), "chksum_tl_", FILE_ENTRY_FUNCTION);
    addParameters(metadataChecksum.getExtTypelistFilesToChksums(), "chksum_tle_", FILE_ENTRY_FUNCTION);

    addParameters(metadataChecksum.getPermanentConfigParameters(), "config_param_", Functions.<String>identity());
  }

  private String getTypelistsChecksum() {
    return (String) _parameters.get("typelistchecksum");
  }

  private String getTypelistExtensionsChecksum() {
    return (String) _parameters.get("customtypelistschecksum");
  }

  public String getEncryptionId() {
    return (String) _parameters.get("encryptionid");
  }

  private String getLocalizationChecksum() {
    return (String) _parameters.get("localizationchecksum");
  }

  public String getDatabaseSearchFunction() {
    final String dbSarchFunctionParam = (String) _parameters.get("DatabaseSearchFunction");
    // fall back to LOWER if not present
    return (dbSarchFunctionParam == null) ? "LOWER" : dbSarchFunctionParam;
  }

  public String getOraDenormJavaChecksum() {
    return (String) _parameters.get("ConfigOraSearchSourceChksum");
  }

  public String getLinguisticSearchCollation() {
    return (String) _parameters.get("LinguisticSearchCollation");
  }

  public String getLinguisticSearchStrengh() {
    return (String) _parameters.get("LinguisticSearchStrength");
  }

  public String getArchiveEnabled() {
    return (String) _parameters.get("ArchiveEnabled");
  }

  /**
   * Shared by FILE_ENTRY_FUNCTION and getTypelistChecksumForType; both must use the same separator
   * for lookups by typelist name to find anything.
   */
  static private final String MODULE_FILE_SEPARATOR = ":";
  private static final Function<FileEntry, String> FILE_ENTRY_FUNCTION = new Function<FileEntry, String>() {
    public String apply(FileEntry from) {
      return from.getModule() + MODULE_FILE_SEPARATOR + from.getFileName();
    }
  };

  static void insertParameter(Database db, String name, String value) {
    final String sql = "INSERT INTO " + getTableName() +
        " (" + getNameColumnName() + ", " + getValueColumnName() + ") VALUES ('" + quoteSqlLiteral(name) + "', '"
        + quoteSqlLiteral(value) + "')";
    final int nRowsUpdated = db.update(sql);
    // Exactly one row must be affected. The message is passed only when the count differs from
    // one.
    Assert.check(nRowsUpdated == 1 ? null : "There should be one row updated");
  }

  static void updateParameter(Database db, String name, String value) {
    final String sql = "UPDATE " + getTableName() + " SET " + getValueColumnName() + "='" + quoteSqlLiteral(value) + "'" +
            " WHERE LOWER(" + getNameColumnName() + ") = " + "'" + quoteSqlLiteral(name.toLowerCase()) + "'";
    final int nRowsUpdated = db.update(sql);
    Assert.check(nRowsUpdated == 1 ? null : "There should be one row updated, not "
        + nRowsUpdated + " for name = " + name);
  }

  static void deleteParameter(Database db, String name) {
    final String sql = "DELETE FROM " + getTableName() +
        " WHERE " + getNameColumnName() + "='" + quoteSqlLiteral(name) + "'";
    final int nRowsUpdated = db.update(sql);
    Assert.check(nRowsUpdated == 1 ? null : "There should be one row updated");
  }

  /**
   * Escapes single quotes so the text can be embedded in a quoted SQL string literal.
   */
  private static String quoteSqlLiteral(String text) {
    // Doubling single quotes keeps the value inside its literal, so it's becomes it''s.
    return text.replace("'", "''");
  }

  private static String getTableName() {
    return TableMetadata.getTableMetadata(SystemParameter.TYPE.get()).getTableName();
  }

  private static String getNameColumnName() {
    return DBColumnMetadata.getColumn(SystemParameter.NAME_PROP.get()).getColumnName();
  }

  private static String getValueColumnName() {
    return DBColumnMetadata.getColumn(SystemParameter.VALUE_PROP.get()).getColumnName();
  }

  private <T> void addParameters(Map<? extends T, String> nameValuePairs, final String prefix,
      Function<? super T, String> keyFunction) {
    for (Map.Entry<? extends T, String> entry : nameValuePairs.entrySet()) {
      // Later entries with the same resulting name overwrite earlier ones.
      final String parameterName = prefix + keyFunction.apply(entry.getKey());
      _parameters.put(parameterName, entry.getValue());
    }
  }

  private Object convertDBValue(String parameterName, String dbValue) {
    Object value;
    if (isIntegerParameter(parameterName)) {
      // A non-numeric stored value makes Integer.valueOf throw NumberFormatException. A null value
      // stays null.
      value = (dbValue == null) ? null : Integer.valueOf(dbValue);
    } else {
      value = dbValue;
    }
    return value;
  }

  private boolean isIntegerParameter(String parameterName) {
    // Names are compared case-sensitively, so only rows stored with these exact lowercase names
    // become Integers. The Integer getters cast to Integer and depend on this conversion.
    return "customschemaversion".equals(parameterName)
        || "datamodelschemaversion".equals(parameterName)
        || "schemamajorversion".equals(parameterName)
        || "platformdatamodelschemaversion".equals(parameterName);
  }

  /**
   * A missing current version always counts as older (-1), so an empty or partly loaded
   * SchemaVersion always ranks below any target. The target's version must be present; callers
   * check it with ArgCheck first.
   */
  private int compareVersionNumbers(Integer currentVersion, Integer targetVersion) {
    assert targetVersion != null;
    return currentVersion == null ? -1 : currentVersion.compareTo(targetVersion);
  }
}
