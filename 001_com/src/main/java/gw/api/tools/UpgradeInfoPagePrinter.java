/*
 * Writes a static set of linked HTML and CSV report pages that describe one recorded database
 * upgrade into a target directory. The constructor fetches the upgrade steps once, and print()
 * first indexes the version triggers, their statements, the DBMS dumps and the steps into lookup
 * maps with buildObjects(). It then opens index.html and, while writing it, writes each nested
 * page to its own file and adds a link only for the sections that have data. The per-statement,
 * per-table and per-statement-type pages link to each other through file names built by the
 * fileNameFor helpers. The AWR helper, the dump-to-directory cache and the lookup maps are shared
 * by all the pages that print() writes.
 */
package gw.api.tools;

import com.elnovio.commons.util.StaticInt;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.csv.CSVWriter;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.database.parameters.DatabaseParametersSupport;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.parser.elements.elements.Alignment;
import typekey.SQLStatementType;
import com.elnovio.pl.system.upgrader.UpgradeCustomStatement;
import com.elnovio.pl.system.upgrader.UpgradeDBMSDump;
import com.elnovio.pl.system.upgrader.UpgradeDBParameterPair;
import com.elnovio.pl.system.upgrader.UpgradeDBParameterSet;
import com.elnovio.pl.system.upgrader.UpgradeEncryptChunk;
import com.elnovio.pl.system.upgrader.UpgradeEncryptStep;
import com.elnovio.pl.system.upgrader.UpgradeInstance;
import com.elnovio.pl.system.upgrader.UpgradePhase;
import com.elnovio.pl.system.upgrader.UpgradePhaseDBMSDump;
import com.elnovio.pl.system.upgrader.UpgradeRowCount;
import com.elnovio.pl.system.upgrader.UpgradeStep;
import com.elnovio.pl.system.upgrader.UpgradeTableRegistry;
import com.elnovio.pl.system.upgrader.UpgradeVTDBMSDump;
import com.elnovio.pl.system.upgrader.UpgradeVTStatement;
import com.elnovio.pl.system.upgrader.UpgradeVersionTrigger;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.util.report.CellPrinter;
import com.elnovio.pl.web.util.report.HTMLContentPrinter;
import com.elnovio.pl.web.util.report.HTMLPagePrinter;
import com.elnovio.pl.web.util.report.LinkPrinter;
import com.elnovio.pl.web.util.report.TablePrinter;
import com.elnovio.util.GwOutputProcessor;

import gw.api.database.DatabaseParameterSet;
import gw.api.database.IQueryBeanResult;
import gw.api.util.StringUtil;
import gw.datatype.JdbcType;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;

/**
 * Printer to dump the Upgrade Info pages.
 * 
 */
public class UpgradeInfoPagePrinter implements PagePrinter {
    // initialized by constructor
    private TDirectory _directory;
    /**
     * Source of every query made by the pages; set once in the constructor and never replaced.
     */
    private UpgradeInstance _upgradeInstance;

    // initialized by buildObjects
    private Map<Date, List<UpgradeVTStatement>> _startTimeToVTStatements = new TreeMap<Date, List<UpgradeVTStatement>>();
    /**
     * Maps each version trigger to all of its statements, in query order. A trigger with no
     * statements still gets an entry holding an empty list.
     */
    private Map<UpgradeVersionTrigger, List> _versionTriggerToStatements = new HashMap<UpgradeVersionTrigger, List>();
    /**
     * Groups statements by table name and feeds the per-table pages; statements with a null table
     * name are left out.
     */
    private Map<String, List<UpgradeVTStatement>> _tableNameToVersionTriggerStatements = new HashMap<String, List<UpgradeVTStatement>>();
    /**
     * Groups statements by SQL statement type, with one entry and one generated page per type;
     * statements with a null type are left out.
     */
    private Map<SQLStatementType, List<UpgradeVTStatement>> _statementTypeToVersionTriggerStatements = new HashMap<SQLStatementType, List<UpgradeVTStatement>>();
    /**
     * Holds one dump per version trigger. If two dumps name the same trigger, the later one
     * replaces the earlier one.
     */
    private Map<UpgradeVersionTrigger, UpgradeVTDBMSDump> _versionTriggerToDBMSDumps = new HashMap<UpgradeVersionTrigger, UpgradeVTDBMSDump>();
    /**
     * Holds one dump per phase, with the same last-one-wins rule as the trigger dumps.
     */
    private Map<UpgradePhase, UpgradePhaseDBMSDump> _phaseToDBMSDumps = new HashMap<UpgradePhase, UpgradePhaseDBMSDump>();
    /**
     * Groups upgrade steps by table name, filled by buildUpgradeSteps. Steps with a null table
     * name are left out, just as for statements.
     */
    private Map<String,List<UpgradeStep>> _tableNameToUpgradeSteps = new HashMap<String, List<UpgradeStep>>();
    /**
     * Caches the directory name that each dump was moved to, so a dump that is linked from several
     * rows is moved only once.
     */
    private HashMap<UpgradeDBMSDump, String> _dumpToFilename = new HashMap<UpgradeDBMSDump, String>();
    /**
     * Reverse of the trigger-to-statements map. Statement rows use it to find the dump of their
     * parent trigger for the duration link.
     */
    private Map<UpgradeVTStatement, UpgradeVersionTrigger> _statementToVersionTrigger = new HashMap<UpgradeVTStatement, UpgradeVersionTrigger>();
    /**
     * Stays null unless the instance asks for AWR downloads; every use below sits behind the same
     * isDownloadAWR() check.
     */
    private AWRSnapshotHelper _awrHelper;
    /**
     * Fetched once in the constructor, so buildUpgradeSteps, the steps page and the steps CSV all
     * walk the same result.
     */
    private IQueryBeanResult _upgradeSteps;

    /**
     * Pattern used for every start and end time cell: two-digit year and 24-hour clock, down to
     * the second.
     */
    private static final String UPGRADEINFODATEFORMAT = "MM/dd/yy HH:mm:ss";
    private static final String UPGRADEPHASESFILENAME = "phases.html";
    private static final String UPGRADEROWCOUNTSFILENAME = "rowcounts.html";
    private static final String UPGRADETABLEREGISTRYFILENAME = "tableregistry.html";
    private static final String UPGRADEDBPARAMETERSETSFILENAME = "dbparametersets.html";
    private static final String UPGRADESTEPSFILENAME = "steps.html";
    private static final String UPGRADE_VERSION_TRIGGERS_AND_STATEMENTS_FILE_NAME = "versiontriggersandstatements.html";
    private static final String UPGRADE_INFO_AWR_SNAPSHOTS_FILE_NAME = "awrsnapshots.html";
    
    /**
     * Base name only; the index link appends ".csv" to it, unlike the steps name below, which
     * already ends in .csv.
     */
    private static final String PHASES_CSV_FILENAME = "phases";
    private static final String STEPS_CSV_FILENAME = "steps.csv";

    /**
     * The prefixes below are joined with an entity ID and ".html" to give one page per encrypt
     * step or per trigger.
     */
    private static final String UPGRADE_ENCRYPT_CHUNKS_FOR_ENCRYPT_STEP_FILENAME_PREFIX = "upgradeEncryptChunksForEncryptStep-";
    private static final String UPGRADE_VTSTATEMENTS_FOR_TRIGGER_FILENAME_PREFIX = "upgradeVTStatementsForTrigger-";
    /**
     * This prefix is combined with a statement type and not with a table name; see
     * fileNameForVersionTriggerStatementsForStatementType.
     */
    private static final String VERSION_TRIGGER_STATEMENTS_FOR_TABLE_FILENAME_PREFIX = "VersionTriggerStatementsForTable";
    
    /**
     * Short child keys. They name the nested CSV writers and are also spliced into the csv link
     * names, for example "phase-3_vts.csv" for a phase whose priority is 3.
     */
    private static final String ENCYRPT_CHUNK_CHILD_KEY = "ec";
    private static final String VERSION_TRIGGER_STATEMENTS_CHILD_KEY = "vts";
    private static final String VERSION_TRIGGER_CHILD_KEY = "vt";
    private static final String CUSTOM_STATEMENT_CHILD_KEY = "cs";
    private static final String ENCRYPT_STEP_CHILD_KEY = "es";

    // Upgrade Instances Table Headers
    private static final String UPGRADE_PHASES = "Upgrade Phases";
    private static final String SOURCE_MAJOR_VER = "Source Major Ver.";
    private static final String SOURCE_MINOR_VER = "Source Minor Ver.";
    private static final String SOURCE_PLATFORM_VER = "Source Platform Ver.";
    private static final String TARGET_MAJOR_VER = "Target Major Ver.";
    private static final String TARGET_MINOR_VER = "Target Minor Ver.";
    private static final String TARGET_PLATFORM_VER = "Target Platform Ver.";
    private static final String AWR_SNAPSHOTS = "AWR Snapshots";

    // AWR Snapshots Table Headers
    private static final String SNAPSHOT_ID = "Snapshot ID";
    private static final String BEGIN_INTERVAL_TIME = "Begin Interval Time";
    private static final String END_INTERVAL_TIME = "End Interval Time";
    private static final String STARTUP_TIME = "Startup Time";
    private static final String SNAPSHOT_LEVEL = "Snapshot Level";
    private static final String DBID = "DBID";
    private static final String INSTANCE_NUMBER = "Instance Number";

    // Uprade Instance Index Table Headers
    private static final String VERSION_TRIGGERS_AND_STATEMENTS = "Version Triggers and Statements";
    private static final String UPGRADE_ROW_COUNTS = "Upgrade Row Counts";
    private static final String TABLE_REGISTRY = "Table Registry";
    private static final String DATABASE_PARAMETERS = "Database Parameters";
    private static final String UPGRADE_DATABASE_STORAGE_INFO = "Upgrade Database Storage Info";
    private static final String STEPS = "Steps";

    // Upgrade Instances Table Headers
    private static final String START_TIME = "Start Time";
    private static final String END_TIME = "End Time";
    private static final String DURATION_SEC = "Duration (sec.)";

    // Upgrade Phases Table Headers
    private static final String VERSION_TRIGGERS = "Version Triggers";
    private static final String CUSTOM_STATEMENTS = "Custom Statements";

    // Version Triggers Table Headers
    private static final String STEP_NAME = "Name";
    private static final String NAME = "Name";
    private static final String APPLICABLE = "Applicable";
    private static final String VERSION_TRIGGER_STATEMENTS = "Version Trigger Statements";
    private static final String POST_UPGRADE = "Post Upgrade";
    private static final String DURATION_DELTA_SEC = "Duration Delta (sec.)";

    // Common Headers (Version Triggers, Custom Statements,
    // Version Triggers and Statements)
    private static final String DESCRIPTION = "Description";

    // Version Triggers and Statements Table Headers
    private static final String STATEMENT_TYPE = "Statement Type";
    private static final String TABLE_NAME = "Table Name";
    private static final String COLUMNS_TO_ENCRYPT = "Columns To Encrypt";
    private static final String COLUMNS_TO_DECRYPT = "Columns To Decrypt";
    private static final String ROWS_UPDATED = "Rows Updated";
    private static final String SELECT_STMT = "Select Stmt";
    private static final String UPDATE_STMT = "Update Stmt";
    private static final String TARGET_CHUNK_SIZE = "Target Chunk Size";
    private static final String ENCRYPTION_UPDATE_CHUNKS = "Encryption Update Chunks";

    // Encrypt Step Headers
    private static final String ENCRYPT_STEPS = "Encrypt Steps";
    private static final String CHUNK_SIZE = "Chunk Size";
    private static final String PRIORITY = "Priority";
    private static final String PHASE_TYPE = "Phase Type";
    private static final String QUERY = "Query";
    private static final String STATEMENTS = "Statements";
    private static final String VERSION_TRIGGER = "Version Trigger";

    // Upgrade Row Counts Headers
    private static final String AFFECTED_ROW_COUNT = "Affected Row Count";
    private static final String ROW_COUNT_BEFORE_UPGRADE = "Row Count Before Upgrade";
    private static final String ROW_COUNT_AFTER_UPGRADE = "Row Count After Upgrade";
    private static final String ROW_COUNT_CHANGE = "Row Count Change";

    // Table Registry Headers
    private static final String ID_NAME_BEFORE_UPGRADE = "ID Name Before Upgrade";
    private static final String ID_NAME_AFTER_UPGRADE = "ID Name After Upgrade";

    // Upgrade Steps Headers
    private static final String STEP_NUMBER = "Number";
    private static final String COLUMN_NAME = "Column";
    private static final String FINAL_STEP = "Final Step?";

    // Common Headers (Upgrade Phases, Upgrade Steps)
    private static final String DETAILED_INFO = "Detailed Info";


    /**
     * Needs a directory to write into and the upgrade instance to report on. Nothing is written
     * until print() is called.
     */
    public UpgradeInfoPagePrinter(TDirectory directory, UpgradeInstance upgradeInstance) {
        _directory = directory;
        _upgradeInstance = upgradeInstance;
       // The steps are fetched here, not in print(), so the later walks over them all share a
       // single query result.
       _upgradeSteps = _upgradeInstance.findUpgradeSteps();
    }

    /**
     * Entry point: builds the lookup maps, then writes index.html and every nested page the index
     * links to.
     */
    @Override
    public void print() throws IOException {
        // The helper has to exist before any page asks it for a snapshot range, and the first such
        // request comes from the upgrade instance table at the top of the index.
        if (_upgradeInstance.isDownloadAWR())
            _awrHelper = new AWRSnapshotHelper(); //need this first
        // Must run before the index is written, because the maps it fills decide which sections
        // and nested pages exist.
        buildObjects();

        // The nested pages below are written to their own files from inside this callback, while
        // index.html is still open.
        TFile upgradeInstanceIndexFile = _directory.file("index.html");
        upgradeInstanceIndexFile.write(new GwOutputProcessor() {
            public void write(Writer writer) throws IOException {
                printHtmlOpening(writer, "Upgrade Instance");
                printUpgradeInstancesTable(writer);

                // render the database config upgrade settings table
                DatabaseParametersSupport parametersSupport = DatabaseDependencies.getDatabase().getDBSupport().getDatabaseParametersSupport();
                DatabaseParameterSet databaseConfigUpgradeSettings = parametersSupport.getDatabaseConfigUpgradeSettings();
                DatabaseHTMLSupport.renderOneTable(databaseConfigUpgradeSettings, writer);

                // Each section that has data adds one list item; sections with no rows add no
                // link, and their pages are not written.
                writer.write("<ul>\n");

                // Print nested Upgrade Phases Info page if Upgrade Phases
                // present
                IQueryBeanResult upgradePhases = _upgradeInstance.findUpgradePhases();
                // The phases page and its CSV set are written before the link that points to them
                // is added.
                if (!upgradePhases.isEmpty()) {
                    printUpgradePhasesInfo(upgradePhases);
                    printUpgradePhasesCSVSet(upgradePhases);
                    writer.write("<li><a href=\"" + UPGRADEPHASESFILENAME + "\">" + UPGRADE_PHASES + "</a> " + " <a href=\"" + PHASES_CSV_FILENAME + ".csv\">csv</a> " + "</li>\n");
                }

                // Print nested Version Triggers and Statements Info page if
                // Version Triggers present
                if (_startTimeToVTStatements.size() > 0) {
                    printVersionTriggersAndStatementsInfo();
                    writer.write("<li><a href=\"" + UPGRADE_VERSION_TRIGGERS_AND_STATEMENTS_FILE_NAME + "\">" + VERSION_TRIGGERS_AND_STATEMENTS + "</a></li>\n");
                    // Writes one page per statement type. The statement tables link to these
                    // pages, so they are produced in the same branch as the combined page.
                    printStatementTypeToVersionTriggerStatements();
                }

                // Print nested Upgrade Row Counts Info page if Upgrade Row
                // Counts present
                IQueryBeanResult upgradeRowCounts = _upgradeInstance.findUpgradeRowCounts();
                // Row counts are looked up fresh here; buildObjects did not index them.
                if (!upgradeRowCounts.isEmpty()) {
                    printUpgradeRowCounts(upgradeRowCounts);
                    writer.write("<li><a href=\"" + UPGRADEROWCOUNTSFILENAME + "\">" + UPGRADE_ROW_COUNTS + "</a></li>\n");
                }

                // Print nested Upgrade Table Registry Info page if Upgrade
                // Table Registries present
                IQueryBeanResult upgradeTableRegistries = _upgradeInstance.findUpgradeTableRegistries();
                if (!upgradeTableRegistries.isEmpty()) {
                    printUpgradeTableRegistries(upgradeTableRegistries);
                    writer.write("<li><a href=\"" + UPGRADETABLEREGISTRYFILENAME + "\">" + TABLE_REGISTRY + "</a></li>\n");
                }

                // Print nested Upgrade Database Parameter Sets Info page if
                // Upgrade Database Parameter Sets present
                UpgradeDBParameterSet[] upgradeDBParameterSets = _upgradeInstance.getUpgradeDBParameterSets();
                // Parameter sets come back as an array, so emptiness is checked by length rather
                // than with isEmpty().
                if (upgradeDBParameterSets.length > 0) {
                    printUpgradeDBParameterSets(upgradeDBParameterSets);
                    writer.write("<li><a href=\"" + UPGRADEDBPARAMETERSETSFILENAME + "\">" + DATABASE_PARAMETERS + "</a></li>\n");
                }

                // create the database storage tables and link to them
                DatabaseParameterSet[] storageSets = _upgradeInstance.getUpgradeStorageComparisons();
                // Storage comparisons get a plain list item with a nested list. The render helper
                // writes each set to its own page and returns the base name, to which ".html" is
                // added for the link.
                if (storageSets.length > 0) {
                    writer.write("<li>"+UPGRADE_DATABASE_STORAGE_INFO+"</li>\n");
                    writer.write("<ul>\n");
                    for (DatabaseParameterSet storageSet : storageSets) {
                        String filename = DatabaseHTMLSupport.renderOneTableOnOnePage(storageSet, _directory.path(), "index.html", storageSet.getName());
                        writer.write("<li><a href=\"" + filename+".html\">" + storageSet.getName() + "</a></li>\n");
                    }
                    writer.write("</ul>\n");
                }

                // Print nested Upgrade Steps Info page if Upgrade Steps present
                if (!_upgradeSteps.isEmpty()) {
                    printUpgradeSteps(_upgradeSteps);
                    printUpgradeStepsCSV(_upgradeSteps);
                    writer.write("<li><a href=\"" + UPGRADESTEPSFILENAME + "\">" + STEPS + "</a>  " +
                    		"<a href=\""+STEPS_CSV_FILENAME+"\">csv</a></li>\n");
                }

                // Print nested Version Trigger Statements and Upgrade Steps for
                // Table Name page if Version Trigger Statements or Upgrade
                // Steps have table names
                if (_tableNameToUpgradeSteps.size() > 0 || _tableNameToVersionTriggerStatements.size() > 0) {
                    printVersionTriggerStatementsAndUpgradeStepsForTableName();
                }
                
                // Print AWR Snapshots table if needed
                if (_upgradeInstance.isDownloadAWR())
                {
                    printAWRSnapshots();
                    writer.write("<li><a href=\"" + UPGRADE_INFO_AWR_SNAPSHOTS_FILE_NAME + "\">" + AWR_SNAPSHOTS + "</a></li>\n");

                }

                // Closes the section list opened before the first section, then ends the document.
                writer.write("</ul>\n");
                printHtmlClosing(writer);
            }
        });
    }

    /**
     * Walks every version trigger and each of its statements, adding every statement to the
     * per-trigger, start-time, table-name and statement-type maps and to the reverse map. It then
     * indexes the trigger dumps and phase dumps, and groups the steps by table last.
     */
    private void buildObjects() {
        // add _versionTriggers to map with version triggers as key
        IQueryBeanResult versionTriggers = _upgradeInstance.findUpgradeVersionTriggers();
        Iterator vtIter = versionTriggers.iterator();
        while (vtIter.hasNext()) {
            UpgradeVersionTrigger versionTrigger = (UpgradeVersionTrigger) vtIter.next();
            IQueryBeanResult vtStatementsQP = versionTrigger.findUpgradeVTStatements();
            List<UpgradeVTStatement> vtStatements = new ArrayList<UpgradeVTStatement>();
            // The list is stored before it is filled, so the map sees every statement added below
            // through the same reference.
            _versionTriggerToStatements.put(versionTrigger, vtStatements);
            Iterator vtStatementsIter = vtStatementsQP.iterator();
            while (vtStatementsIter.hasNext()) {
                UpgradeVTStatement vtStatement = (UpgradeVTStatement) vtStatementsIter.next();
                _statementToVersionTrigger.put(vtStatement, versionTrigger);
                vtStatements.add(vtStatement);
                // add _startTimeToVTStatements to map with start time as key
                Date startTime = vtStatement.getStartTime();
                // The start-time map is a TreeMap, so the combined page later lists statements by
                // ascending start time; statements that share a start time keep the order they
                // were added in.
                List list = _startTimeToVTStatements.get(startTime);
                if (list == null) {
                    list = new ArrayList<UpgradeVTStatement>();
                    _startTimeToVTStatements.put(startTime, list);
                }
                list.add(vtStatement);
                // add UpgradeVTStatement to
                // _tableNameToVersionTriggerStatements with table name as key
                String tableName = vtStatement.getTableName();
                // A statement without a table name gets no entry and so adds nothing to any
                // per-table page.
                if (tableName != null) {
                    List tableStatements = _tableNameToVersionTriggerStatements.get(tableName);
                    if (tableStatements == null) {
                        tableStatements = new ArrayList<UpgradeVTStatement>();
                        _tableNameToVersionTriggerStatements.put(tableName, tableStatements);
                    }
                    tableStatements.add(vtStatement);
                }

                // add UpgradeVTStatement to
                // _statementTypeToVersionTriggerStatements with
                // SQLStatementType as key
                SQLStatementType sqlStatementType = vtStatement.getStatementType();
                // Same rule for statement types: a null type gets no grouping and no page.
                if (sqlStatementType != null) {
                    List typeStatements = _statementTypeToVersionTriggerStatements.get(sqlStatementType);
                    if (typeStatements == null) {
                        typeStatements = new ArrayList<UpgradeVTStatement>();
                        _statementTypeToVersionTriggerStatements.put(sqlStatementType, typeStatements);
                    }
                    typeStatements.add(vtStatement);
                }
            }
        }

        // add _versionTriggerToDBMSDumps to map with version trigger as key
        IQueryBeanResult vtdbmsDumps = _upgradeInstance.findVTDBMSDumps();
        Iterator vtDumpIter = vtdbmsDumps.iterator();
        while (vtDumpIter.hasNext()) {
            UpgradeVTDBMSDump dump = (UpgradeVTDBMSDump) vtDumpIter.next();
            // Keyed by the dump's own trigger reference. The lookups later use the trigger objects
            // from other queries, so they find a dump only when those objects are equal as map
            // keys.
            _versionTriggerToDBMSDumps.put(dump.getUpgradeVersionTrigger(), dump);
        }

        // add _phaseToDBMSDumps to map with phase as key
        IQueryBeanResult phasedbmsDumps = _upgradeInstance.findPhaseDBMSDumps();
        Iterator phaseDumpIter = phasedbmsDumps.iterator();
        while (phaseDumpIter.hasNext()) {
            UpgradePhaseDBMSDump dump = (UpgradePhaseDBMSDump) phaseDumpIter.next();
            // Phase dumps follow the same rule, keyed by the dump's phase.
            _phaseToDBMSDumps.put(dump.getUpgradePhase(), dump);
        }

        buildUpgradeSteps();
    }

    /**
     * Groups the constructor-fetched steps by table name, creating each list when a name is first
     * seen; steps with no table name are skipped.
     */
    private void buildUpgradeSteps() {
        Iterator stepIter = _upgradeSteps.iterator();
        while (stepIter.hasNext()) {
            UpgradeStep upgradeStep = (UpgradeStep) stepIter.next();
            String tableName = upgradeStep.getTableName();
            if (tableName != null) {
                List<UpgradeStep> upgradeStepsForTableName = _tableNameToUpgradeSteps.get(tableName);
                if (upgradeStepsForTableName == null) {
                    upgradeStepsForTableName = new ArrayList<UpgradeStep>();
                    _tableNameToUpgradeSteps.put(tableName, upgradeStepsForTableName);
                }
                upgradeStepsForTableName.add(upgradeStep);
            }
        }
    }

    /**
     * Writes the single-row summary table for the instance. Its cells must follow the order of
     * getUpgradeInstancesTableHeaders, including the optional AWR column in the same position.
     */
    private void printUpgradeInstancesTable(Writer writer) throws IOException {
        // Print UpgradeInstance table
        writer.write("<h2>UpgradeInstance</h2>\n");
        writer.write("<p>Size values will be displayed as three columns:  before, after and difference.  If differences are detected in other, definitional, values, the before value will be shown in parentheses.");
        // The table id is fixed, as only one instance table appears on the index page.
        DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "upgradeInstance");
        DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, getUpgradeInstancesTableHeaders());

        TableRenderUtil.printTableRowStart(writer);
        DatabaseHTMLSupport.writeDatabaseCell(writer, _upgradeInstance.getSourceMajorVersion());
        DatabaseHTMLSupport.writeDatabaseCell(writer, _upgradeInstance.getSourceMinorVersion());
        DatabaseHTMLSupport.writeDatabaseCell(writer, _upgradeInstance.getSourcePlatformVersion());
        DatabaseHTMLSupport.writeDatabaseCell(writer, _upgradeInstance.getTargetMajorVersion());
        DatabaseHTMLSupport.writeDatabaseCell(writer, _upgradeInstance.getTargetMinorVersion());
        DatabaseHTMLSupport.writeDatabaseCell(writer, _upgradeInstance.getTargetPlatformVersion());
        
        // The AWR cell comes after the six version cells and before the times, in the same slot
        // its header takes.
        if (_upgradeInstance.isDownloadAWR())
        {
            // The range covers the whole instance, from its start time to its end time.
            String range = _awrHelper.getAWRSnapshotRange(_upgradeInstance.getStartTime(), _upgradeInstance.getEndTime());
            DatabaseHTMLSupport.writeDatabaseCell(writer, range);
        }
        
        DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(_upgradeInstance.getStartTime(), UPGRADEINFODATEFORMAT));
        DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(_upgradeInstance.getEndTime(), UPGRADEINFODATEFORMAT));
        // The duration is written as returned, with no default for null, unlike the table cells
        // that link to dumps.
        Integer vtDuration = _upgradeInstance.getExecDuration();
        DatabaseHTMLSupport.writeDatabaseCell(writer, vtDuration);
        TableRenderUtil.printTableRowEnd(writer);

        TableRenderUtil.printTableEnd(writer);
    }

    /**
     * Builds the header row for the instance table. With AWR on there are ten headers; without it
     * there are nine.
     */
    private String[] getUpgradeInstancesTableHeaders() {
        ArrayList<String> headersList = new ArrayList<String>();
        headersList.add(SOURCE_MAJOR_VER);
        headersList.add(SOURCE_MINOR_VER);
        headersList.add(SOURCE_PLATFORM_VER);
        headersList.add(TARGET_MAJOR_VER);
        headersList.add(TARGET_MINOR_VER);
        headersList.add(TARGET_PLATFORM_VER);
        if (_upgradeInstance.isDownloadAWR())
            headersList.add(AWR_SNAPSHOTS);
        headersList.add(START_TIME);
        headersList.add(END_TIME);
        headersList.add(DURATION_SEC);
        return headersList.toArray(new String[headersList.size()]);
    }

    /**
     * Builds the phases page row by row and writes every page that a row links to along the way:
     * trigger, custom statement and encrypt step pages. The phases page itself is printed last.
     */
    private void printUpgradePhasesInfo(IQueryBeanResult upgradePhases) throws IOException {
        HTMLPagePrinter upgradePhasesPage = new HTMLPagePrinter(UPGRADE_PHASES, UPGRADEPHASESFILENAME, _directory);

        // Every addCells call below passes the phase ID as its row key, so the cells of one phase
        // are added under one key across several calls in header order.
        TablePrinter phasesTable = new TablePrinter("Phases");
        phasesTable.addColumn(getUpgradePhasesTableHeaders());

        // Add phase information to table
        Iterator iter = upgradePhases.iterator();
        while (iter.hasNext()) {
            UpgradePhase phase = (UpgradePhase) iter.next();
            phasesTable.addCells(phase.getID().toString(), phase.getPhaseType().getPriority(), phase.getPhaseType().getUnlocalizedName());
            // The AWR cell sits between the phase type and the times, in the same slot its header
            // takes.
            if (_upgradeInstance.isDownloadAWR())
            {
                String range = _awrHelper.getAWRSnapshotRange(phase.getStartTime(), phase.getEndTime());
                phasesTable.addCells(phase.getID().toString(), range);
            }
            phasesTable.addCells(phase.getID().toString(), StringUtil.formatDate(phase.getStartTime(), UPGRADEINFODATEFORMAT), StringUtil.formatDate(phase.getEndTime(), UPGRADEINFODATEFORMAT));

            // Adds the duration cell, which becomes a link when the phase has a dump; a null
            // duration is shown as 0.
            writeLinkAndMaybeDumpFile(phase, phasesTable, phase.getExecDuration());

            IQueryBeanResult versionTriggers = phase.findUpgradeVersionTriggers();
            UpgradeCustomStatement[] ucs = phase.getUpgradeCustomStatements();
            // A phase with triggers shows only the triggers link, even if it also has custom
            // statements. The custom statements link is used only when there are no triggers.
            if (!versionTriggers.isEmpty()) {
                // Two cells, the page link and a csv link. The csv name is built from the phase
                // priority and the "vt" key, for example "phase-3_vts.csv" for priority 3.
                phasesTable.addCells(phase.getID().toString(), new LinkPrinter(fileNameForVersionTriggers(phase), VERSION_TRIGGERS),
                        new LinkPrinter("phase-"+phase.getPhaseType().getPriority()+"_"+VERSION_TRIGGER_CHILD_KEY+"s.csv", "csv")
                );
                printVersionTriggersInfo(phase, versionTriggers);
            } else if (ucs != null && ucs.length > 0) {
                // Custom statements have no csv, so the second cell is left empty to keep the row
                // aligned with the two trigger headers.
                phasesTable.addCells(phase.getID().toString(), new LinkPrinter(fileNameForCustomStatements(phase), CUSTOM_STATEMENTS), CellPrinter.EMPTY);
                printCustomStatementsInfo(phase, ucs);
            } else {
                // A phase with neither triggers nor custom statements still fills both trigger
                // columns with empty cells.
                phasesTable.addCells(phase.getID().toString(), CellPrinter.EMPTY, CellPrinter.EMPTY);
            }
            IQueryBeanResult encryptSteps = phase.findUpgradeEncryptSteps();
            if (!encryptSteps.isEmpty()) {
                // The encrypt steps link and its csv link fill the two ENCRYPT_STEPS headers; the
                // csv name uses the "es" key, for example "phase-3_ess.csv".
                phasesTable.addCells(phase.getID().toString(), new LinkPrinter(fileNameForEncryptSteps(phase), ENCRYPT_STEPS), new LinkPrinter("phase-"+phase.getPhaseType().getPriority()+"_"+ENCRYPT_STEP_CHILD_KEY+"s.csv", "csv"));
                printEncryptStepsInfo(phase, encryptSteps);
            } else {
                // Empty cells keep the two encrypt-step columns filled when the phase has no
                // encrypt steps.
                phasesTable.addCells(phase.getID().toString(), CellPrinter.EMPTY, CellPrinter.EMPTY);
            }
        }

        upgradePhasesPage.addChild(phasesTable);
        upgradePhasesPage.print();
    }

    /** Writes footer for html doc, must be called after the content has been written to the writer. */
    private void printHtmlClosing(Writer writer) throws IOException {
        writer.write("</body></html>");
    }

    /**
     * Writes header for html doc, must be written to the writer before any other content is written. Called by private methods to write out their table. 
     * 
     * @param writer
     * @param title
     * @throws IOException
     */
    private void printHtmlOpening(Writer writer, String title) throws IOException {
        DatabaseHTMLSupport.writeHTMLHeader(writer, null, title, true, null);
    }

    /**
     * Headers come in pairs: the repeated VERSION_TRIGGERS and ENCRYPT_STEPS entries head the page
     * link column and the csv column of each group.
     */
    private String[] getUpgradePhasesTableHeaders() {
        ArrayList<String> headersList = new ArrayList<String>();
        headersList.add(PRIORITY);
        headersList.add(PHASE_TYPE);
        if (_upgradeInstance.isDownloadAWR())
        headersList.add(AWR_SNAPSHOTS);
        headersList.add(START_TIME);
        headersList.add(END_TIME);
        headersList.add(DURATION_SEC);
        headersList.add(VERSION_TRIGGERS);
        headersList.add(VERSION_TRIGGERS);
        headersList.add(ENCRYPT_STEPS);
        headersList.add(ENCRYPT_STEPS);
        return headersList.toArray(new String[headersList.size()]);
    }

    /**
     * Page names are keyed by phase ID, so each phase gets its own trigger page.
     */
    private String fileNameForVersionTriggers(UpgradePhase phase) {
        return "upgradeVersionTriggersForPhase-" + phase.getID().toString() + ".html";
    }

    /**
     * Same scheme as the trigger pages, with a different prefix.
     */
    private String fileNameForCustomStatements(UpgradePhase phase) {
        return "upgradeCustomStatementsForPhase-" + phase.getID().toString() + ".html";
    }

    /**
     * Writes the custom statements of one phase to a standalone page whose name comes from
     * fileNameForCustomStatements, the same name the phases table links to.
     */
    final private void printCustomStatementsInfo(final UpgradePhase upgradePhase, final UpgradeCustomStatement[] ucs) throws IOException {
        TFile file = _directory.file(fileNameForCustomStatements(upgradePhase));
        file.write(new GwOutputProcessor() {
            public void write(Writer writer) throws IOException {
                printHtmlOpening(writer, CUSTOM_STATEMENTS);
                printCustomStatementsTable(writer, upgradePhase, ucs);
                printHtmlClosing(writer);
            }
        });
    }

    /**
     * Renders one row per custom statement. headersAndWidths[0] holds the header labels and [1]
     * the matching widths, where null means no width is set.
     */
    private void printCustomStatementsTable(Writer writer, UpgradePhase phase, UpgradeCustomStatement[] ucs) throws IOException {
        String[][] headersAndWidths = getCustomStatementTableHeadersAndWidths();
        String internationalizedID = "Custom Statements: " + phase.getDisplayName();

        writer.write("<h2>" + internationalizedID + "</h2>\n");
        DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "CustomStatements");
        DatabaseHTMLSupport.writeDatabaseHeaderRowWithWidths(writer, headersAndWidths[0], headersAndWidths[1]);

        for (UpgradeCustomStatement uc : ucs) {
            TableRenderUtil.printTableRowStart(writer);
            // The widths 50, 200 and 725 repeat the widths of the header columns, so cell and
            // header sizes agree.
            DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, uc.getAffectedRowCount(), "50", false);
            if (_upgradeInstance.isDownloadAWR())
            {
                // The range is taken over the phase's start and end times, not the statement's, so
                // every row of one phase shows the same range.
                String range = _awrHelper.getAWRSnapshotRange(phase.getStartTime(), phase.getEndTime());
                DatabaseHTMLSupport.writeDatabaseCell(writer, range);
            }
            DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(uc.getStartTime(), UPGRADEINFODATEFORMAT));
            DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(uc.getEndTime(), UPGRADEINFODATEFORMAT));
            DatabaseHTMLSupport.writeDatabaseCell(writer, uc.getExecDuration());
            DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, uc.getDescription(), "200", false);
            DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, uc.getQuery(), "725", false);
            TableRenderUtil.printTableRowEnd(writer);
        }
        TableRenderUtil.printTableEnd(writer);
    }

    /**
     * One triggers page per phase. Building the table also writes each trigger's statements page.
     */
    private void printVersionTriggersInfo(UpgradePhase upgradePhase, IQueryBeanResult versionTriggers) throws IOException {
        HTMLPagePrinter page = new HTMLPagePrinter(VERSION_TRIGGERS, fileNameForVersionTriggers(upgradePhase), _directory);
        printVersionTriggerTable(page, versionTriggers);
        page.print();
    }

    /**
     * Eleven headers with AWR, ten without. VERSION_TRIGGER_STATEMENTS appears twice to head the
     * statements link column and its csv column.
     */
    private CellPrinter[] getVersionTriggerTableHeaders() {
        List<CellPrinter> printers = new ArrayList<CellPrinter>();
        printers.add(new CellPrinter(STEP_NAME).withWidth(200));
        printers.add(new CellPrinter("Applicable"));
        printers.add(new CellPrinter(VERSION_TRIGGER_STATEMENTS));
        printers.add(new CellPrinter(VERSION_TRIGGER_STATEMENTS));
        printers.add(new CellPrinter("Post Upgrade"));
        if (_upgradeInstance.isDownloadAWR())
            printers.add(new CellPrinter(AWR_SNAPSHOTS));
        printers.add(new CellPrinter(START_TIME));
        printers.add(new CellPrinter(END_TIME));
        printers.add(new CellPrinter(DURATION_SEC));
        printers.add(new CellPrinter("Duration Delta (sec.)"));
        printers.add(new CellPrinter(DESCRIPTION).withWidth(400));
        return printers.toArray(new CellPrinter[printers.size()]);
    }

    /**
     * Fills one row per trigger, keyed by trigger ID. The duration delta column is the trigger's
     * duration minus the sum of its statements' durations.
     */
    private void printVersionTriggerTable(HTMLPagePrinter page, IQueryBeanResult versionTriggers) throws IOException {
        TablePrinter table = new TablePrinter("VersionTriggers");
        table.addColumn(getVersionTriggerTableHeaders());

        // add version trigger information to table
        Iterator iter = versionTriggers.iterator();
        while (iter.hasNext()) {
            UpgradeVersionTrigger versionTrigger = (UpgradeVersionTrigger) iter.next();
            String vtName = versionTrigger.getName();
            String key = versionTrigger.getId().toString();
            table.addCells(key, new CellPrinter(vtName).smallifyingContents(50).withWidth(200));
            table.addCells(key, versionTrigger.isApplicable());
            IQueryBeanResult vtStatements = versionTrigger.findUpgradeVTStatements();

            // Stays 0 when the trigger has no statements, so the delta then equals the whole
            // trigger duration.
            int vtStatementDuration = 0;
            if (!vtStatements.isEmpty()) {
                CellPrinter vtStatementsCell = new CellPrinter(fileNameForVTStatements(versionTrigger), STATEMENTS);
                // The csv name adds the trigger ID under the phase, for example
                // "phase-3_vt-17_vtss.csv" for priority 3 and trigger 17.
                CellPrinter vtStatementCSVCell = new CellPrinter("phase-"+versionTrigger.getUpgradePhase().getPhaseType().getPriority()+"_"+VERSION_TRIGGER_CHILD_KEY+"-"+versionTrigger.getId()+"_"+VERSION_TRIGGER_STATEMENTS_CHILD_KEY+"s.csv", "csv");
                // The statements page is written here, while the row that links to it is being
                // built.
                printVTStatementsInfo(versionTrigger, vtStatements);
                vtStatementDuration = sumStatementsDurations(vtStatements);
                table.addCells(key, vtStatementsCell, vtStatementCSVCell);
            } else {
                // Two empty cells keep the row aligned with the two statements headers.
                table.addCells(key, CellPrinter.EMPTY, CellPrinter.EMPTY);
            }
            table.addCells(key, versionTrigger.isPostUpgrade());
            if (_upgradeInstance.isDownloadAWR())
            {
                String range = _awrHelper.getAWRSnapshotRange(versionTrigger.getStartTime(), versionTrigger.getEndTime());
                table.addCells(key, range);
            }
            table.addCells(key, StringUtil.formatDate(versionTrigger.getStartTime(), UPGRADEINFODATEFORMAT), StringUtil.formatDate(versionTrigger.getEndTime(), UPGRADEINFODATEFORMAT));
            Integer versionTriggerDuration = versionTrigger.getExecDuration();

            // Defaulted here as well, because the local value is reused for the delta below.
            if (versionTriggerDuration == null)
                versionTriggerDuration = StaticInt.get(0);
            // Adds the duration cell, which links to the trigger's dump when one exists.
            writeLinkAndMaybeDumpFile(versionTrigger, table, versionTriggerDuration);

            // Example: a trigger that ran 120 s with statements of 30 s, null and 50 s sums to 80,
            // so the delta is 40 s. A negative delta is written as is.
            table.addCells(key, versionTriggerDuration.intValue() - vtStatementDuration);
            table.addCells(key, new CellPrinter(versionTrigger.getDescription()).withWidth(400));
        }
        page.addChild(table);
    }

    private String fileNameForEncryptSteps(UpgradePhase phase) {
        return "upgradeEncryptStepsForPhase-" + phase.getID().toString() + ".html";
    }

    /**
     * One encrypt steps page per phase. Building the table also writes the chunks page of each
     * step.
     */
    private void printEncryptStepsInfo(UpgradePhase upgradePhase, IQueryBeanResult encryptSteps) throws IOException {
        HTMLPagePrinter page = new HTMLPagePrinter(ENCRYPT_STEPS, fileNameForEncryptSteps(upgradePhase), _directory);
        printEncryptStepsTable(page, encryptSteps);
        page.print();
    }

    /**
     * The trailing pair of ENCRYPTION_UPDATE_CHUNKS headers heads the chunks link column and its
     * csv column.
     */
    private CellPrinter[] getEncryptStepsTableHeaders() {
        List<CellPrinter> printers = new ArrayList<CellPrinter>();
        printers.add(new CellPrinter(TABLE_NAME));
        printers.add(new CellPrinter(COLUMNS_TO_ENCRYPT));
        printers.add(new CellPrinter(COLUMNS_TO_DECRYPT));
        printers.add(new CellPrinter(ROWS_UPDATED));
        printers.add(new CellPrinter(START_TIME));
        printers.add(new CellPrinter(END_TIME));
        printers.add(new CellPrinter(DURATION_SEC));
        printers.add(new CellPrinter(SELECT_STMT).withWidth(400));
        printers.add(new CellPrinter(UPDATE_STMT).withWidth(400));
        printers.add(new CellPrinter(TARGET_CHUNK_SIZE));
        printers.add(new CellPrinter(ENCRYPTION_UPDATE_CHUNKS));
        printers.add(new CellPrinter(ENCRYPTION_UPDATE_CHUNKS));
        return printers.toArray(new CellPrinter[printers.size()]);
    }

    /**
     * One row per encrypt step, keyed by step ID, with cells added in the header order from
     * getEncryptStepsTableHeaders.
     */
    private void printEncryptStepsTable(HTMLPagePrinter page, IQueryBeanResult encryptSteps) throws IOException {
        TablePrinter table = new TablePrinter("EncryptSteps");
        table.addColumn(getEncryptStepsTableHeaders());

        // add encrypt step information to table
        Iterator iter = encryptSteps.iterator();
        while (iter.hasNext()) {
            UpgradeEncryptStep encryptStep = (UpgradeEncryptStep) iter.next();
            String key = encryptStep.getId().toString();
            table.addCells(key, encryptStep.getTableName());
            table.addCells(key, encryptStep.getColumnsToEncrypt());
            table.addCells(key, encryptStep.getColumnsToDecrypt());
            table.addCells(key, encryptStep.getAffectedRowCount());
            table.addCells(key, StringUtil.formatDate(encryptStep.getStartTime(), UPGRADEINFODATEFORMAT), StringUtil.formatDate(encryptStep.getEndTime(), UPGRADEINFODATEFORMAT));
            table.addCells(key, encryptStep.getExecDuration());
            table.addCells(key, encryptStep.getSelectStmt());
            table.addCells(key, encryptStep.getUpdateStmt());
            // The timed chunk size fills the TARGET_CHUNK_SIZE column.
            table.addCells(key, encryptStep.getSizeOfTimedChuck());
            IQueryBeanResult encyrptChunks = encryptStep.findUpgradeEncryptChunks();
            if (!encyrptChunks.isEmpty()) {
                CellPrinter encryptChunksCell = new CellPrinter(fileNameForEncryptChunks(encryptStep), ENCRYPTION_UPDATE_CHUNKS);
                // The csv name nests the step under the phase, for example "phase-3_es-9_ecs.csv"
                // for priority 3 and step 9.
                CellPrinter encryptChunksCSVCell = new CellPrinter("phase-"+encryptStep.getUpgradePhase().getPhaseType().getPriority()+"_"+ENCRYPT_STEP_CHILD_KEY+"-"+encryptStep.getId()+"_"+ENCYRPT_CHUNK_CHILD_KEY+"s.csv", "csv");
                // The chunks page is written before its link cell is added.
                printEncryptChunksInfo(encryptStep, encyrptChunks);
                table.addCells(key, encryptChunksCell, encryptChunksCSVCell);
            } else {
                table.addCells(key, CellPrinter.EMPTY);
            }
        }
        page.addChild(table);
    }

    /**
     * Keyed by the step's ID, so each step gets its own chunks page.
     */
    private String fileNameForEncryptChunks(UpgradeEncryptStep encryptStep) {
        return UPGRADE_ENCRYPT_CHUNKS_FOR_ENCRYPT_STEP_FILENAME_PREFIX + encryptStep.getID().toString() + ".html";
    }

    /**
     * Writes the chunk table of one encrypt step to the page named by fileNameForEncryptChunks.
     */
    final private void printEncryptChunksInfo(final UpgradeEncryptStep encryptStep, final IQueryBeanResult encryptChunks) throws TIoException {
        TFile file = _directory.file(fileNameForEncryptChunks(encryptStep));
        file.write(new GwOutputProcessor() {
            public void write(Writer writer) throws IOException {
                printHtmlOpening(writer, ENCRYPTION_UPDATE_CHUNKS);
                printEncryptChunksTable(writer, encryptStep, encryptChunks);
                printHtmlClosing(writer);
            }
        });
    }

    /**
     * Plain headers with no widths. The heading names the step by its table name rather than by
     * its ID.
     */
    private void printEncryptChunksTable(Writer writer, UpgradeEncryptStep encryptStep, IQueryBeanResult encryptChunks) throws IOException {
        String[] headersAndWidths = getEncryptChunksTableHeadersAndWidths();
        String internationalizedID = "Encryption Update Chunks, Encrypt Steps: " + encryptStep.getTableName();

        writer.write("<h2>" + internationalizedID + "</h2>\n");
        DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "EncryptChunks");
        DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, headersAndWidths);

        Iterator iter = encryptChunks.iterator();
        while (iter.hasNext()) {
            UpgradeEncryptChunk encryptChunk = (UpgradeEncryptChunk) iter.next();
            TableRenderUtil.printTableRowStart(writer);

            // Cells follow the four headers from getEncryptChunksTableHeadersAndWidths: size,
            // start, end, duration.
            DatabaseHTMLSupport.writeDatabaseCell(writer, encryptChunk.getChunkSize());
            DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(encryptChunk.getStartTime(), UPGRADEINFODATEFORMAT));
            DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(encryptChunk.getEndTime(), UPGRADEINFODATEFORMAT));
            DatabaseHTMLSupport.writeDatabaseCell(writer, encryptChunk.getExecDuration());
            TableRenderUtil.printTableRowEnd(writer);
        }
        TableRenderUtil.printTableEnd(writer);
    }

    /**
     * Despite the name it returns only the header labels, with no widths.
     */
    private String[] getEncryptChunksTableHeadersAndWidths() {
        ArrayList<String> headersList = new ArrayList<String>();
        headersList.add(CHUNK_SIZE);
        headersList.add(START_TIME);
        headersList.add(END_TIME);
        headersList.add(DURATION_SEC);
        return headersList.toArray(new String[headersList.size()]);
    }

    /** Adds the phase duration cell, linking it to the phase's DBMS dump when there is one. */
    private void writeLinkAndMaybeDumpFile(UpgradePhase phase, TablePrinter table, Integer duration) throws IOException {
        // A missing duration is shown as 0, both as plain cell text and as link text.
        if (duration == null)
            duration = StaticInt.get(0);
        // Without a dump the cell is the plain duration and nothing is moved.
        UpgradePhaseDBMSDump dump = _phaseToDBMSDumps.get(phase);
        if (dump == null) {
            table.addCells(phase.getId().toString(), duration);
            return;
        }
        // Moves the dump's unzipped directory, or reuses the cached name, and links the
        // right-aligned duration text to that directory.
        String fileName = processAndWriteDump(dump);
        table.addCells(phase.getId().toString(), new CellPrinter(fileName, Integer.toString(duration)).withAlignment(Alignment.RIGHT));
    }
    

    /** Writes the phase duration cell, linking it to the phase's DBMS dump when there is one. */
    private void writeLinkAndMaybeDumpFile(UpgradePhase phase, Writer writer, Integer duration) throws IOException {
        // Writer variant of the phase duration cell, for pages written directly to a Writer
        // instead of through a TablePrinter.
        if (duration == null)
            duration = StaticInt.get(0);
        UpgradePhaseDBMSDump dump = _phaseToDBMSDumps.get(phase);
        if (dump == null) {
            DatabaseHTMLSupport.writeDatabaseCell(writer, duration);
            return;
        }
        String fileName = processAndWriteDump(dump);
        // The link text is the duration, the target is the moved directory name, and the alignment
        // matches the TablePrinter variant.
        DatabaseHTMLSupport.writeDatabaseCellWithLink(writer, Integer.toString(duration), fileName, "", Alignment.RIGHT);
    }



    /**
     * Adds the version trigger duration cell, linking it to the extracted DBMS dump of the trigger when there is one.
     * 
     * The unzipped contents of the dump are moved to the html directory. A dump that has already been moved is not moved again.
     * 
     * @param versionTrigger
     * @param table
     * @param versionTriggerDuration
     * @throws IOException
     */
    private void writeLinkAndMaybeDumpFile(UpgradeVersionTrigger versionTrigger, TablePrinter table, Integer versionTriggerDuration) throws IOException {
        // Defaulting to 0 keeps the link text a number when the trigger has no recorded duration.
        if (versionTriggerDuration == null)
            versionTriggerDuration = StaticInt.get(0);
        // A trigger with no dump gets a plain duration cell.
        UpgradeVTDBMSDump dump = _versionTriggerToDBMSDumps.get(versionTrigger);
        if (dump == null) {
            table.addCells(versionTrigger.getId().toString(), versionTriggerDuration);
            return;
        }
        String fileName = processAndWriteDump(dump);
        table.addCells(versionTrigger.getId().toString(), new CellPrinter(fileName, Integer.toString(versionTriggerDuration)).withAlignment(Alignment.RIGHT));
    }

    /** Writes the version trigger duration cell, linking it to the trigger's DBMS dump when there is one. */
    private void writeLinkAndMaybeDumpFile(UpgradeVersionTrigger versionTrigger, Writer writer, Integer versionTriggerDuration) throws IOException {
        // Used by the statement tables: the caller passes the statement's duration but its parent
        // trigger, so the cell links to the trigger's dump.
        if (versionTriggerDuration == null)
            versionTriggerDuration = StaticInt.get(0);
        // If the trigger is null, for example when the reverse map has no entry, the map lookup
        // yields no dump and the plain duration is written.
        UpgradeVTDBMSDump dump = _versionTriggerToDBMSDumps.get(versionTrigger);
        if (dump == null) {
            DatabaseHTMLSupport.writeDatabaseCell(writer, versionTriggerDuration);
            return;
        }
        String fileName = processAndWriteDump(dump);
        DatabaseHTMLSupport.writeDatabaseCellWithLink(writer, Integer.toString(versionTriggerDuration), fileName, "", Alignment.RIGHT);
    }

    /** Does the work of processing (unzipping) and moving the dump. */
    private synchronized String processAndWriteDump(UpgradeDBMSDump dump) {
        // synchronized so that checking whether the dump was already moved and moving it happen together
        String filename = _dumpToFilename.get(dump);
        // A cached name means the directory was already moved, so it is returned without touching
        // the file system.
        if (filename == null) {
            // The dump provides its contents already unzipped as a directory; only that directory
            // is moved here.
            File dirSrc = dump.getUnzippedContentsAsDirectoryFile();
            String src = dirSrc.getPath();
            String dstFileName = dirSrc.getName(); // name of the target directory inside the html directory
            try {
                TFileFactory factory = new TFileFactory();
                // Wraps the source directory in the file library's types so it can be moved into
                // the output directory.
                TDirectory tDirectory = factory.dir(dirSrc.getPath());
                // The destination is a subdirectory of the report directory, so the relative link
                // written by the callers resolves from any page in that directory.
                tDirectory.moveTo(_directory.dir(dstFileName));

                filename = dstFileName;
                _dumpToFilename.put(dump, filename); // avoid moving the same dump multiple times
            } catch (TIoException e) {
                // On failure the error is logged and nothing is cached, so the method returns null
                // and a later call for the same dump tries the move again.
                PLLoggerCategory.SERVER_DATABASE.error("Error moving zip contents to final directory destination: " + src + " " + e.getMessage());
                e.printStackTrace();
            }
        }
        // Returns the cached or newly moved directory name, or null after a failed move.
        return filename;
    }

    /**
     * Sums the statements' durations, counting null as 0. Example: 30, null and 50 give 80.
     */
    private int sumStatementsDurations(IQueryBeanResult vtStatements) {
        int totalDuration = 0;
        Iterator iter = vtStatements.iterator();
        while (iter.hasNext()) {
            Integer curDuration = ((UpgradeVTStatement) iter.next()).getExecDuration();
            if (curDuration == null)
                curDuration = 0;
            totalDuration += curDuration;
        }
        return totalDuration;
    }

    /**
     * Keyed by trigger ID. The triggers table and all three statement tables link to this name.
     */
    private String fileNameForVTStatements(UpgradeVersionTrigger vt) {
        return UPGRADE_VTSTATEMENTS_FOR_TRIGGER_FILENAME_PREFIX + vt.getID().toString() + ".html";
    }

    /**
     * Writes the statements page of one trigger, the page that the triggers table links to.
     */
    final private void printVTStatementsInfo(final UpgradeVersionTrigger versionTrigger, final IQueryBeanResult vtStatements) throws TIoException {
        TFile file = _directory.file(fileNameForVTStatements(versionTrigger));
        file.write(new GwOutputProcessor() {
            public void write(Writer writer) throws IOException {
                printHtmlOpening(writer, VERSION_TRIGGER_STATEMENTS);
                printVTStatementsTable(writer, versionTrigger, vtStatements);
                printHtmlClosing(writer);
            }
        });
    }

    /**
     * One row per statement of a single trigger. The type cell links to the statement-type page,
     * the table cell to the per-table page, and the duration cell to the parent trigger's dump.
     */
    private void printVTStatementsTable(Writer writer, UpgradeVersionTrigger versionTrigger, IQueryBeanResult vtStatements) throws IOException {
        String[][] headersAndWidths = getVTStatementTableHeadersAndWidths();
        String internationalizedID = VERSION_TRIGGER_STATEMENTS + ", " + VERSION_TRIGGER + ": " + versionTrigger.getName();

        writer.write("<h2>" + internationalizedID + "</h2>\n");
        DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "VTStatements");
        DatabaseHTMLSupport.writeDatabaseHeaderRowWithWidths(writer, headersAndWidths[0], headersAndWidths[1]);

        Iterator iter = vtStatements.iterator();
        while (iter.hasNext()) {
            UpgradeVTStatement vtStatement = (UpgradeVTStatement) iter.next();

            TableRenderUtil.printTableRowStart(writer);
            SQLStatementType sqlStatementType = vtStatement.getStatementType();
            // The false, false and later false, true flag arguments differ between the
            // trigger-name and type link cells; they are passed on to the HTML support as given.
            DatabaseHTMLSupport.writeDatabaseCellWithLinkAndWidth(writer, sqlStatementType.getUnlocalizedName(), fileNameForVersionTriggerStatementsForStatementType(sqlStatementType),
                    null, "100", false, false);
            String tableName = vtStatement.getTableName();
            // The link target comes from fileNameFromTableName, the same name the per-table pages
            // are written under.
            DatabaseHTMLSupport.writeDatabaseCellWithLink(writer, tableName, fileNameFromTableName(tableName), null);
            DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, vtStatement.getAffectedRowCount(), "50", false);
            if (_upgradeInstance.isDownloadAWR())
            {
                String range = _awrHelper.getAWRSnapshotRange(vtStatement.getStartTime(), vtStatement.getEndTime());
                DatabaseHTMLSupport.writeDatabaseCell(writer, range);
            }
            DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(vtStatement.getStartTime(), UPGRADEINFODATEFORMAT));
            DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(vtStatement.getEndTime(), UPGRADEINFODATEFORMAT));
            Integer vtDuration = vtStatement.getExecDuration();
            // The reverse map supplies the parent trigger, so a dump is shared by all of that
            // trigger's statement rows and is moved only once.
            writeLinkAndMaybeDumpFile(_statementToVersionTrigger.get(vtStatement), writer, vtDuration);
            DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, vtStatement.getDescription(), "200", false);
            DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, vtStatement.getQuery(), "725", false);
            TableRenderUtil.printTableRowEnd(writer);
        }
        TableRenderUtil.printTableEnd(writer);
    }

    /**
     * Returns headers in [0] and widths in [1], kept in step so index i of each describes the same
     * column; null widths leave the column unsized.
     */
    private String[][] getVTStatementTableHeadersAndWidths() {
        ArrayList<String> headersList1 = new ArrayList<String>();
        ArrayList<String> headersList2 = new ArrayList<String>();
        headersList1.add(STATEMENT_TYPE);
        headersList2.add("100");
        headersList1.add(TABLE_NAME);
        headersList2.add(null);
        headersList1.add(AFFECTED_ROW_COUNT);
        headersList2.add("50");
        if (_upgradeInstance.isDownloadAWR())
        {
            headersList1.add(AWR_SNAPSHOTS);
            headersList2.add(null);
        }
        headersList1.add(START_TIME);
        headersList2.add(null);
        headersList1.add(END_TIME);
        headersList2.add(null);
        headersList1.add(DURATION_SEC);
        headersList2.add(null);
        headersList1.add(DESCRIPTION);
        headersList2.add("200");
        headersList1.add(QUERY);
        headersList2.add("725");
        return new String[][] { headersList1.toArray(new String[headersList1.size()]), headersList2.toArray(new String[headersList2.size()]) };
    }

    /**
     * Same header scheme as the statements table, without the statement type and table name
     * columns.
     */
    private String[][] getCustomStatementTableHeadersAndWidths() {
        ArrayList<String> headersList1 = new ArrayList<String>();
        ArrayList<String> headersList2 = new ArrayList<String>();
        headersList1.add(AFFECTED_ROW_COUNT);
        headersList2.add("50");
        if (_upgradeInstance.isDownloadAWR())
        {
            headersList1.add(AWR_SNAPSHOTS);
            headersList2.add(null);
        }
        headersList1.add(START_TIME);
        headersList2.add(null);
        headersList1.add(END_TIME);
        headersList2.add(null);
        headersList1.add(DURATION_SEC);
        headersList2.add(null);
        headersList1.add(DESCRIPTION);
        headersList2.add("200");
        headersList1.add(QUERY);
        headersList2.add("725");
        return new String[][] { headersList1.toArray(new String[headersList1.size()]), headersList2.toArray(new String[headersList2.size()]) };
    }

    /**
     * Writes the combined page that lists every statement of every trigger.
     */
    private void printVersionTriggersAndStatementsInfo() throws TIoException {
        TFile file = _directory.file(UPGRADE_VERSION_TRIGGERS_AND_STATEMENTS_FILE_NAME);
        file.write(new GwOutputProcessor() {
            public void write(Writer writer) throws IOException {
                printHtmlOpening(writer, VERSION_TRIGGER_STATEMENTS);
                printVersionTriggersAndStatementsTable(writer);
                printHtmlClosing(writer);
            }
        });
    }

    /**
     * Adds phase type and post-upgrade columns before the statement columns, so each row also
     * identifies its trigger.
     */
    private String[][] getVTAndStatementsHeadersAndWidths() {
        ArrayList<String> headersList1 = new ArrayList<String>();
        ArrayList<String> headersList2 = new ArrayList<String>();
        headersList1.add(STEP_NAME);
        headersList2.add("200");
        headersList1.add(PHASE_TYPE);
        headersList2.add(null);
        headersList1.add("Post Upgrade");
        headersList2.add(null);
        headersList1.add(STATEMENT_TYPE);
        headersList2.add("100");
        headersList1.add(TABLE_NAME);
        headersList2.add(null);
        headersList1.add(AFFECTED_ROW_COUNT);
        headersList2.add("50");
        if (_upgradeInstance.isDownloadAWR())
        {
            headersList1.add(AWR_SNAPSHOTS);
            headersList2.add(null);
        }
        headersList1.add(START_TIME);
        headersList2.add(null);
        headersList1.add(END_TIME);
        headersList2.add(null);
        headersList1.add(DURATION_SEC);
        headersList2.add(null);
        headersList1.add(DESCRIPTION);
        headersList2.add("200");
        headersList1.add(QUERY);
        headersList2.add("725");
        return new String[][] { headersList1.toArray(new String[headersList1.size()]), headersList2.toArray(new String[headersList2.size()]) };
    }

    /**
     * Walks the start-time TreeMap, so rows run in ascending start time across all triggers. Ties
     * keep the order from buildObjects.
     */
    private void printVersionTriggersAndStatementsTable(Writer writer) throws IOException {
        String[][] headersAndWidths = getVTAndStatementsHeadersAndWidths();

        writer.write("<h2>" + VERSION_TRIGGERS + "</h2>\n");
        DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "VersionTriggers");
        DatabaseHTMLSupport.writeDatabaseHeaderRowWithWidths(writer, headersAndWidths[0], headersAndWidths[1]);

        for (Date startTime : _startTimeToVTStatements.keySet()) {
            for (UpgradeVTStatement vtStatement : _startTimeToVTStatements.get(startTime)) {
                TableRenderUtil.printTableRowStart(writer);

                // The trigger for the name and phase cells comes from the statement itself; the
                // duration cell below uses the reverse map.
                UpgradeVersionTrigger versionTrigger = vtStatement.getUpgradeVersionTrigger();
                DatabaseHTMLSupport.writeDatabaseCellWithLinkAndWidth(writer, versionTrigger.getName(), fileNameForVTStatements(versionTrigger), null, "200", false, true);
                // The phase type is reached through the trigger's phase, so every statement of one
                // trigger shows the same phase.
                DatabaseHTMLSupport.writeDatabaseCell(writer, versionTrigger.getUpgradePhase().getPhaseType().getUnlocalizedName());
                DatabaseHTMLSupport.writeDatabaseCell(writer, versionTrigger.isPostUpgrade());
                SQLStatementType statementType = vtStatement.getStatementType();
                DatabaseHTMLSupport.writeDatabaseCellWithLinkAndWidth(writer, statementType.getUnlocalizedName(), fileNameForVersionTriggerStatementsForStatementType(statementType), null,
                        "100", false, false);
                String tableName = vtStatement.getTableName();
                DatabaseHTMLSupport.writeDatabaseCellWithLink(writer, tableName, fileNameFromTableName(tableName), null);
                DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, vtStatement.getAffectedRowCount(), "50", false);
                if (_upgradeInstance.isDownloadAWR())
                {
                    String range = _awrHelper.getAWRSnapshotRange(vtStatement.getStartTime(), vtStatement.getEndTime());
                    DatabaseHTMLSupport.writeDatabaseCell(writer, range);
                }
                DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(vtStatement.getStartTime(), UPGRADEINFODATEFORMAT));
                DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(vtStatement.getEndTime(), UPGRADEINFODATEFORMAT));

                Integer vtDuration = vtStatement.getExecDuration();
                // The dump lookup goes through the reverse map filled in buildObjects.
                writeLinkAndMaybeDumpFile(_statementToVersionTrigger.get(vtStatement), writer, vtDuration);
                DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, vtStatement.getDescription(), "200", false);
                DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, vtStatement.getQuery(), "725", false);
                TableRenderUtil.printTableRowEnd(writer);
            }
        }
        TableRenderUtil.printTableEnd(writer);
    }

    /**
     * Passes the table name through ZipUtil.encodeFileName so that the link writers and the page
     * writer derive the same file name for a table.
     */
    private String fileNameFromTableName(String tableName) {
        return "InfoForTable" + ZipUtil.encodeFileName(tableName) + ".html";
    }

    /**
     * Merges the table names from both maps, so a table that has statements and steps gets one
     * page, not two.
     */
    private void printVersionTriggerStatementsAndUpgradeStepsForTableName() throws TIoException {
        Set<String> tableNameSet = new HashSet<String>();
        tableNameSet.addAll(_tableNameToVersionTriggerStatements.keySet());
        tableNameSet.addAll(_tableNameToUpgradeSteps.keySet());
        for (String tableName : tableNameSet)
            printVersionTriggerStatementsAndUpgradeStepsForTable(tableName);
    }

    /**
     * Writes one page per table, with a statements section and a steps section, each present only
     * if its map has an entry for the name.
     */
    private void printVersionTriggerStatementsAndUpgradeStepsForTable(final String tableName) throws TIoException {
        TFile file = _directory.file(fileNameFromTableName(tableName));
        file.write(new GwOutputProcessor() {
            public void write(Writer writer) throws IOException {
                printHtmlOpening(writer, tableName);
                List<UpgradeVTStatement> vtStatements = _tableNameToVersionTriggerStatements.get(tableName);
                if (vtStatements != null)
                    printTableNameToVersionTriggerStatementsTable(writer, tableName, vtStatements);
                List<UpgradeStep> upgradeSteps = _tableNameToUpgradeSteps.get(tableName);
                if (upgradeSteps != null)
                    printTableNameToUpgradeStepsTable(writer, tableName, upgradeSteps);
                printHtmlClosing(writer);
            }
        });
    }

    /**
     * The table name is left out of these headers, since the whole page is about one table.
     */
    private String[][] getTableNameToVTStatementsTableHeadersAndWidths() {
        ArrayList<String> headersList1 = new ArrayList<String>();
        ArrayList<String> headersList2 = new ArrayList<String>();
        headersList1.add(STEP_NAME);
        headersList2.add("200");
        headersList1.add(PHASE_TYPE);
        headersList2.add(null);
        headersList1.add(STATEMENT_TYPE);
        headersList2.add("100");
        headersList1.add(AFFECTED_ROW_COUNT);
        headersList2.add("50");
        if (_upgradeInstance.isDownloadAWR())
        {
            headersList1.add(AWR_SNAPSHOTS);
            headersList2.add(null);
        }
        headersList1.add(START_TIME);
        headersList2.add(null);
        headersList1.add(END_TIME);
        headersList2.add(null);
        headersList1.add(DURATION_SEC);
        headersList2.add(null);
        headersList1.add(DESCRIPTION);
        headersList2.add("200");
        headersList1.add(QUERY);
        headersList2.add("725");
        return new String[][] { headersList1.toArray(new String[headersList1.size()]), headersList2.toArray(new String[headersList2.size()]) };
    }

    /**
     * One row per statement that touches the table, in the order buildObjects added them.
     */
    private void printTableNameToVersionTriggerStatementsTable(Writer writer, String tableName, List<UpgradeVTStatement> vtStatements) throws IOException {

        String[][] headersAndWidths = getTableNameToVTStatementsTableHeadersAndWidths();
        String internationalizedID = "Version Trigger Statements, Table Name: " + tableName;

        writer.write("<h2>" + internationalizedID + "</h2>\n");
        // The table id is made unique per table by appending "TableID" to the heading text.
        DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, internationalizedID + "TableID");
        DatabaseHTMLSupport.writeDatabaseHeaderRowWithWidths(writer, headersAndWidths[0], headersAndWidths[1]);

        for (UpgradeVTStatement vtStatement : vtStatements) {
            TableRenderUtil.printTableRowStart(writer);

            UpgradeVersionTrigger versionTrigger = vtStatement.getUpgradeVersionTrigger();
            DatabaseHTMLSupport.writeDatabaseCellWithLinkAndWidth(writer, versionTrigger.getName(), fileNameForVTStatements(versionTrigger), null, "200", false, true);
            DatabaseHTMLSupport.writeDatabaseCell(writer, versionTrigger.getUpgradePhase().getPhaseType().getUnlocalizedName());

            SQLStatementType statementType = vtStatement.getStatementType();
            DatabaseHTMLSupport.writeDatabaseCellWithLinkAndWidth(writer, statementType.getUnlocalizedName(), fileNameForVersionTriggerStatementsForStatementType(statementType), null,
                    "100", false, false);
            DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, vtStatement.getAffectedRowCount(), "50", false);
            if (_upgradeInstance.isDownloadAWR())
            {
                String range = _awrHelper.getAWRSnapshotRange(vtStatement.getStartTime(), vtStatement.getEndTime());
                DatabaseHTMLSupport.writeDatabaseCell(writer, range);
            }
            DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(vtStatement.getStartTime(), UPGRADEINFODATEFORMAT));
            DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(vtStatement.getEndTime(), UPGRADEINFODATEFORMAT));
            Integer vtDuration = vtStatement.getExecDuration();
            writeLinkAndMaybeDumpFile(_statementToVersionTrigger.get(vtStatement), writer, vtDuration);
            DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, vtStatement.getDescription(), "200", false);
            DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, vtStatement.getQuery(), "725", false);

            TableRenderUtil.printTableRowEnd(writer);
        }
        TableRenderUtil.printTableEnd(writer);
    }

    /**
     * This text is both the heading id on the per-table page and the anchor used by the steps
     * table link, so the two must stay identical.
     */
    private String internationalizedUpgradeStepsID(String tableName) {
        return "Steps, Table Name: " + tableName;
    }

    /**
     * Same columns as the main steps headers minus the table name, with the optional AWR column
     * before the times.
     */
    private String[] getTableNameToUpgradeStepsTableHeaders() {
        ArrayList<String> headersList = new ArrayList<String>();
        headersList.add(STEP_NUMBER);
        headersList.add(STEP_NAME);
        headersList.add(COLUMN_NAME);
        headersList.add(FINAL_STEP);
        if (_upgradeInstance.isDownloadAWR())
            headersList.add(AWR_SNAPSHOTS);
        headersList.add(START_TIME);
        headersList.add(END_TIME);
        headersList.add(DURATION_SEC);
        headersList.add(DETAILED_INFO);
        return headersList.toArray(new String[headersList.size()]);
    }

    private void printTableNameToUpgradeStepsTable(Writer writer, String tableName, List<UpgradeStep> upgradeSteps) throws IOException {
        String internationalizedID = internationalizedUpgradeStepsID(tableName);

        // The id attribute lets the steps page jump straight to this section.
        writer.write("<h2 id=\"" + internationalizedID + "\">" + internationalizedID + "</h2>\n");
        DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, internationalizedID + "TableID");
        DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, getTableNameToUpgradeStepsTableHeaders());

        for (UpgradeStep upgradeStep : upgradeSteps) {
            TableRenderUtil.printTableRowStart(writer);

            DatabaseHTMLSupport.writeDatabaseCell(writer, upgradeStep.getStepNumber());
            DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, upgradeStep.getName(), "100", false);
            DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, upgradeStep.getColumnName(), "100", false);
            DatabaseHTMLSupport.writeDatabaseCell(writer, upgradeStep.isFinalStep());
            if (_upgradeInstance.isDownloadAWR())
            {
                String range = _awrHelper.getAWRSnapshotRange(upgradeStep.getStartTime(), upgradeStep.getEndTime());
                DatabaseHTMLSupport.writeDatabaseCell(writer, range);
            }
            DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(upgradeStep.getStartTime(), UPGRADEINFODATEFORMAT));
            DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(upgradeStep.getEndTime(), UPGRADEINFODATEFORMAT));
            DatabaseHTMLSupport.writeDatabaseCell(writer, upgradeStep.getExecDuration());
            DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, upgradeStep.getDetailedInfo(), "400", false);
            TableRenderUtil.printTableRowEnd(writer);
        }
        TableRenderUtil.printTableEnd(writer);
    }

    /**
     * Writes one page per statement type found during buildObjects.
     */
    private void printStatementTypeToVersionTriggerStatements() throws TIoException {
        for (SQLStatementType statementType : _statementTypeToVersionTriggerStatements.keySet())
            printVersionTriggerStatementsForStatementType(statementType);

    }

    /**
     * The statement type is joined through its string form, giving a page title such as "Version
     * Trigger Statements, Statement Type: X" for a type that prints as X.
     */
    private String internationalizedVersionTriggerStatementsTableID(SQLStatementType statementType) {
        return "Version Trigger Statements, Statement Type: " + statementType;
    }

    /**
     * Writes the page that every statement type link points to.
     */
    private void printVersionTriggerStatementsForStatementType(final SQLStatementType statementType) throws TIoException {
        TFile file = _directory.file(fileNameForVersionTriggerStatementsForStatementType(statementType));
        file.write(new GwOutputProcessor() {
            public void write(Writer writer) throws IOException {
                printHtmlOpening(writer, internationalizedVersionTriggerStatementsTableID(statementType));
                printStatementTypeToVersionTriggerStatementsTable(writer, statementType);
                printHtmlClosing(writer);
            }
        });
    }

    /**
     * Leaves out the statement type column, since every row on the page has the same type.
     */
    private String[][] getStatementTypeToVTStatementsTableHeadersAndWidths() {
        ArrayList<String> headersList1 = new ArrayList<String>();
        ArrayList<String> headersList2 = new ArrayList<String>();
        headersList1.add(STEP_NAME);
        headersList2.add("200");
        headersList1.add(PHASE_TYPE);
        headersList2.add(null);
        headersList1.add(TABLE_NAME);
        headersList2.add(null);
        headersList1.add(AFFECTED_ROW_COUNT);
        headersList2.add("50");
        if (_upgradeInstance.isDownloadAWR())
        {
            headersList1.add(AWR_SNAPSHOTS);
            headersList2.add(null);
        }
        headersList1.add(START_TIME);
        headersList2.add(null);
        headersList1.add(END_TIME);
        headersList2.add(null);
        headersList1.add(DURATION_SEC);
        headersList2.add(null);
        headersList1.add(DESCRIPTION);
        headersList2.add("200");
        headersList1.add(QUERY);
        headersList2.add("725");
        return new String[][] { headersList1.toArray(new String[headersList1.size()]), headersList2.toArray(new String[headersList2.size()]) };
    }

    /**
     * Lists the statements of one type. The map lookup here is always filled, because this is
     * called only for keys of that map.
     */
    private void printStatementTypeToVersionTriggerStatementsTable(Writer writer, SQLStatementType statementType) throws IOException {

        String[][] headersAndWidths = getStatementTypeToVTStatementsTableHeadersAndWidths();
        String internationalizedTableID = internationalizedVersionTriggerStatementsTableID(statementType);

        writer.write("<h2>" + internationalizedTableID + "</h2>\n");
        DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, internationalizedTableID);
        DatabaseHTMLSupport.writeDatabaseHeaderRowWithWidths(writer, headersAndWidths[0], headersAndWidths[1]);

        for (UpgradeVTStatement vtStatement : _statementTypeToVersionTriggerStatements.get(statementType)) {
            TableRenderUtil.printTableRowStart(writer);

            UpgradeVersionTrigger versionTrigger = vtStatement.getUpgradeVersionTrigger();
            DatabaseHTMLSupport.writeDatabaseCellWithLinkAndWidth(writer, versionTrigger.getName(), fileNameForVTStatements(versionTrigger), null, "200", false, true);
            DatabaseHTMLSupport.writeDatabaseCell(writer, versionTrigger.getUpgradePhase().getPhaseType().getUnlocalizedName());

            String tableName = vtStatement.getTableName();
            DatabaseHTMLSupport.writeDatabaseCellWithLink(writer, tableName, fileNameFromTableName(tableName), null);
            DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, vtStatement.getAffectedRowCount(), "50", false);
            if (_upgradeInstance.isDownloadAWR())
            {
                String range = _awrHelper.getAWRSnapshotRange(vtStatement.getStartTime(), vtStatement.getEndTime());
                DatabaseHTMLSupport.writeDatabaseCell(writer, range);
            }
            DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(vtStatement.getStartTime(), UPGRADEINFODATEFORMAT));
            DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(vtStatement.getEndTime(), UPGRADEINFODATEFORMAT));
            Integer vtDuration = vtStatement.getExecDuration();
            writeLinkAndMaybeDumpFile(_statementToVersionTrigger.get(vtStatement), writer, vtDuration);
            DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, vtStatement.getDescription(), "200", false);
            DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, vtStatement.getQuery(), "725", false);

            TableRenderUtil.printTableRowEnd(writer);
        }
        TableRenderUtil.printTableEnd(writer);
    }

    /**
     * The file name is the prefix followed by the type's string form; the link writers and the
     * page writer both call this to get the same name.
     */
    private String fileNameForVersionTriggerStatementsForStatementType(SQLStatementType statementType) {
        return VERSION_TRIGGER_STATEMENTS_FOR_TABLE_FILENAME_PREFIX + statementType + ".html";
    }

    /**
     * Writes the row counts page that the index links to.
     */
    private void printUpgradeRowCounts(IQueryBeanResult upgradeRowCounts) throws TIoException {
        TFile file = _directory.file(UPGRADEROWCOUNTSFILENAME);
        file.write(new GwOutputProcessor() {
            public void write(Writer writer) throws IOException {
                printHtmlOpening(writer, UPGRADE_ROW_COUNTS);
                printUpgradeRowCountsTable(writer, upgradeRowCounts);
                printHtmlClosing(writer);
            }

        });
    }

    /**
     * Fixed four-column table, one row per recorded table count.
     */
    private void printUpgradeRowCountsTable(Writer writer, IQueryBeanResult upgradeRowCounts) throws IOException {
        String[] headers = new String[] { TABLE_NAME, ROW_COUNT_BEFORE_UPGRADE, ROW_COUNT_AFTER_UPGRADE, ROW_COUNT_CHANGE };

        writer.write("<h2>" + UPGRADE_ROW_COUNTS + "</h2>\n");
        DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "UpgradeRowCounts");
        DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, headers);

        Iterator iter = upgradeRowCounts.iterator();
        while (iter.hasNext()) {
            UpgradeRowCount upgradeRowCount = (UpgradeRowCount) iter.next();

            TableRenderUtil.printTableRowStart(writer);

            DatabaseHTMLSupport.writeDatabaseCell(writer, upgradeRowCount.getTableName());
            DatabaseHTMLSupport.writeDatabaseCell(writer, upgradeRowCount.getRowCountBeforeUpgrade());
            DatabaseHTMLSupport.writeDatabaseCell(writer, upgradeRowCount.getRowCountAfterUpgrade());
            DatabaseHTMLSupport.writeDatabaseCell(writer, upgradeRowCount.getRowCountChange());
            TableRenderUtil.printTableRowEnd(writer);
        }
        TableRenderUtil.printTableEnd(writer);
    }

    /**
     * Writes the table registry page that the index links to.
     */
    private void printUpgradeTableRegistries(IQueryBeanResult upgradeTableRegistries) throws TIoException {
        TFile file = _directory.file(UPGRADETABLEREGISTRYFILENAME);
        file.write(new GwOutputProcessor() {
            public void write(Writer writer) throws IOException {
                printHtmlOpening(writer, TABLE_REGISTRY);
                printUpgradeTableRegistriesTable(writer, upgradeTableRegistries);
                printHtmlClosing(writer);
            }

        });
    }

    /**
     * Three fixed columns: the table name and its ID names before and after the upgrade.
     */
    private void printUpgradeTableRegistriesTable(Writer writer, IQueryBeanResult upgradeTableRegistries) throws IOException {
        String[] headers = new String[] { TABLE_NAME, ID_NAME_BEFORE_UPGRADE, ID_NAME_AFTER_UPGRADE };

        writer.write("<h2>" + TABLE_REGISTRY + "</h2>\n");
        DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "UpgradeTableRegistries");
        DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, headers);

        Iterator iter = upgradeTableRegistries.iterator();
        while (iter.hasNext()) {
            UpgradeTableRegistry upgradeTableRegistry = (UpgradeTableRegistry) iter.next();

            TableRenderUtil.printTableRowStart(writer);

            DatabaseHTMLSupport.writeDatabaseCell(writer, upgradeTableRegistry.getTableName());
            DatabaseHTMLSupport.writeDatabaseCell(writer, upgradeTableRegistry.getIDNameBeforeUpgrade());
            DatabaseHTMLSupport.writeDatabaseCell(writer, upgradeTableRegistry.getIDNameAfterUpgrade());
            TableRenderUtil.printTableRowEnd(writer);
        }
        TableRenderUtil.printTableEnd(writer);
    }

    /**
     * Writes all parameter sets onto one page, with a jump list at the top.
     */
    private void printUpgradeDBParameterSets(final UpgradeDBParameterSet[] upgradeDBParameterSets) throws TIoException {
        TFile file = _directory.file(UPGRADEDBPARAMETERSETSFILENAME);
        file.write(new GwOutputProcessor() {
            public void write(Writer writer) throws IOException {
            	printHtmlOpening(writer, DATABASE_PARAMETERS);
                printUpgradeDBParameterSetsTables(writer, upgradeDBParameterSets);
                printHtmlClosing(writer);
            }

        });
    }

    private void printUpgradeDBParameterSetsTables(Writer writer, UpgradeDBParameterSet[] upgradeDBParameterSets) throws IOException {
        // Named anchors: TOP at the start, and SET0, SET1 and so on before each set, so the list
        // links and the "top" links can jump between them.
        writer.write("<a name=\"TOP\">");
        writer.write("<h2>" + DATABASE_PARAMETERS + "</h2>\n");
        DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "UpgradeDBParameterSets");
        writer.write("<ul>");
        // Example: two sets give list links to #SET0 and #SET1, matching the anchors written in
        // the loop below.
        for (int i = 0; i < upgradeDBParameterSets.length; i++) {
            writer.write("<li><a href=\"#SET" + i + "\">" + upgradeDBParameterSets[i].getName() + "</a></li>");
        }
        writer.write("</ul>");

        for (int i = 0; i < upgradeDBParameterSets.length; i++) {
            UpgradeDBParameterSet parameterSet = upgradeDBParameterSets[i];
            writer.write("<a name=\"SET" + i + "\">");
            renderOneDBParameterSet(writer, parameterSet);

            writer.write("<a href=\"#TOP\">top</a>");
        }
    }

    private void renderOneDBParameterSet(Writer writer, UpgradeDBParameterSet parameterSet) throws IOException {
        HTMLContentPrinter printer = new HTMLContentPrinter("").withTag("h4");
        printer.print(writer);

        // Each row is an array of name/value pairs; the header comes from the pair names of row 0.
        UpgradeDBParameterPair[][] paramSetRows = parameterSet.getDBParamSetRows();

        // A set with no rows writes no table at all.
        if (paramSetRows.length > 0) {
            TablePrinter htmlTable = new TablePrinter(parameterSet.getName());

            // Columns are named from row 0 only, so every row is expected to list its pairs in the
            // same order as row 0.
            for (UpgradeDBParameterPair pair : paramSetRows[0]) {
                CellPrinter headerCell = new CellPrinter(pair.getName());
                htmlTable.addColumn(headerCell);
            }

            // The row key is the row index, so three rows are keyed "0", "1" and "2", and each
            // row's values fall under the columns by position.
            for (int i = 0; i < paramSetRows.length; i++) {
                for (UpgradeDBParameterPair cell : paramSetRows[i]) {
                    htmlTable.addCells(Integer.toString(i), cell.getValue());
                }
            }
            htmlTable.print(writer);
        }
    }

    /**
     * Writes the steps page that the index links to.
     */
    private void printUpgradeSteps(final IQueryBeanResult upgradeSteps) throws TIoException {
        TFile file = _directory.file(UPGRADESTEPSFILENAME);
        file.write(new GwOutputProcessor() {
            public void write(Writer writer) throws IOException {
                printHtmlOpening(writer, STEPS);
                printUpgradeStepsTable(writer, upgradeSteps);
                printHtmlClosing(writer);
            }

        });
    }

    /**
     * Ten headers with AWR, nine without; the main steps table also includes the table name
     * column.
     */
    private String[] getUpgradeStepTableHeaders() {
        ArrayList<String> headersList = new ArrayList<String>();
        headersList.add(STEP_NUMBER);
        headersList.add(STEP_NAME);
        headersList.add(TABLE_NAME);
        headersList.add(COLUMN_NAME);
        headersList.add(FINAL_STEP);
        if (_upgradeInstance.isDownloadAWR())
            headersList.add(AWR_SNAPSHOTS);
        headersList.add(START_TIME);
        headersList.add(END_TIME);
        headersList.add(DURATION_SEC);
        headersList.add(DETAILED_INFO);
        return headersList.toArray(new String[headersList.size()]);
    }

    /**
     * Writes the steps CSV: one top-level row per step, keyed by step number.
     */
    private void printUpgradeStepsCSV(IQueryBeanResult upgradeSteps) throws IOException {
        CSVWriter csvWriter = new CSVWriter("step", _directory);
        // The descriptive and comparable header orders must match the order of the string and
        // Comparable arrays passed to addRow below.
        csvWriter.setDescriptiveHeaders(STEP_NAME, TABLE_NAME, COLUMN_NAME, DETAILED_INFO);
        csvWriter.setComparableHeaders(START_TIME, DURATION_SEC);
        Iterator iter = upgradeSteps.iterator();
        while (iter.hasNext()) {
            UpgradeStep upgradeStep = (UpgradeStep) iter.next();
            Integer stepDuration = upgradeStep.getExecDuration();
            // Null durations become 0, so the duration column is always a comparable number.
            if (stepDuration == null)
                stepDuration = StaticInt.get(0);

            // The empty arrays say that a step has no parent path and no child writers.
            csvWriter.addRow(new String[0], upgradeStep.getStepNumber().toString(), new String[] {upgradeStep.getName(), upgradeStep.getTableName(), upgradeStep.getColumnName(), upgradeStep.getDetailedInfo()}, new Comparable[] {upgradeStep.getStartTime(), stepDuration}, new String[0]);
            
        }
        csvWriter.print();
    }
    
    /**
     * Writes the phase CSV set: one row per phase keyed by priority, with child writers for
     * triggers ("vt") and encrypt steps ("es") that nest trigger statements and encrypt chunks
     * beneath them.
     */
    private void printUpgradePhasesCSVSet(IQueryBeanResult upgradePhase) throws IOException {
        CSVWriter csvWriter = new CSVWriter(PRIORITY, "phase", _directory);
        
        csvWriter.setDescriptiveHeaders(PHASE_TYPE);
        csvWriter.setComparableHeaders(DURATION_SEC);
        
        // Sorts by ascending phase priority. Subtracting the priorities gives a negative result
        // when the first phase has the lower priority.
        SortedSet<UpgradePhase> upgradePhases = new TreeSet<UpgradePhase>(new Comparator<UpgradePhase>() {
            @Override
            public int compare(UpgradePhase o1, UpgradePhase o2) {
                return o1.getPhaseType().getPriority()-o2.getPhaseType().getPriority();
            }});
        
        Iterator iter = upgradePhase.iterator();
        while (iter.hasNext()) {
            UpgradePhase phase = (UpgradePhase) iter.next();
            upgradePhases.add(phase);
            
        }
        
        //use ordered set for output of phases
        for (UpgradePhase phase : upgradePhases )
        {
            List<String> childrenList = new ArrayList<String>();

            IQueryBeanResult<UpgradeVersionTrigger> versionTriggers = phase.findUpgradeVersionTriggers();
            String vtChildKey = VERSION_TRIGGER_CHILD_KEY;
            // The child key is listed only when there are triggers, matching the condition under
            // which the child writer is filled below.
            boolean processVTs = !versionTriggers.isEmpty();
            if (processVTs)
            {
                childrenList.add(vtChildKey);
            }

            IQueryBeanResult<UpgradeEncryptStep> encryptSteps = phase.findUpgradeEncryptSteps();
            String esChildKey = ENCRYPT_STEP_CHILD_KEY;
            boolean processESs = !encryptSteps.isEmpty();
            if (processESs)
            {
                childrenList.add(esChildKey);
            }

            // The priority string is the phase's row key and also the parent key for its child
            // writers.
            String key = Integer.toString(phase.getPhaseType().getPriority());
            Integer phaseDuration = phase.getExecDuration();
            if (phaseDuration == null)
                phaseDuration = StaticInt.get(0);

            // The children array tells the writer which child keys this row has, which decides the
            // nested sets it expects.
            csvWriter.addRow(new String[0], key, new String[] {phase.getPhaseType().getUnlocalizedName()}, new Comparable[] {phaseDuration}, childrenList.toArray(new String[childrenList.size()]));

            if (processVTs)
            {
                // Gets the nested writer for this phase and key, then fills it with trigger rows.
                CSVWriter versionTriggerWriter = csvWriter.getChild(key, vtChildKey);
                processVersionTriggerCSVSet(versionTriggerWriter, key, versionTriggers);
            }


            if (processESs) {
                CSVWriter encryptStepWriter = csvWriter.getChild(key, esChildKey);
                processEncryptStepCSVSet(encryptStepWriter, key, encryptSteps);
            }
            csvWriter.print();
        }
    }

    /**
     * One row per trigger under its phase, keyed by trigger ID. Triggers with statements list
     * "vts" as a child and fill a nested writer of their own.
     */
    private void processVersionTriggerCSVSet(CSVWriter versionTriggerWriter, String parentKey, IQueryBeanResult<UpgradeVersionTrigger> versionTriggers) {
        versionTriggerWriter.setDescriptiveHeaders(STEP_NAME, DESCRIPTION);
        versionTriggerWriter.setComparableHeaders(START_TIME, DURATION_SEC, "Duration Delta (sec.)");
        for (Iterator iterator = versionTriggers.iterator(); iterator.hasNext();) {
            UpgradeVersionTrigger trigger = (UpgradeVersionTrigger) iterator.next();
            IQueryBeanResult<UpgradeVTStatement> vtStatements = trigger.findUpgradeVTStatements();
            boolean processVTS = !vtStatements.isEmpty();

            String key = trigger.getId().toString();
            String childKey = VERSION_TRIGGER_STATEMENTS_CHILD_KEY;
            String[] children = new String[0];
            if (processVTS)
            {
                children = new String[] {childKey};
            }
            Integer triggerDuration = trigger.getExecDuration();
            if (triggerDuration == null)
                triggerDuration = StaticInt.get(0);


            // The comparable values follow the headers: start time, duration, and the delta
            // computed as in the HTML triggers table, for example 120 - 80 = 40.
            versionTriggerWriter.addRow(new String[] {parentKey}, key, new String[] {trigger.getName(), trigger.getDescription()}, new Comparable[]  {trigger.getStartTime(), triggerDuration, triggerDuration - sumStatementsDurations(vtStatements)}, children);

            if (processVTS)
            {
                CSVWriter statementsWriter = versionTriggerWriter.getChild(key, childKey);
                // Statement rows carry the two-level path {phase priority, trigger ID}, for
                // example {"3", "17"}.
                processVersionTriggerStatementCSVSet(statementsWriter, new String[]{parentKey,key},vtStatements);
            }

        }
        
    }

    /**
     * One row per statement, keyed by statement ID, with no further children.
     */
    private void processVersionTriggerStatementCSVSet(CSVWriter statementsWriter, String[] parentPath, IQueryBeanResult<UpgradeVTStatement> vtStatements) {
        statementsWriter.setDescriptiveHeaders(STATEMENT_TYPE, TABLE_NAME, DESCRIPTION, QUERY);
        statementsWriter.setComparableHeaders(DURATION_SEC);
        for (Iterator iterator = vtStatements.iterator(); iterator.hasNext();) {
            UpgradeVTStatement upgradeVTStatement = (UpgradeVTStatement) iterator.next();
            Integer vtStatementDuration = upgradeVTStatement.getExecDuration();
            if (vtStatementDuration == null)
                vtStatementDuration = StaticInt.get(0);
            // The statement type is written through its string form, the same form used in the
            // type page names.
            statementsWriter.addRow(parentPath, upgradeVTStatement.getID().toString(), new String[] {upgradeVTStatement.getStatementType().toString(), upgradeVTStatement.getTableName(), upgradeVTStatement.getDescription(), upgradeVTStatement.getQuery()}, new Comparable[] {vtStatementDuration}, new String[0]);
        }
        
    }

    /**
     * One row per encrypt step under its phase. Steps with chunks list "ec" as a child and fill a
     * nested chunk writer.
     */
    private void processEncryptStepCSVSet(CSVWriter encryptStepWriter, String parentKey, IQueryBeanResult<UpgradeEncryptStep> encryptSteps) {
        encryptStepWriter.setDescriptiveHeaders(TABLE_NAME, COLUMNS_TO_ENCRYPT, COLUMNS_TO_DECRYPT, SELECT_STMT, UPDATE_STMT, TARGET_CHUNK_SIZE, ROWS_UPDATED);
        encryptStepWriter.setComparableHeaders(START_TIME, DURATION_SEC);

        for (Iterator iterator = encryptSteps.iterator(); iterator.hasNext();) {
            UpgradeEncryptStep encryptStep = (UpgradeEncryptStep) iterator.next();
            IQueryBeanResult<UpgradeEncryptChunk> encryptChunks = encryptStep.findUpgradeEncryptChunks();
            boolean processEncryptChunks = !encryptChunks.isEmpty();

            String key = encryptStep.getId().toString();
            String childKey = ENCYRPT_CHUNK_CHILD_KEY;
            String[] children = new String[0];
            if (processEncryptChunks)
                children = new String[] { childKey };

            Integer encryptDuration = encryptStep.getExecDuration();
            if (encryptDuration == null)
                encryptDuration = StaticInt.get(0);

            // The chunk size and row count are turned to strings so they fill the descriptive
            // columns, after the statements and before nothing else, in header order.
            encryptStepWriter.addRow(new String[] { parentKey }, key, new String[] {
            		encryptStep.getTableName(), encryptStep.getColumnsToEncrypt(), encryptStep.getColumnsToDecrypt(),
            		encryptStep.getSelectStmt(), encryptStep.getUpdateStmt(), encryptStep.getSizeOfTimedChuck().toString(),
            		encryptStep.getAffectedRowCount().toString()
            	}, new Comparable[] { encryptStep.getStartTime(), encryptDuration }, children);
            
            if (processEncryptChunks)
            {
                CSVWriter statementsWriter = encryptStepWriter.getChild(key, childKey);
                // Chunk rows carry the path {phase priority, step ID}.
                processEncryptChunkCSVSet(statementsWriter, new String[]{parentKey,key},encryptChunks);
            }
        }
        
    }

    /**
     * One row per chunk, keyed by chunk ID, with its size as the only descriptive value.
     */
    private void processEncryptChunkCSVSet(CSVWriter statementsWriter, String[] parentPath, IQueryBeanResult<UpgradeEncryptChunk> encryptChunks) {
        statementsWriter.setDescriptiveHeaders(CHUNK_SIZE);
        statementsWriter.setComparableHeaders(START_TIME, DURATION_SEC);
        for (Iterator iterator1 = encryptChunks.iterator(); iterator1.hasNext();) {
            UpgradeEncryptChunk encryptChunk = (UpgradeEncryptChunk) iterator1.next();
            Integer encryptDuration = encryptChunk.getExecDuration();
            if (encryptDuration == null)
                encryptDuration = StaticInt.get(0);
            statementsWriter.addRow(parentPath, encryptChunk.getID().toString(), new String[] {encryptChunk.getChunkSize().toString()}, new Comparable[] {encryptChunk.getStartTime(), encryptDuration}, new String[0]);
        }
        
    }

    /**
     * The main steps table, one row per step in query order.
     */
    private void printUpgradeStepsTable(Writer writer, IQueryBeanResult upgradeSteps) throws IOException {
        writer.write("<h2>" + STEPS + "</h2>\n");
        DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "UpgradeSteps");
        DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, getUpgradeStepTableHeaders());

        Iterator iter = upgradeSteps.iterator();
        while (iter.hasNext()) {
            UpgradeStep upgradeStep = (UpgradeStep) iter.next();
            TableRenderUtil.printTableRowStart(writer);
            DatabaseHTMLSupport.writeDatabaseCell(writer, upgradeStep.getStepNumber());
            DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, upgradeStep.getName(), "100", false);
            String tableName = upgradeStep.getTableName();
            // The link target includes an anchor that matches the heading id written by
            // printTableNameToUpgradeStepsTable, so it opens at the steps section of the table
            // page.
            DatabaseHTMLSupport.writeDatabaseCellWithLink(writer, tableName, fileNameFromTableName(tableName) + "#" + internationalizedUpgradeStepsID(tableName), null);
            DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, upgradeStep.getColumnName(), "100", false);
            DatabaseHTMLSupport.writeDatabaseCell(writer, upgradeStep.isFinalStep());
            if (_upgradeInstance.isDownloadAWR())
            {
                String range = _awrHelper.getAWRSnapshotRange(upgradeStep.getStartTime(), upgradeStep.getEndTime());
                DatabaseHTMLSupport.writeDatabaseCell(writer, range);
            }
            DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(upgradeStep.getStartTime(), UPGRADEINFODATEFORMAT));
            DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(upgradeStep.getEndTime(), UPGRADEINFODATEFORMAT));
            DatabaseHTMLSupport.writeDatabaseCell(writer, upgradeStep.getExecDuration());
            DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, upgradeStep.getDetailedInfo(), "400", false);
            TableRenderUtil.printTableRowEnd(writer);
        }
        TableRenderUtil.printTableEnd(writer);
    }
    
    /**
     * Writes the AWR snapshot page; it is called only when AWR download is on, so the helper has
     * been created.
     */
    private void printAWRSnapshots() throws TIoException {
        TFile file = _directory.file(UPGRADE_INFO_AWR_SNAPSHOTS_FILE_NAME);
        file.write(new GwOutputProcessor() {
            public void write(Writer writer) throws IOException {
                printHtmlOpening(writer, AWR_SNAPSHOTS);
                printAWRSnapshotTablePage(writer);
                printHtmlClosing(writer);
            }
        });
    }
    
    /**
     * Lists the stored snapshots that fall within the snapshot range the helper finds for the
     * whole upgrade.
     */
    private void printAWRSnapshotTablePage(Writer writer) throws IOException {
        String internationalizedID = AWR_SNAPSHOTS;

        writer.write("<h2>" + internationalizedID + "</h2>\n");
        DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, internationalizedID);
        DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, 
                new String[] {SNAPSHOT_ID, BEGIN_INTERVAL_TIME, END_INTERVAL_TIME, STARTUP_TIME, SNAPSHOT_LEVEL, DBID, INSTANCE_NUMBER} );
        
        // Get the first and last snapshots of the upgrade and query the snapshots between them
        AWRSnapshotHelper.SnapshotRange snapshotRange = _awrHelper.getSnapshotRangeForPeriod(_upgradeInstance.getStartTime(), _upgradeInstance.getEndTime());
         //might not necessarily have IDs
        Integer beforeSnapshot = snapshotRange.getStartSnapshotId();
        // Either bound may be null, and the WHERE clause below handles each combination.
        Integer afterSnapshot = snapshotRange.getEndSnapshotId();
        
        StringBuffer whereClause = new StringBuffer();
        // Example: bounds 100 and 105 give "WHERE snap_id BETWEEN 100 AND 105". With only the
        // start bound the clause is ">=", with only the end bound it is "<=", and with neither no
        // query is run.
        if (beforeSnapshot != null)
        {
            if (afterSnapshot != null)
                whereClause.append("WHERE snap_id BETWEEN ").append(beforeSnapshot).append(" AND ").append(afterSnapshot);
            else
                whereClause.append("WHERE snap_id >= ").append(beforeSnapshot);
        } else
        {
            if (afterSnapshot != null)
                whereClause.append("WHERE snap_id <= ").append(afterSnapshot);
            else 
                return;
        }
        
        // The trailing space separates the WHERE clause from the ORDER BY that is appended next.
        whereClause.append(" ");

        String sql = new StringBuffer("SELECT snap_id, begin_interval_time, end_interval_time, startup_time, snap_level, dbid, instance_number ")
                .append("FROM dba_hist_snapshot ").append(whereClause).append("ORDER BY snap_id").toString();

        // Each JdbcType entry sets how the column in the same position is read, so the list must
        // keep the order of the SELECT columns.
        List<Object[]> results = DatabaseDependencies.getDatabase().read(new JdbcType[] {JdbcType.VARCHAR, JdbcType.TIMESTAMP, JdbcType.TIMESTAMP, JdbcType.TIMESTAMP, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR}, sql);
        
        // Result cells are written in SELECT order, which matches the seven header labels.
        for (Object[] result : results) {
            TableRenderUtil.printTableRowStart(writer);
            DatabaseHTMLSupport.writeDatabaseCell(writer, result[0]);
            DatabaseHTMLSupport.writeDatabaseCell(writer, result[1]);
            DatabaseHTMLSupport.writeDatabaseCell(writer, result[2]);
            DatabaseHTMLSupport.writeDatabaseCell(writer, result[3]);
            DatabaseHTMLSupport.writeDatabaseCell(writer, result[4]);
            DatabaseHTMLSupport.writeDatabaseCell(writer, result[5]);
            DatabaseHTMLSupport.writeDatabaseCell(writer, result[6]);
            TableRenderUtil.printTableRowEnd(writer);
        }
        TableRenderUtil.printTableEnd(writer);
    }
}
