/*
 * Gathers catalog statistics for the data model's data, staging and typelist tables while
 * recording the SQL this work issues under a profiler, then turns that recording into raw and
 * parsed output. getDatabaseStatistics brackets the work with startProfiling and stopProfiling,
 * and stopProfiling zips the captured stack into the in-memory blob _profilerData.
 * writeProfilerData writes that blob to a file and walks the stack, building a DBSqlRecorder for
 * each frame that carries an "Sql" property. The single instance shares _profilingStarted,
 * _profilerData and _rootStack across calls, so writeProfilerData depends on the most recent
 * statistics run.
 */
package com.elnovio.pl.system.database;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.datamodel.statistics.DatabaseStatistics;
import com.elnovio.pl.system.database.support.RawColumnBasedIndexRow;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerTag;
import gw.lang.Blob;
import gw.util.CaseInsensitiveSet;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import com.elnovio.util.io.CheckedPrintWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class DBStatisticsSupport {
    /**
     * Tag under which startProfiling opens its profiling session.
     */
    private final ProfilerTag RECORD_GET_UPDATE_STATISTICS_STATEMENTS = new ProfilerTag("RecordGetUpdateStatisticsStatements");

    /**
     * Zipped, serialized profiler stack; it is set only by saveProfilerStack and read by both
     * profiler-data writers.
     */
    private Blob _profilerData;

    /**
     * True only when this class opened the profiler session itself; it decides both whether
     * stopProfiling closes a session and whether writeProfilerData writes anything.
     */
    private boolean _profilingStarted = false;

    /**
     * Root of the stack being walked, handed to every DBSqlRecorder created during the walk.
     */
    private ProfilerStack _rootStack;

    /**
     * Resolved when the instance is constructed, so the database must already be available on the
     * first getInstance call.
     */
    private DBCatalogSupport _dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();

    private static DBStatisticsSupport _instance = null;

    // Return singleton
    public static DBStatisticsSupport getInstance() {
        // Created on the first call; every later call returns the same instance together with its
        // profiling state.
        if (_instance == null) {
            _instance = new DBStatisticsSupport();
        }
        return _instance;
    }

    private DBStatisticsSupport() {
    }


    /**
     * Returns null when anything throws, including the exceptions raised for unknown selected
     * table names, because the outer catch only logs. Profiling is stopped in the finally block
     * before that catch runs.
     */
    public DatabaseStatistics getDatabaseStatistics(CaseInsensitiveSet selectedTables, CaseInsensitiveSet selectedStagingTables, CaseInsensitiveSet selectedTypeListTables,
        boolean showPreviousStatistics, Date previousStatisticsPointInTime) {
        DatabaseStatistics ds = null;
        try {
            try {
                startProfiling();
                // For each of the three selection sets, null means every table of that kind.
                ds = getDatabaseStatisticsInternal(selectedTables, selectedStagingTables, selectedTypeListTables, showPreviousStatistics, previousStatisticsPointInTime);
            } finally {
                stopProfiling();
            }
        } catch (Exception e) {
            PLLoggerCategory.SERVER_DATABASE.error(e.getMessage(), e); // to log
        }
        return ds;
    }


    private DatabaseStatistics getDatabaseStatisticsInternal(CaseInsensitiveSet selectedTables, CaseInsensitiveSet selectedStagingTables, CaseInsensitiveSet selectedTypeListTables,
        boolean showPreviousStatistics, Date previousStatisticsPointInTime) {
        // History is verified only when previous statistics are requested and a date is given.
        if (showPreviousStatistics && previousStatisticsPointInTime != null) {
            _dbCatalogSupport.verifyHistoryIsAvailableForThisDate(previousStatisticsPointInTime);
        }

        // get database schema of data tables and schema of indexes.
        DatabaseSchema dbSchema = _dbCatalogSupport.buildDatabaseSchema();
        // index names in the data model are stable and upgrade renames on-disk indexes to them, so
        // no name sync is needed before matching

        DatabaseStatistics dbStats = new DatabaseStatistics();

        // The schema build above runs even when the catalog has no statistics.
        // In that case the result has no start or end time and no tables.
        if (!_dbCatalogSupport.supportsDatabaseCatalogStatistics()) {
            // unsupported functionality so just return
            return dbStats;
        }

        // as a convenience for the client, fill date range for which the db statistics were grabbed
        dbStats.setStartTime(PLDependencies.getSystemClock().getDateTime());

        // fill mapping tableNamekey and all cbi attached to this table
        Map<String, List<RawColumnBasedIndexRow>> cbiMap = _dbCatalogSupport.getAllRawColumnBasedIndexRowsKeyedByTableName(true);

        // Used for lookups of both selected data tables and selected typelist tables.
        Map<String, AbstractDBTable> abstractTablesMap = DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTablesByName();
        // build stats for source tables
        if (selectedTables == null) {
            DBTable dbTables[] = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
            for (DBTable dbTable : dbTables) {
                // Temporary tables are skipped only when all tables are taken; an explicitly
                // selected name is used whatever its kind.
                if (!dbTable.isTemporary()) {
                    TableSchema tableSchema = dbSchema.getTable(dbTable.getName());
                    dbStats.addSourceTable(_dbCatalogSupport.getTableCatalogStatistics(tableSchema, dbTable, cbiMap, showPreviousStatistics, previousStatisticsPointInTime));
                }
            }
        } else {
            Iterator iterator = selectedTables.iterator();
            while (iterator.hasNext()) {
                String tableName = (String) iterator.next();

                // The selected name is lower-cased before the lookup, and the entry is cast to
                // DBTable.
                DBTable dbTable = (DBTable) abstractTablesMap.get((tableName.toLowerCase()));
                if (dbTable == null) {
                    // A single unknown name ends the whole run, so no partial result is returned.
                    throw new RuntimeException("Table " + tableName + " should exist in DataModel");
                }
                TableSchema tableSchema = dbSchema.getTable(dbTable.getName());
                dbStats.addSourceTable(_dbCatalogSupport.getTableCatalogStatistics(tableSchema, dbTable, cbiMap, showPreviousStatistics, previousStatisticsPointInTime));
            }
        }

        // Staging names are looked up exactly as given, without changing case.
        Map<String, DBStagingTable> stagingTableMap = DatabaseDependencies.getDatabase().getDataModel().getDBStagingTablesByName();
        if (selectedStagingTables == null) {
            Collection<DBStagingTable> collection = stagingTableMap.values();
            for (DBStagingTable dbStagingTable : collection) {
                TableSchema tableSchema = dbSchema.getTable(dbStagingTable.getName());
                dbStats.addStagingTable(_dbCatalogSupport.getTableCatalogStatistics(tableSchema, dbStagingTable, cbiMap, showPreviousStatistics, previousStatisticsPointInTime));
            }
        } else {
            Iterator iterator = selectedStagingTables.iterator();
            while (iterator.hasNext()) {
                String stagingTableName = (String) iterator.next();
                DBStagingTable dbStagingTable = stagingTableMap.get(stagingTableName);
                if (dbStagingTable == null) {
                    throw new RuntimeException("Staging table " + stagingTableName + " should exist in DataModel");
                }
                TableSchema tableSchema = dbSchema.getTable(dbStagingTable.getName());
                dbStats.addStagingTable(_dbCatalogSupport.getTableCatalogStatistics(tableSchema, dbStagingTable, cbiMap, showPreviousStatistics, previousStatisticsPointInTime));
            }
        }

        if (selectedTypeListTables == null) {
            DBTypeListTable dbTypeListTables[] = DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTables();
            for (DBTypeListTable dbTypeListTable : dbTypeListTables) {
                TableSchema tableSchema = dbSchema.getTable(dbTypeListTable.getName());
                dbStats.addTypeListTable(_dbCatalogSupport.getTableCatalogStatistics(tableSchema, dbTypeListTable, cbiMap, showPreviousStatistics, previousStatisticsPointInTime));
            }
        } else {
            Iterator iterator = selectedTypeListTables.iterator();
            while (iterator.hasNext()) {
                String typelistTableName = (String) iterator.next();
                // Typelist names are looked up as given, without lower-casing, and cast to
                // DBTypeListTable.
                DBTypeListTable dbTypelistTable = (DBTypeListTable) abstractTablesMap.get(typelistTableName);
                if (dbTypelistTable == null) {
                    throw new RuntimeException("Typelist table " + typelistTableName + " should exist in DataModel");
                }
                TableSchema tableSchema = dbSchema.getTable(dbTypelistTable.getName());
                dbStats.addTypeListTable(_dbCatalogSupport.getTableCatalogStatistics(tableSchema, dbTypelistTable, cbiMap, showPreviousStatistics, previousStatisticsPointInTime));
            }
        }

        // Stamped after all three passes, so the start and end times bound every catalog query.
        dbStats.setEndTime(PLDependencies.getSystemClock().getDateTime());

        return dbStats;
    }

    private void startProfiling() throws Exception {
        // A call nested inside an existing profiling session leaves the outer session alone and
        // records nothing of its own.
        if (Profiler.hasStackForCurrentThread()) {//already profiling skip
            _profilingStarted = false;
            return;
        }

        _profilingStarted = true;

        // Opens a new session under the tag, so every profiled call from here until stopProfiling
        // lands in one stack.
        Profiler.enterProfiling(RECORD_GET_UPDATE_STATISTICS_STATEMENTS, "DB Stats Reports", false, false, false, false, 0, false);
    }

    private void stopProfiling() throws Exception {
        if (_profilingStarted) { // only if profiling was started here
            // The stack captured since enterProfiling is serialized immediately, replacing any
            // earlier data.
            ProfilerStack stack = Profiler.exitProfiling();
            saveProfilerStack(stack);
        }
    }

    private OutputStream getOutputStream(String path) throws FileNotFoundException {
        File file = new File(path);

        File parent = file.getParentFile();
        // A bare file name has no parent, so no directories are created and the file is opened
        // relative to the working directory.
        if (parent != null) {
            parent.mkdirs();
        }

        return new FileOutputStream(file);
    }


    /**
     * Returns whether this run opened its own profiler session; write failures are logged inside
     * the helpers, not reflected in the result.
     */
    public Boolean writeProfilerData(String path, DBSqlRecorderSet dbSqlRecorderSet) throws IOException {

        if (_profilingStarted) {
            writeRawProfileData(path);
            writeParsedProfilerData(dbSqlRecorderSet);
        }
        return _profilingStarted;
    }

    private void writeRawProfileData(String path) {
        try {

            OutputStream os = getOutputStream(path);

            StreamUtil.copy(_profilerData.toInputStream(), os);

            os.close();
        } catch (Exception e) {
            PLLoggerCategory.SERVER_DATABASE.error("Unable to save raw profiler data: " + e.getMessage(), e);
        }
    }

    private void writeParsedProfilerData(DBSqlRecorderSet dbSqlRecorderSet) {
        try {

            // The content is copied into a fresh Blob before unzipping, so _profilerData is only
            // read here.
            Blob pd = new Blob(StreamUtil.getContent(_profilerData.toInputStream()));
            try(ZipInputStream zis = new ZipInputStream(pd.toInputStream())){
                // Positions the stream on the single "stack" entry that saveProfilerStack wrote.
                zis.getNextEntry();
                ProfilerStack profilerStack = Profiler.readProfilerStack(zis);
                visitStack(profilerStack, dbSqlRecorderSet);
            } catch (Exception e) {
                PLLoggerCategory.SERVER_DATABASE.error("Unable to save parsed profiler stack: " + e.getMessage(), e);
            }
        } catch (Exception e) {
            PLLoggerCategory.SERVER_DATABASE.error("Unable to save parsed profiler stack: " + e.getMessage(), e);
        }


    }


    private void visitStack(ProfilerStack profilerStack, DBSqlRecorderSet dbSqlRecorderSet) throws IOException {
        // Kept in a field so the recursive frame walk can hand the root to each recorder without
        // an extra parameter.
        _rootStack = profilerStack;
        processProfilerFrame(profilerStack.getEntryPointFrame(), dbSqlRecorderSet);
    }

    private void processProfilerFrame(ProfilerFrame frame, DBSqlRecorderSet dbSqlRecorderSet) {
        // The recorder is built with the set and is not kept here.
        if (frame.hasProperty("Sql")) {
            new DBSqlRecorder(_rootStack, frame, dbSqlRecorderSet);
        }

        // Depth-first walk: each frame is handled before its children, in child order.
        for (ProfilerFrame child : frame.getChildren()) {
            processProfilerFrame(child, dbSqlRecorderSet);
        }
    }

    private void saveProfilerStack(ProfilerStack stack) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // One entry named "stack" is written, which writeParsedProfilerData later reads back.
            ZipOutputStream out = new ZipOutputStream(baos);
            ZipEntry zipEntry = new ZipEntry("stack");
            out.putNextEntry(zipEntry);

            // closing the writer also closes the zip stream
            try(CheckedPrintWriter writer = new CheckedPrintWriter(StreamUtil.getOutputStreamWriter(out))) {
                // Writes the stack in its text form through the internal profiler API.
                InternalMethods.asProfilerStackInternal(stack).write(writer);
            }
            assert (baos.size() > 0);
            // Assigned only when writing succeeds; an IOException leaves any earlier _profilerData
            // in place.
            _profilerData = new Blob(baos.toByteArray());
        } catch (IOException e) {
            PLLoggerCategory.SERVER_DATABASE.error("Unable to save profiler stack: " + e.getMessage(), e);
        }
    }
}
