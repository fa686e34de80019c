/*
 * Holds one snapshot of schema parameters as a name-to-value map, filled either from the rows of a
 * parameter table (live or shadow) or from a metadata checksum computed from the current
 * configuration. Pairs of snapshots are compared by version numbers, checksums and configuration
 * values, and requiresCoreUpgradeTo and requiresNonCoreUpgradeTo combine those checks into upgrade
 * decisions. FileSetDiff breaks one checksum family down into inserted, removed and changed files.
 * updateSchemaVersion writes a target snapshot's parameters back into the parameter table through
 * insert, update and delete statements on the active connection.
 */
package com.elnovio.pl.system.database.schema.version;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.elnovio.commons.metadata.internal.properties2.MetadataVersions;
import com.elnovio.commons.metadata.internal.version.MetadataVersionProviderBase;
import com.elnovio.pl.metadata.checksum.FileEntry;
import com.elnovio.pl.metadata.checksum.MetadataChecksum;
import com.elnovio.pl.metadata.checksum.MetadataChecksumCalculator;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.DefaultPreparedUpdateStatementHandler;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import entity.SystemParameter;

import gw.api.system.PLConfigParameters;
import gw.pl.util.ArgCheck;
import gw.pl.util.Assert;
import gw.util.CiHashMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

public class SchemaVersion {
    private static final String SYSTEMPARAMETER_ENTITY_NAME = "systemparameter";
    private static final String MODULE_FILE_SEPARATOR = ":";

    /**
     * Single store for every value this class exposes; getters cast entries to Integer, Boolean or
     * String, so each key must keep the type that convertDBValue or the checksum constructor gives
     * it. Because equals and hashCode use only this map, two snapshots are equal exactly when
     * their parameter sets are equal.
     */
    private final CiHashMap<String, Object> _parameters = new CiHashMap<String, Object>();

    /**
     * Adapter exposing this snapshot through the MetadataVersions interface; each call reads the
     * current map, so it tracks later changes. The int getters unbox the Integer getters, so a
     * missing version parameter makes them throw NullPointerException.
     */
    private final MetadataVersions _metadataVersions = new MetadataVersions() {
        @Override
        public int getApplicationMajorVersion() {
            return SchemaVersion.this.getApplicationMajorVersion();
        }

        @Override
        public int getApplicationMinorVersion() {
            return SchemaVersion.this.getApplicationMinorVersion();
        }

        @Override
        public int getPlatformMajorVersion() {
            return SchemaVersion.this.getPlatformMajorVersion();
        }

        @Override
        public Integer getPlatformMajorVersionInteger() {
            return SchemaVersion.this.getPlatformMajorVersion();
        }

        @Override
        public int getPlatformMinorVersion() {
            return SchemaVersion.this.getPlatformMinorVersion();
        }

        @Override
        public int getExtensionsVersion() {
            return SchemaVersion.this.getExtensionsVersion();
        }

        // The version text is built by the shared helper from this adapter's own getters, not from
        // the outer class.
        @Override
        public String getVersionString() {
            return MetadataVersionProviderBase.getVersionString(this);
        }
    };

    /**
     * If the parameter table does not exist, the result has no parameters and hasVersion returns
     * false.
     */
    public static SchemaVersion readFromDatabase(Database db) {
        return new SchemaVersion(db, parameterTableName());
    }

    /**
     * Same reading logic as readFromDatabase, but against the shadow variant of the same table
     * name.
     */
    public static SchemaVersion readFromShadowTables(Database db) {
        return new SchemaVersion(db, SchemaConstants.getConstants().getShadowTableName(SYSTEMPARAMETER_ENTITY_NAME));
    }

    private static String parameterTableName() {
        return SchemaConstants.getConstants().getTableName(SYSTEMPARAMETER_ENTITY_NAME);
    }

    /**
     * Builds the target snapshot from the in-memory checksum, without touching the database.
     */
    public static SchemaVersion readFromMetadataChecksum(MetadataChecksumCalculator metadataChecksumCalculator) {
        return new SchemaVersion(metadataChecksumCalculator.getChecksum());
    }

    /**
     * Only the application major version key is checked; a snapshot read from a missing table has
     * an empty map and returns false.
     */
    public boolean hasVersion() {
        return _parameters.get("schemamajorversion") != null;
    }

    /**
     * Returns negative when this snapshot is older than the target, zero when equal, positive when
     * newer; majors decide first and minors only break ties.
     */
    public int compareApplicationVersionTo(SchemaVersion target) {
        ArgCheck.nonNull(target.getApplicationMajorVersion(), "target.MajorVersion");
        ArgCheck.nonNull(target.getApplicationMinorVersion(), "target.DatamodelVersion");

        return compareCoreVersionTo(
                getApplicationMajorVersion(), getApplicationMinorVersion(),
                target.getApplicationMajorVersion(), target.getApplicationMinorVersion());
    }

    public int comparePlatformVersionTo(SchemaVersion target) {
        ArgCheck.nonNull(target.getPlatformMajorVersion(), "target.PlatformMajorVersion");
        ArgCheck.nonNull(target.getPlatformMinorVersion(), "target.PlatformDatamodelVersion");

        return compareCoreVersionTo(
                getPlatformMajorVersion(), getPlatformMinorVersion(),
                target.getPlatformMajorVersion(), target.getPlatformMinorVersion());
    }

    /**
     * Example: source (3, 5) against target (3, 7) gives equal majors, so the minors decide and
     * the result is negative. A null source part counts as older through compareVersionNumbers.
     */
    private static int compareCoreVersionTo(Integer sourceMajor, Integer sourceMinor, Integer targetMajor, Integer targetMinor) {
        int result = compareVersionNumbers(sourceMajor, targetMajor);
        if (result == 0) {
            result = compareVersionNumbers(sourceMinor, targetMinor);
        }

        return result;
    }

    /**
     * Compares only the extensions version number; a missing number on this side returns -1.
     */
    public int compareNonCoreVersionTo(SchemaVersion target) {
        ArgCheck.nonNull(target.getExtensionsVersion(), "target.ExtensionsVersion");

        return compareVersionNumbers(getExtensionsVersion(), target.getExtensionsVersion());
    }

    /**
     * The target's checksum must be present; this side's checksum may be null, which simply gives
     * a mismatch.
     */
    public boolean datamodelExtensionsSchemaMatches(SchemaVersion target) {
        ArgCheck.nonNull(target.getExtensionsChecksum(), "target.ExtensionsChecksum");

        return target.getExtensionsChecksum().equals(getExtensionsChecksum());
    }

    public boolean typelistsSchemaMatches(SchemaVersion target) {
        ArgCheck.nonNull(target.getTypelistsChecksum(), "target.TypelistsChecksum");

        return target.getTypelistsChecksum().equals(getTypelistsChecksum());
    }

    /**
     * All four checks must pass. The three string checks fail when this side's value is null,
     * while the search function defaults to "LOWER", so two snapshots that both lack it still
     * match on that check.
     */
    public boolean databaseSearchConfigurationMatches(SchemaVersion target) {
        return linguisticSearchCollationMatches(target) && linguisticSearchStrengthMatches(target) &&
                oraDenormJavaChecksumMatches(target) && databaseSearchFunctionMatches(target);
    }

    /**
     * A missing parameter parses as false on either side, so missing against "false" is not a
     * change.
     */
    public boolean isUseOracleStatsPreferencesChanged(SchemaVersion target) {
        return this.isUseOracleStatsPreferences() != target.isUseOracleStatsPreferences();
    }

    /**
     * Null on this side never matches, even when the target is also null.
     */
    private boolean linguisticSearchCollationMatches(SchemaVersion target){
        String linguisticSearchCollation = this.getLinguisticSearchCollation();
        return linguisticSearchCollation!=null && linguisticSearchCollation.equals(target.getLinguisticSearchCollation());
    }

    private boolean linguisticSearchStrengthMatches(SchemaVersion target) {
        String linguisticSearchStrength  = this.getLinguisticSearchStrength();
        return linguisticSearchStrength != null && linguisticSearchStrength.equals(target.getLinguisticSearchStrength());
    }

    private boolean oraDenormJavaChecksumMatches(SchemaVersion target) {
        String javaChecksum = this.getOraDenormJavaChecksum();
        return  javaChecksum != null && javaChecksum.equals(target.getOraDenormJavaChecksum());
    }

    private boolean databaseSearchFunctionMatches(SchemaVersion target) {
        String databaseSearchFunction = this.getDatabaseSearchFunction();
        return  databaseSearchFunction != null && databaseSearchFunction.equals(target.getDatabaseSearchFunction());
    }

    /**
     * StringUtils.equals treats two nulls as equal, so snapshots with no encryption id on both
     * sides match.
     */
    public boolean encryptionConfigurationMatches(SchemaVersion target) {
        return StringUtils.equals(target.getEncryptionId(), this.getEncryptionId());
    }

    public boolean archiveEnabledMatches(SchemaVersion target) {
        return StringUtils.equals(target.getArchiveEnabled(), this.getArchiveEnabled());
    }

    /**
     * Compares the merged permanent and semi-permanent maps with their prefixes removed.
     */
    public boolean persistentConfigParametersMatch(SchemaVersion target) {
        return getPersistentConfigParameters().equals(target.getPersistentConfigParameters());
    }

    /**
     * Left side is this snapshot and right side is the target, so entriesOnlyOnLeft holds
     * parameters the target drops.
     */
    public MapDifference<String,String> getPersistentConfigParametersDiff(SchemaVersion target) {
        return Maps.difference(getPersistentConfigParameters(), target.getPersistentConfigParameters());
    }

    /**
     * The semi-permanent map is added last, so if both families share a stripped name, the
     * semi-permanent value wins in the merged map.
     */
    private Map<String, String> getPersistentConfigParameters() {
        Map<String, String> result = new HashMap<String, String>();
        result.putAll(getPermanentConfigParameters());
        result.putAll(getSemiPermanentConfigParameters());
        return result;
    }

    /**
     * Each FileSetDiff factory differs only in the key prefix; the diff is computed once, at
     * construction.
     */
    public FileSetDiff getTypelistFileSetDiff(SchemaVersion target) {
        return new FileSetDiff("chksum_tl_", target);
    }

    public boolean datamodelSchemaMatches(SchemaVersion target) {
        ArgCheck.nonNull(target.getDatamodelChecksum(), "target.DatamodelChecksum");

        return target.getDatamodelChecksum().equals(getDatamodelChecksum());
    }

    public FileSetDiff getDatamodelFileSetDiff(SchemaVersion target) {
        return new FileSetDiff("chksum_dm_", target);
    }

    public FileSetDiff getDatamodelExtensionFileSetDiff(SchemaVersion target) {
        return new FileSetDiff("chksum_dme_", target);
    }

    public boolean typelistExtensionsSchemaMatches(SchemaVersion target) {
        ArgCheck.nonNull(target.getTypelistExtensionsChecksum(), "target.TypelistExtensionsChecksum");

        return target.getTypelistExtensionsChecksum().equals(getTypelistExtensionsChecksum());
    }

    public FileSetDiff getTypelistExtensionFileSetDiff(SchemaVersion target) {
        return new FileSetDiff("chksum_tle_", target);
    }

    public FileSetDiff getTypelistLocalizionFileSetDiff(SchemaVersion target) {
        return new FileSetDiff("chksum_tll_", target);
    }

    public boolean typelistLocalizationSchemaMatches(SchemaVersion target) {
        ArgCheck.nonNull(target, "target.TypelistLocalizationChecksum");

        return target.getTypelistLocalizationChecksum().equals(getTypelistLocalizationChecksum());
    }

    public boolean typelistSortOrderConfigurationMatches(SchemaVersion target) {
        ArgCheck.nonNull(target, "target.TypelistSortOrderChecksum");

        return target.getTypelistSortOrderChecksum().equals(getTypelistSortOrderChecksum());
    }

    /**
     * After this runs, the table rows mirror the target's parameters: matching names are updated,
     * new names inserted, leftover names deleted. This object's own map is not changed. Example:
     * current {a, b}, target {b, c} gives update b, insert c, delete a.
     */
    public void updateSchemaVersion(SchemaVersion target) {
        // Working copy; each name the target also has is removed from it, so whatever remains
        // afterwards is exactly the set of rows to delete.
        CiHashMap<String, Object> currentParameters = new CiHashMap<String, Object>(_parameters);
        for (Map.Entry<String, Object> entry : target._parameters.entrySet()) {
            String name = entry.getKey();
            // Typed values are stored as text; Integer 5 becomes "5" and Boolean true becomes
            // "true", which convertDBValue turns back into the same types when read.
            String value = entry.getValue() == null ? null : entry.getValue().toString();

            if (currentParameters.containsKey(name)) {
                updateParameter(name, value);
                currentParameters.remove(name);
            } else {
                insertParameter(name, value);
            }
        }
        // The transient keys dropped when reading from the database never appear in this copy, so
        // their rows are left untouched.
        for (String oldParameterName : currentParameters.keySet()) {
            deleteParameter(oldParameterName);
        }
    }

    /**
     * Only a lower version on this side requires an upgrade; a newer database gives false here.
     */
    public boolean requiresCoreUpgradeTo(SchemaVersion target) {
        return
                compareApplicationVersionTo(target) < 0 ||
                comparePlatformVersionTo(target) < 0;
    }

    /**
     * The checks run left to right and stop at the first one that reports a difference, so later
     * checks are not evaluated once an upgrade is known to be needed.
     */
    public boolean requiresNonCoreUpgradeTo(SchemaVersion target) {
        return
                compareNonCoreVersionTo(target) < 0 ||
                !datamodelExtensionsSchemaMatches(target) ||
                !typelistsSchemaMatches(target) ||
                !typelistExtensionsSchemaMatches(target) ||
                !typelistLocalizationSchemaMatches(target) ||
                !typelistSortOrderConfigurationMatches(target) ||
                !databaseSearchConfigurationMatches(target) ||
                !encryptionConfigurationMatches(target) ||
                !archiveEnabledMatches(target) ||
                !persistentConfigParametersMatch(target) ||
                isUseOracleStatsPreferencesChanged(target);
    }

    /**
     * Class identity is checked with getClass rather than instanceof, so a subclass instance never
     * equals a plain SchemaVersion.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SchemaVersion that = (SchemaVersion) o;

        return _parameters.equals(that._parameters);
    }

    @Override
    public int hashCode() {
        return _parameters.hashCode();
    }

    /**
     * Order is platform major, platform minor, application major, application minor; only a
     * missing platform major gets placeholder text, other missing parts print as null.
     */
    @Override
    public String toString() {
        return "(" +
                (getPlatformMajorVersion() == null ? "<no major version recorded>" : getPlatformMajorVersion()) + ", " +
                getPlatformMinorVersion() + ", " +
                getApplicationMajorVersion() + ", " +
                getApplicationMinorVersion() +
                ")";
    }

    public Integer getApplicationMajorVersion() {
        return (Integer)_parameters.get("schemamajorversion");
    }

    public Integer getApplicationMinorVersion() {
        return (Integer)_parameters.get("datamodelschemaversion");
    }

    public Integer getPlatformMajorVersion() {
        return (Integer)_parameters.get("platformmajorschemaversion");
    }

    public Integer getPlatformMinorVersion() {
        return (Integer)_parameters.get("platformdatamodelschemaversion");
    }

    public String getExtensionsVersionString() {
        return "(" + getExtensionsVersion() + ")";
    }

    public String getDatamodelChecksum() {
        return (String)_parameters.get("datamodelschemachecksum");
    }

    public String getExtensionsChecksum() {
        return (String)_parameters.get("customschemachecksum");
    }

    /**
     * Collects the per-file checksums of one typelist from the base and extension families.
     * Example: for "Foo", keys such as "chksum_tl_m1:Foo.xml" and "chksum_tle_m2:Foo.xml" match.
     */
    public String getTypelistChecksumForType(String typelistName) {
        ArrayList<String> parameterNames = new ArrayList<String>();

        // Keys are built as prefix + module + ":" + file name, so ":" before the name and "."
        // after it pin the match to that file name and not to a longer name with the same start.
        String searchString = MODULE_FILE_SEPARATOR + typelistName + '.';
        for (String parameterName : _parameters.keySet()) {
            if (parameterName.contains(searchString) &&
                    (parameterName.startsWith("chksum_tl_") ||
                            parameterName.startsWith("chksum_tle_"))) {
                parameterNames.add(parameterName);
            }
        }
        // Sorting makes the concatenation order stable regardless of map iteration order, so equal
        // inputs always yield equal strings.
        Collections.sort(parameterNames);

        // Returns null when no file matched; otherwise the checksum values are joined with no
        // separator in sorted key order.
        return parameterNames.isEmpty() ? null : Joiner.on("").join(Iterables.transform(parameterNames, Functions.forMap(_parameters)));
    }

    public boolean hasEncryption() {
        return PLDependencies.getEncryptionManager().hasEncryption(getEncryptionId());
    }

    /**
     * Example: key "sp_config_param_X" with value 7 gives entry "X" -> "7". These keys never start
     * with "config_param_", so the two families do not overlap.
     */
    public Map<String, String> getSemiPermanentConfigParameters() {
        HashMap<String, String> result = new HashMap<String, String>();

        for (Map.Entry<String, Object> entry : _parameters.entrySet()) {
            if (entry.getKey().startsWith("sp_config_param_")) {
                result.put(entry.getKey().substring("sp_config_param_".length()),
                           entry.getValue().toString());
            }
        }

        return result;
    }

    /**
     * Same extraction as the semi-permanent variant, but for the "config_param_" prefix.
     */
    public Map<String, String> getPermanentConfigParameters() {
        HashMap<String, String> result = new HashMap<String, String>();

        for (Map.Entry<String, Object> entry : _parameters.entrySet()) {
            if (entry.getKey().startsWith("config_param_")) {
                result.put(entry.getKey().substring("config_param_".length()),
                           entry.getValue().toString());
            }
        }

        return result;
    }

    /**
     * True only when both numbers are present and equal; a missing number on this side compares as
     * -1.
     */
    public boolean datamodelExtensionsVersionMatches(SchemaVersion targetVersion) {
        return compareVersionNumbers(this.getExtensionsVersion(), targetVersion.getExtensionsVersion()) == 0;
    }

    /**
     * Inner class, so unqualified _parameters is the enclosing snapshot (the old side) and
     * target._parameters is the new side. File names are keys with the prefix removed, so they
     * keep the "module:file" form.
     */
    public class FileSetDiff {
        private final SortedSet<String> _removedFiles;
        private final SortedSet<String> _insertedFiles;
        private final SortedSet<String> _changedFiles;
        private final int _originalFileCount;

        /**
         * Example: old {a: x1, b: y1}, new {b: y2, c: z1} gives inserted {c}, removed {a}, changed
         * {b}; a shared file with an equal checksum appears in none of the sets.
         */
        private FileSetDiff(String fileChecksumParameterPrefix, SchemaVersion target) {
            Collection<String> oldFiles = getFilesWithPrefix(fileChecksumParameterPrefix, _parameters);
            Collection<String> newFiles = getFilesWithPrefix(fileChecksumParameterPrefix, target._parameters);

            SortedSet<String> insertedFiles = new TreeSet<String>(newFiles);
            insertedFiles.removeAll(oldFiles);

            SortedSet<String> removedFiles = new TreeSet<String>(oldFiles);
            removedFiles.removeAll(newFiles);

            // Starts from the intersection of both name sets and then drops entries whose
            // checksums are equal.
            SortedSet<String> changedFiles = new TreeSet<String>(oldFiles);
            changedFiles.retainAll(newFiles);
            // Removal goes through the iterator because removing from the set directly while
            // looping over it would throw ConcurrentModificationException.
            Iterator<String> iter = changedFiles.iterator();
            while (iter.hasNext()) {
                String fileName = iter.next();
                String key = fileChecksumParameterPrefix + fileName;
                if (target._parameters.get(key).equals(_parameters.get(key))) {
                    iter.remove();
                }
            }

            // Wrapped read-only so callers cannot change the computed diff.
            _removedFiles = Collections.unmodifiableSortedSet(removedFiles);
            _insertedFiles = Collections.unmodifiableSortedSet(insertedFiles);
            _changedFiles = Collections.unmodifiableSortedSet(changedFiles);
            _originalFileCount = oldFiles.size();
        }

        public int getOriginalFileCount() {
            return _originalFileCount;
        }

        /**
         * Derived instead of counted: with the example above, 2 + 1 - 1 = 2.
         */
        public int getNewFileCount() {
            return _originalFileCount + _insertedFiles.size() - _removedFiles.size();
        }

        public SortedSet<String> getRemovedFiles() {
            return _removedFiles;
        }

        public SortedSet<String> getInsertedFiles() {
            return _insertedFiles;
        }

        public SortedSet<String> getChangedFiles() {
            return _changedFiles;
        }

        /**
         * Returns the keys with the prefix stripped; an empty collection when no key has the
         * prefix.
         */
        private Collection<String> getFilesWithPrefix(String prefix, CiHashMap<String, Object> parameters) {

            ArrayList<String> result = new ArrayList<String>();
            for (String name : parameters.keySet()) {
                if (name.startsWith(prefix)) {
                    result.add(name.substring(prefix.length()));
                }
            }
            return result;
        }
    }

    /**
     * Leaves the map empty; callers in the same package fill it through getParametersMap.
     */
    SchemaVersion() {
    }

    /**
     * Returns the live internal map, so changes made through it alter this snapshot, its equality
     * and its hash code.
     */
    Map<String, Object> getParametersMap() {
        return _parameters;
    }

    private SchemaVersion(final Database db, final String tableName) {
        this(db, tableName, true);
    }

    /**
     * Skipping the table check assumes the table exists; otherwise the query runs and its failure
     * is up to the database accessor.
     */
    private SchemaVersion(final Database db, final String tableName, boolean checkTable) {
        if (checkTable && !db.getDBCatalogSupport().tableExists(tableName))
            return;

        final String nameColumn = TableMetadata.getColumnName(SystemParameter.NAME_PROP.get());
        final String valueColumn = TableMetadata.getColumnName(SystemParameter.VALUE_PROP.get());
        // Reads every row of the table; names come from column 1 and values from column 2, in that
        // order, matching the readRow indexes below.
        String sql = "SELECT " + nameColumn + ", " + valueColumn + " FROM " + tableName;
        DatabaseDependencies.getDatabaseAccessor().read(new ResultSetHandler() {
            @Override
            public void readRow(ResultSet rs) throws SQLException {
                String name = rs.getString(1);
                String value = rs.getString(2);
                // Values are typed by name as they arrive, so the version getters can cast to
                // Integer; a repeated name keeps the last row read.
                _parameters.put(name, convertDBValue(name, value));
            }
        }, sql);

        // Remove transient parameter (not to be used for comparison)
        _parameters.remove("UpgradeInProgress");
        _parameters.remove("PreviousUpgrade");
    }

    /**
     * Stores each value with the same type the database path produces: version numbers as Integer,
     * ProductionMode as Boolean and the remaining single values as String, so snapshots from both
     * sources compare with equals.
     */
    private SchemaVersion(MetadataChecksum metadataChecksum) {
        _parameters.put("datamodelschemachecksum",        metadataChecksum.getBaseDatamodelChecksum());

        _parameters.put("customschemachecksum",           metadataChecksum.getExtDatamodelChecksum());
        _parameters.put("customschemaversion",            metadataChecksum.getDatamodelExtensionsVersion());
        _parameters.put("schemamajorversion",             metadataChecksum.getApplicationMajorVersion());
        _parameters.put("datamodelschemaversion",         metadataChecksum.getApplicationMinorVersion());
        _parameters.put("platformmajorschemaversion",     metadataChecksum.getPlatformMajorVersion());
        _parameters.put("platformdatamodelschemaversion", metadataChecksum.getPlatformMinorVersion());
        _parameters.put("typelistchecksum",               metadataChecksum.getBaseTypelistsChecksum());
        _parameters.put("customtypelistschecksum",        metadataChecksum.getExtTypelistsChecksum());
        _parameters.put("typelistlocalizationchecksum",   metadataChecksum.getLocalizedTypelistsChecksum());
        _parameters.put("typelistsortorderchecsum",       metadataChecksum.getTypelistsSortOrderChecksum());

        //Create DBParameter for searchconfig
        _parameters.put("DatabaseSearchFunction", metadataChecksum.getDatabaseSearchFunction());
        _parameters.put("ConfigOraSearchSourceChksum", metadataChecksum.getOraDenormJavaChecksum());
        // Stored as "true" or "false" text because isUseOracleStatsPreferences reads the value as
        // a String.
        _parameters.put("UseOracleStatsPreferences", Boolean.toString(metadataChecksum.isUseOracleStatsPreferences()));

        _parameters.put("LinguisticSearchCollation",
                metadataChecksum.getLinguisticSearchCollation().getLinguisticSearchCollationName());
        _parameters.put("LinguisticSearchStrength",
                metadataChecksum.getLinguisticSearchCollation().getLinguisticSearchCollationStrength().name());

        _parameters.put("encryptionid", metadataChecksum.getEncryptionId());
        _parameters.put("ArchiveEnabled", PLConfigParameters.ArchiveEnabled.getValue().toString());
        // Stored as a Boolean, matching convertDBValue, which reads ProductionMode back as
        // Boolean.
        _parameters.put("ProductionMode", Boolean.valueOf(PLDependencies.getServerMode().isProduction()));

        // Per-file checksums are keyed by family prefix plus "module:file", the layout that
        // FileSetDiff and getTypelistChecksumForType expect.
        addParameters(metadataChecksum.getBaseDatamodelFilesToChksums(), "chksum_dm_", FILE_ENTRY_FUNCTION);
        addParameters(metadataChecksum.getExtDatamodelFilesToChksums(), "chksum_dme_", FILE_ENTRY_FUNCTION);

        addParameters(metadataChecksum.getBaseTypelistFilesToChksums(), "chksum_tl_", FILE_ENTRY_FUNCTION);
        addParameters(metadataChecksum.getExtTypelistFilesToChksums(), "chksum_tle_", FILE_ENTRY_FUNCTION);
        addParameters(metadataChecksum.getLocalizedTypelistFilesToChksums(), "chksum_tll_", FILE_ENTRY_FUNCTION);

        // Config parameters are already keyed by name, so the identity function keeps the name and
        // only the prefix is added.
        addParameters(metadataChecksum.getPermanentConfigParameters(), "config_param_", Functions.identity());
        addParameters(metadataChecksum.getSemiPermanentConfigParameters(), "sp_config_param_", Functions.identity());
    }

    public Integer getExtensionsVersion() {
        return (Integer)_parameters.get("customschemaversion");
    }

    private String getTypelistsChecksum() {
        return (String)_parameters.get("typelistchecksum");
    }

    private String getTypelistExtensionsChecksum() {
        return (String)_parameters.get("customtypelistschecksum");
    }

    private String getTypelistLocalizationChecksum() {
        return (String)_parameters.get("typelistlocalizationchecksum");
    }

    private String getTypelistSortOrderChecksum() {
        return (String)_parameters.get("typelistsortorderchecsum");
    }

    public String getEncryptionId() {
        return (String)_parameters.get("encryptionid");
    }

    private String getLocalizationChecksum() {
        return (String)_parameters.get("localizationchecksum");
    }

    public String getDatabaseSearchFunction() {
        // A missing entry defaults to "LOWER", so snapshots stored without this parameter still
        // compare as a concrete function name.
        String dbSearchFunctionParam = (String)_parameters.get("DatabaseSearchFunction");
        return dbSearchFunctionParam == null ? "LOWER" : dbSearchFunctionParam;
    }

    /**
     * Boolean.parseBoolean returns false for null or any text other than "true" in any letter
     * case.
     */
    public boolean isUseOracleStatsPreferences() {
        String booleanString = (String)_parameters.get("UseOracleStatsPreferences");
        return Boolean.parseBoolean(booleanString);
    }

    public String getOraDenormJavaChecksum() {
        return (String)_parameters.get("ConfigOraSearchSourceChksum");
    }

    public String getLinguisticSearchCollation() {
        return (String)_parameters.get("LinguisticSearchCollation");
    }

    public String getLinguisticSearchStrength() {
        return (String)_parameters.get("LinguisticSearchStrength");
    }

    public String getArchiveEnabled() {
        return (String)_parameters.get("ArchiveEnabled");
    }

    /**
     * Built once during class initialisation from the SystemParameter metadata, as are the update
     * and delete statements below.
     */
    private static final String INSERT_INTO_PARAMETER_TABLE_SQL =
            "INSERT INTO " + getTableName() +
                    " (" + getNameColumnName() + ", " + getValueColumnName() + ")" +
                    " VALUES (?, ?)";

    /**
     * Name and value are bound as varchar(120) and varchar(300). Assert.check receives null when
     * exactly one row was inserted and a message otherwise.
     */
    static void insertParameter(String name, String value) {
        DefaultPreparedUpdateStatementHandler statementHandler = new DefaultPreparedUpdateStatementHandler(
                INSERT_INTO_PARAMETER_TABLE_SQL, Arrays.asList(
                new ADTValuePair(PLDataTypes.varchar(120), name),
                new ADTValuePair(PLDataTypes.varchar(300), value)
        ), false);

        ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();
        int nRowsUpdated = connection.executeUpdate(statementHandler);
        Assert.check(nRowsUpdated == 1 ? null : "There should be one row updated");
    }

    /**
     * Both sides of the name match are lowercased, so the update finds the row however the stored
     * name is cased.
     */
    private static final String UPDATE_PARAMETER_TABLE_SQL =
            "UPDATE " + getTableName() + " SET " + getValueColumnName() + "= ?" +
                    " WHERE LOWER(" + getNameColumnName() + ") = ?";

    /**
     * Parameters bind in statement order: the value for SET first, then the lowercased name for
     * WHERE.
     */
    static void updateParameter(String name, String value) {
        DefaultPreparedUpdateStatementHandler statementHandler = new DefaultPreparedUpdateStatementHandler(
                UPDATE_PARAMETER_TABLE_SQL, Arrays.asList(
                new ADTValuePair(PLDataTypes.varchar(300), value),
                new ADTValuePair(PLDataTypes.varchar(120), name.toLowerCase())
        ), false);

        ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();
        int nRowsUpdated = connection.executeUpdate(statementHandler);
        Assert.check(nRowsUpdated == 1 ? null : "There should be one row updated, not " + nRowsUpdated + " for name = " + name);
    }

    /**
     * Unlike the update, the name is compared as given, without lowercasing.
     */
    private static final String DELETE_PARAMETER_TABLE_SQL =
            "DELETE FROM " + getTableName() + " WHERE " + getNameColumnName() + " = ?";

    static void deleteParameter(String name) {
        DefaultPreparedUpdateStatementHandler statementHandler = new DefaultPreparedUpdateStatementHandler(
                DELETE_PARAMETER_TABLE_SQL, Arrays.asList(
                new ADTValuePair(PLDataTypes.varchar(120), name)
        ), false);

        ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();
        int nRowsUpdated = connection.executeUpdate(statementHandler);
        Assert.check(nRowsUpdated == 1 ? null : "There should be one row updated when deleting '" + name + "'");
    }

    // Table and column names are taken from the SystemParameter entity metadata
    private static String getTableName() {
        return TableMetadata.getTableMetadata(SystemParameter.TYPE.get()).getTableName();
    }

    private static String getNameColumnName() {
        return DBColumnMetadata.getColumn(SystemParameter.NAME_PROP.get()).getColumnName();
    }

    private static String getValueColumnName() {
        return DBColumnMetadata.getColumn(SystemParameter.VALUE_PROP.get()).getColumnName();
    }

    /**
     * Each key is turned into text by keyFunction and prefixed. Example: a FileEntry with module
     * "m" and file "a.xml" under "chksum_dm_" becomes "chksum_dm_m:a.xml"; a later entry with the
     * same resulting name overwrites an earlier one.
     */
    private <T> void addParameters(Map<? extends T, String> nameValuePairs,
                                   String prefix,
                                   Function<? super T, String> keyFunction) {
        for (Map.Entry<? extends T, String> entry : nameValuePairs.entrySet()) {
            String parameterName = prefix + keyFunction.apply(entry.getKey());
            _parameters.put(parameterName, entry.getValue());
        }
    }

    /**
     * Version numbers become Integer, ProductionMode becomes Boolean, and everything else stays
     * String; a null database value stays null in every case.
     */
    private Object convertDBValue(String parameterName, String dbValue) {
        Object value;
        //Parameters with non-string values are hardcoded here.
        if (isIntegerParameter(parameterName)) {
            // Example: "12" becomes Integer 12; text that is not a decimal integer makes
            // Integer.valueOf throw NumberFormatException.
            value = dbValue == null ? null : Integer.valueOf(dbValue);
        } else if (isBooleanParameter(parameterName)) {
            value = dbValue == null ? null : Boolean.valueOf(dbValue);
        } else {
            value = dbValue;
        }
        return value;
    }

    private boolean isBooleanParameter(String parameterName) {
        return "ProductionMode".equals(parameterName);
    }

    private boolean isIntegerParameter(String parameterName) {
        return "datamodelschemaversion".equals(parameterName) ||
                "schemamajorversion".equals(parameterName) ||
                "platformmajorschemaversion".equals(parameterName) ||
                "platformdatamodelschemaversion".equals(parameterName) ||
                "customschemaversion".equals(parameterName);
    }

    /**
     * A missing current version counts as older, returning -1. The target must be present; the
     * assert only fires when assertions are enabled.
     */
    private static int compareVersionNumbers(Integer currentVersion, Integer targetVersion) {
        assert targetVersion != null;
        // Otherwise the result follows Integer.compareTo: negative, zero or positive.
        return currentVersion == null ? -1 : currentVersion.compareTo(targetVersion);
    }

    /**
     * Turns a file entry into the "module:file" key part; the separator is the same one
     * getTypelistChecksumForType searches for.
     */
    private static final Function<FileEntry, String> FILE_ENTRY_FUNCTION = new Function<FileEntry, String>() {
        @Override
        public String apply(FileEntry from) {
            return from.getModule() + MODULE_FILE_SEPARATOR + from.getFileName();
        }
    };

    /**
     * Returns the same adapter instance on every call.
     */
    public MetadataVersions getMetadataVersions() {
        return _metadataVersions;
    }
}
