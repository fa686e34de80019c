/*
 * Builds a browsable summary of one database upgrade from its recorded profiler data: phases,
 * version actions, grouped execution steps, encryption steps, SQL statements, database-parameter
 * sets and skipped statistics SQL. Construction walks the entry-point frame of the first profiler
 * stack recursively, choosing what to build from each frame's tag and from the type of the
 * enclosing phase, and fills the maps and lists held in fields that the getters then expose. Frame
 * times are the root stack's start time plus each frame's offset. When there is no upgrade
 * instance, instance-level values such as times, duration and versions come from the root stack
 * instead.
 */
package com.elnovio.pl.system.database.upgrade.info;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;
import com.elnovio.pl.system.database.upgrade.UpgradeProfilerConstants;
import com.elnovio.pl.system.database.upgrade.rolling.UpgradeStateMachine;

import entity.UpgradeInstance;
import entity.UpgradeVTDBMSDump;

import gw.api.database.upgrade.before.IBeforeUpgradeInsertSelectBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeUpdateBuilder;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerTag;
import gw.api.tools.AWRSnapshotHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import typekey.UpgradeExecutionTimeType;

/**
 * Top-level container of the upgrade report; its children are the phases returned by getPhases,
 * and it also carries the page built for those children.
 */
final class UpgradeInstanceInfo implements IUpgradeInfoContainer<UpgradePhaseInfo>, IUpgradeInstanceInfo {
    private final UpgradeInstance _upgradeInstance;
    private final boolean _isDownloadAWR;
    /**
     * Created only when the upgrade instance asks for AWR download; otherwise null, including
     * always in the profiler-stack constructor.
     */
    private final AWRSnapshotHelper _awrHelper;
    /**
     * First profiler stack of the instance, or null when the instance has none; every frame start
     * and end time is computed from its start time.
     */
    private final ProfilerStack _rootStack;
    private final List<UpgradeDatabaseParameterSet> _databaseParameterSets;
    /**
     * Set while walking when a database-parameter set frame carries the
     * DatabaseParameterSetUpgrade property; the assert allows at most one such set.
     */
    private UpgradeDatabaseParameterSet _upgradeConfigurationFromEmerald;
    /**
     * Keyed by phase type, so a later phase frame of the same type replaces the earlier entry.
     */
    private final Map<UpgradeExecutionTimeType, UpgradePhaseInfo> _phases;
    /**
     * Frame of the TC_VERIFYSCHEMA phase, kept so callers can read its raw profiler data.
     */
    private ProfilerFrame _verifySchemaProfilerFrame;
    private UpgradeFileMismatchesInfo _fileMismatchesInfo;
    /**
     * Keys are lower-cased table names; each list holds the statements of DB frames whose table
     * name resolved to that table, in walk order.
     */
    private final Map<String, List<UpgradeStatementInfo>> _tableNameToStatements;
    private final List<String> _updateStatsSQLs; // list of SQLs of skipped update-statistics steps
    private final Map<String, UpgradeVTDBMSDump> _dbmsDumps; // The DBMS dumps of this upgrade. key is the name of version action
    private HtmlPage _childPage; // Page of the child phases
    /**
     * Step-type group made or reused for the latest execute-step frame; it persists across the
     * walk so consecutive frames with the same step name join one group.
     */
    private UpgradeTypeOfStepInfo _lastTypeOfStepInfo;

    /**
     * Copies the AWR flag, walks only the first profiler stack if there is one, then indexes the
     * DBMS dumps by version-action name; a later dump with an existing name replaces the earlier
     * one, and the map is made read-only.
     */
    @SuppressWarnings("unchecked")
    public UpgradeInstanceInfo(UpgradeInstance upgradeInstance) throws IOException {
        _upgradeInstance = upgradeInstance;
        _isDownloadAWR = _upgradeInstance.isDownloadAWR();
        if (_isDownloadAWR) {
          _awrHelper = new AWRSnapshotHelper();
        } else {
          _awrHelper = null;
        }
        _databaseParameterSets = new ArrayList<>();
        _phases = new HashMap<>();
        _fileMismatchesInfo = null;
        _tableNameToStatements = new HashMap<>();
        _updateStatsSQLs = new ArrayList<>();

        ProfilerStack[] profilerStacks = upgradeInstance.getProfilerStacks();
        // With no stacks there is no root and no phase is recorded; getUpgradeType then returns
        // null, so getPhases lists every phase type as unrecorded.
        if (profilerStacks.length > 0) {
          _rootStack = profilerStacks[0];
          visitStack(_rootStack);
        } else {
          _rootStack = null;
        }

        //initialize the _dbmsDumps Map
        Map<String, UpgradeVTDBMSDump> dbmsDumps = new HashMap<>();
        // The dumps are indexed after the walk, since building the phase tree does not read them.
        for(UpgradeVTDBMSDump dbmsDump : upgradeInstance.getDBMSDumps()){
            dbmsDumps.put(dbmsDump.getVersionActionName(), dbmsDump);
        }
        _dbmsDumps = Collections.unmodifiableMap(dbmsDumps);
    }

    /**
     * Builds the info from a profiler stack alone, without an upgrade instance.
     * @param profilerStack is the profiler stack to read
     * @throws IOException happens if something goes wrong
     */
    @SuppressWarnings("unchecked")
    UpgradeInstanceInfo(ProfilerStack profilerStack) throws IOException {
        _upgradeInstance = null;
        _isDownloadAWR = false;
        _awrHelper = null;
        _databaseParameterSets = new ArrayList<>();
        _phases = new HashMap<>();
        _fileMismatchesInfo = null;
        _tableNameToStatements = new HashMap<>();
        _updateStatsSQLs = new ArrayList<>();

        // The given stack is both the time base and the only stack walked; the instance-level
        // getters fall back to it because _upgradeInstance is null.
        _rootStack = profilerStack;
        visitStack(profilerStack);

        _dbmsDumps = Collections.emptyMap();
    }

    /**
     * Just checks if AWR is downloaded or not
     *
     * @return true, if the AWR is downloaded else false
     */
    public boolean isDownloadAWR() {
      return _isDownloadAWR;
    }

    /**
     * Gets AWR helper if this upgrade has been downloaded using AWR
     *
     * @return instance of AWRHelper
     */
    public AWRSnapshotHelper getAWRHelper() {
      return _awrHelper;
    }

    /**
     * Gets the database-parameter sets recorded during the upgrade
     * @return a list of all database-parameter sets associated with the upgrade
     */
    public List<UpgradeDatabaseParameterSet> getDatabaseParameterSets() {
        return _databaseParameterSets;
    }

    /**
     * If it exists, gets the UpgradeConfiguration database-parameter set as used during the upgrade from Emerald
     * @return the UpgradeConfiguration database-parameter set
     */
    public UpgradeDatabaseParameterSet getUpgradeConfigurationFromEmerald() {
        return _upgradeConfigurationFromEmerald;
    }

    /**
     * Checks whether UpgradeConfiguration exists as a database-parameter table
     * @return true iff UpgradeConfiguration exists
     */
    public boolean isUpgradeConfigurationFromEmerald() {
        return _upgradeConfigurationFromEmerald != null;
    }

    /**
     * Builds a new list on each call; for a full upgrade, or when the type is unknown, it adds a
     * placeholder with null times for each type key that was not recorded. It then sorts by phase
     * and numbers from 1. Example: recorded B and D with keys A to D gives A=1, B=2, C=3, D=4.
     */
    @SuppressWarnings("unchecked")
    public List<UpgradePhaseInfo> getPhases() {
        List<UpgradePhaseInfo> phases = new ArrayList<>(_phases.values());

        // For full upgrades, also list the phases that were not recorded
        String upgradeType = getUpgradeType();
        if ((upgradeType == null) || UpgradeStateMachine.UpgradeType.FULL.toString().equals(upgradeType)) {
            for (UpgradeExecutionTimeType uett : UpgradeExecutionTimeType.getTypeKeys(false)) {
                if (!_phases.containsKey(uett)) {
                    // Placeholders are new objects on each call and are not stored in _phases.
                    phases.add(new UpgradePhaseInfo(this, uett, null, null));
                }
            }
        }

        // The number is set on the stored phase objects themselves, so each call renumbers them.
        Collections.sort(phases, Comparator.comparing(UpgradePhaseInfo::getPhase));
        int phaseNumber = 1;
        for (UpgradePhaseInfo phaseInfo : phases) {
            phaseInfo.setPhaseNumber(phaseNumber++);
        }
        return phases;
    }

    public UpgradeFileMismatchesInfo getFileMismatchesInfo() {
        return _fileMismatchesInfo;
    }

    public ProfilerFrame getVerifySchemaProfilerFrame() {
        return _verifySchemaProfilerFrame;
    }

    /**
     * Gets the statistics SQLs of the skipped update-statistics steps
     * @return UpdateStatsSQLs list
     */
    public List<String> getUpdateStatsSQLs() {
        return _updateStatsSQLs;
    }

    @Override
    public List<UpgradePhaseInfo> getChildren() {
        // Children are rebuilt on every call, so placeholder phases differ between calls.
        return getPhases();
    }

    public Map<String, List<UpgradeStatementInfo>> getTableNameToStatements() {
        return _tableNameToStatements;
    }

    /**
     * The walk starts at the stack's entry-point frame and finds phases at any depth beneath it.
     */
    private void visitStack(ProfilerStack stack) throws IOException {
        ProfilerFrame frame = stack.getEntryPointFrame();
        processProfilerFrame(frame);
    }

    /**
     * Top-level walk before any phase is found. A phase frame is recorded and its children go to
     * the phase-specific overload, so frames under a phase are never taken as new phases. A
     * mismatch-info frame is not walked further, and any other frame is searched through its
     * children.
     */
    private void processProfilerFrame(ProfilerFrame frame) {
        if (frame.getTag().getName().equals(UpgradeProfilerConstants.PHASE_TAG.getName())) {
            UpgradePhaseInfo phaseInfo = processPhaseFrame(frame);
            if (phaseInfo.getPhase() == UpgradeExecutionTimeType.TC_VERIFYSCHEMA) {
                _verifySchemaProfilerFrame = frame;
            }

            for (ProfilerFrame child : frame.getChildren()) {
                processProfilerFrame(child, phaseInfo);
            }
        } else if (frame.getTag().getName().equals(UpgradeProfilerConstants.LOG_FILE_MISMATCH_INFO_TAG.getName())) {
            // A later mismatch-info frame replaces the earlier one.
            _fileMismatchesInfo = new UpgradeFileMismatchesInfo(frame);
        } else {
            for (ProfilerFrame child : frame.getChildren()) {
                processProfilerFrame(child);
            }
        }
    }

    private UpgradePhaseInfo processPhaseFrame(ProfilerFrame frame) {
        // The phase type comes from the frame's TypecodeOfUpgradePhase property; the assert only
        // runs with assertions enabled.
        String upgradePhaseTypecode = frame.getPropertyValue("TypecodeOfUpgradePhase");
        UpgradeExecutionTimeType uett = UpgradeExecutionTimeType.getTypeKey(upgradePhaseTypecode);
        assert uett != null;
        UpgradePhaseInfo phaseInfo = new UpgradePhaseInfo<>(this, uett, getStartTime(frame), getEndTime(frame));
        _phases.put(uett, phaseInfo);
        return phaseInfo;
    }

    /**
     * Dispatch inside a phase by its type. The step, encrypt and version-action phases search down
     * to their matching frames and do not recurse below them here. The parameter phase only checks
     * direct children, gen-steps takes each direct child as a unit, and every other phase type
     * ignores its children.
     */
    private void processProfilerFrame(ProfilerFrame frame, UpgradePhaseInfo phaseInfo) {
        if (phaseInfo.getPhase() == UpgradeExecutionTimeType.TC_EXECUTESTEPS) {
            if (frame.getTag().getName().equals(UpgradeProfilerConstants.EXECUTE_STEP.getName())) {
                // The returned group is stored so the next execute-step frame can join it if it
                // has the same step name.
                _lastTypeOfStepInfo = processTypeOfStepFrame(frame, phaseInfo, _lastTypeOfStepInfo);
            } else {
                for (ProfilerFrame child : frame.getChildren()) {
                    processProfilerFrame(child, phaseInfo);
                }
            }
        } else if (phaseInfo.getPhase() == UpgradeExecutionTimeType.TC_ENCRYPTDECRYPT) {
            if (frame.hasProperty("TableNameToEncrypt")) {
                processEncryptStepFrame(frame, phaseInfo);
            } else {
                for (ProfilerFrame child : frame.getChildren()) {
                    processProfilerFrame(child, phaseInfo);
                }
            }
        } else if (phaseInfo.getPhase() == UpgradeExecutionTimeType.TC_VTBEFORESCHEMADIFF ||
                phaseInfo.getPhase() == UpgradeExecutionTimeType.TC_VTAFTERSCHEMADIFF ||
                phaseInfo.getPhase() == UpgradeExecutionTimeType.TC_VERSIONCHECKS ||
                phaseInfo.getPhase() == UpgradeExecutionTimeType.TC_CUSTOMPREUPGRADE ||
                phaseInfo.getPhase() == UpgradeExecutionTimeType.TC_CUSTOMPOSTUPGRADE ||
                phaseInfo.getPhase() == UpgradeExecutionTimeType.TC_CUSTOMVERSIONCHECKS) {
            if (frame.getTag().getName().equals(UpgradeProfilerConstants.EXECUTE_VERSION_ACTION.getName())) {
                processExecuteVersionActionFrame(frame, phaseInfo);
            } else {
                for (ProfilerFrame child : frame.getChildren()) {
                    processProfilerFrame(child, phaseInfo);
                }
            }
        } else if (phaseInfo.getPhase() == UpgradeExecutionTimeType.TC_DBPARAMETERS) {
            // No recursion here: only parameter-set frames that are direct children of the phase
            // frame are read.
            if (frame.getTag().getName().equals(UpgradeProfilerConstants.DATABASE_PARAMETER_SET_TAG.getName())) {
                processDatabaseParameterSet(frame);
            }
        } else if (phaseInfo.getPhase() == UpgradeExecutionTimeType.TC_GENSTEPS) {
            // Each direct child of the gen-steps phase frame becomes its own gen-steps entry.
            processGenStepsFrame(frame, phaseInfo);
        }
    }

    private void processGenStepsFrame(ProfilerFrame frame, UpgradePhaseInfo<UpgradeGenStepsInfo> phaseInfo) {
        UpgradeGenStepsInfo upgradeGenStepsInfo = new UpgradeGenStepsInfo(frame);
        phaseInfo.addChild(upgradeGenStepsInfo);

        // The frame itself, not its children, is passed on, so a DB frame at this level becomes a
        // statement directly; the null table name makes each statement look up its own.
        processProfilerFrame(frame, null, upgradeGenStepsInfo);
    }

    /**
     * Header children add column names and each row child starts a new row filled by its column
     * children in order; other children are skipped. Example: two headers and one row with two
     * columns give a one-row, two-column set.
     */
    private void processDatabaseParameterSet(ProfilerFrame frame) {
        UpgradeDatabaseParameterSetBuilder builder = new UpgradeDatabaseParameterSetBuilder();

        boolean upgradeConfig = frame.hasProperty("DatabaseParameterSetUpgrade");
        builder.withName(frame.getPropertyValue("DatabaseParameterSetName"));

        for (ProfilerFrame child : frame.getChildren()) {
            if (child.getTag().getName().equals(UpgradeProfilerConstants.DATABASE_PARAMETER_HEADER_TAG.getName())) {
                builder.addHeader(child.getPropertyValue("DatabaseParameterHeaderName"));
            } else if (child.getTag().getName().equals(UpgradeProfilerConstants.DATABASE_PARAMETER_ROW_TAG.getName())) {
                builder.newRow();
                for (ProfilerFrame grandChild : child.getChildren()) {
                    assert grandChild.getTag().getName().equals(UpgradeProfilerConstants.DATABASE_PARAMETER_COL_TAG.getName()) : grandChild.getTag().getName();
                    builder.addColValue(grandChild.getPropertyValue("DatabaseParameterColValue"));
                }
            }
        }
        UpgradeDatabaseParameterSet databaseParameterSet = builder.build();
        if (upgradeConfig) {
            // Only one parameter set may be flagged as the upgrade configuration.
            assert _upgradeConfigurationFromEmerald == null;
            _upgradeConfigurationFromEmerald = databaseParameterSet;
        }
        // The flagged set is also kept in the general list.
        _databaseParameterSets.add(databaseParameterSet);
    }

    /**
     * Adds one version-action entry, named and described from frame properties, to the phase.
     */
    private void processExecuteVersionActionFrame(ProfilerFrame frame, UpgradePhaseInfo<UpgradeVersionTriggerInfo> phaseInfo) {
        UpgradeVersionTriggerInfo versionTriggerInfo =
                new UpgradeVersionTriggerInfo(phaseInfo, frame.getPropertyValue("NameOfVersionAction"),
                        frame.getPropertyValue("DescriptionOfVersionAction"), getStartTime(frame), getEndTime(frame));
        phaseInfo.addChild(versionTriggerInfo);
        for (ProfilerFrame child : frame.getChildren()) {
            // A null table name is passed so each statement resolves its table from its own frame
            // or ancestors, stopping at this version-action frame.
            processProfilerFrame(child, null, versionTriggerInfo);
        }
    }

    /**
     * Merges consecutive frames with the same step name into one group. Example: names A, A, B, A
     * give three groups A, B, A, and the first two A steps share a group.
     */
    private UpgradeTypeOfStepInfo processTypeOfStepFrame(ProfilerFrame frame, UpgradePhaseInfo<UpgradeTypeOfStepInfo> phaseInfo, UpgradeTypeOfStepInfo lastTypeOfStepInfo) {
        String stepName = frame.getPropertyValue("NameOfStep");
        UpgradeTypeOfStepInfo typeOfStepInfo;
        if ((lastTypeOfStepInfo != null) && stepName.equals(lastTypeOfStepInfo.getName())) {
            typeOfStepInfo = lastTypeOfStepInfo;
        } else {
            typeOfStepInfo = new UpgradeTypeOfStepInfo(phaseInfo, stepName);
            phaseInfo.addChild(typeOfStepInfo);
        }
        processStepFrame(frame, typeOfStepInfo);

        return typeOfStepInfo;
    }

    private void processStepFrame(ProfilerFrame frame, UpgradeTypeOfStepInfo typeOfStepInfo) {
        // Step number, table, column, other info, reason and times all come from frame properties
        // and counters.
        UpgradeStepInfo stepInfo = new UpgradeStepInfo(typeOfStepInfo, frame.getCounterValue("NumOfStep"),
                frame.getPropertyValue("TableNameInStep"), frame.getPropertyValue("ColumnNameInStep"),
                frame.getPropertyValue("OtherInfoInStep"), frame.getPropertyValue("Reason"),
                getStartTime(frame), getEndTime(frame));
        typeOfStepInfo.addStep(stepInfo);

        for (ProfilerFrame child : frame.getChildren()) {
            // The step's table name is handed to its statements; when it is null, each DB frame
            // looks up TableName itself.
            processProfilerFrame(child, stepInfo.getTableName(), stepInfo);
        }
    }

    private void processEncryptStepFrame(ProfilerFrame frame, UpgradePhaseInfo<UpgradeEncryptStepInfo> phaseInfo) {
        UpgradeEncryptStepInfo encryptStepInfo =
                new UpgradeEncryptStepInfo(phaseInfo, frame.getPropertyValue("TableNameToEncrypt"),
                frame.getPropertyValue("ColumnsToEncrypt"), frame.getPropertyValue("ColumnsToDecrypt"),
                frame.getCounterValue("RowsAffected"), getStartTime(frame), getEndTime(frame),
                frame.getPropertyValue("SelectStatement"), frame.getPropertyValue("UpdateStatement"),
                frame.getCounterValue("SizeOfUpdateChunk"));
        // The first stats entry covers the update statement, from the frame's Count, Sum, SumSqr
        // and Max counters; each column-statistics child then adds one more entry.
        phaseInfo.addChild(encryptStepInfo);
        // Statistics of the update statement
        UpgradeEncryptStatsInfo updateStatementInfo =
                new UpgradeEncryptStatsInfo(encryptStepInfo, "Update statement", frame.getCounterValue("Count"),
                        frame.getCounterValue("Sum"), frame.getCounterValue("SumSqr"), frame.getCounterValue("Max"));
        encryptStepInfo.addUpgradeEncryptStats(updateStatementInfo);

        // Statistics of the encryption operations
        for (ProfilerFrame child : frame.getChildren()) {
            // Only direct children are checked, and the overload below ignores any frame that is
            // not column statistics.
            processProfilerFrame(child, encryptStepInfo);
        }
    }

    private void processProfilerFrame(ProfilerFrame frame, UpgradeEncryptStepInfo encryptStepInfo) {
        if (frame.getTag().getName().equals(UpgradeProfilerConstants.ENCRYPT_COLUMN_STATISTICS.getName())) {
            String columnName = frame.getPropertyValue("ColumnName");
            // The label names the column so the per-column entries can be told apart from the
            // update-statement entry.
            UpgradeEncryptStatsInfo encryptStatsInfo =
                    new UpgradeEncryptStatsInfo(encryptStepInfo, "Encryption operation for column " + columnName,
                            frame.getCounterValue("Count"), frame.getCounterValue("Sum"), frame.getCounterValue("SumSqr"),
                            frame.getCounterValue("Max"));
            encryptStepInfo.addUpgradeEncryptStats(encryptStatsInfo);
        }
    }

    /**
     * Statement type in effect while walking; set by update or insert-select builder frames under
     * a version-action parent and restored after their subtree.
     */
    private StatementType _statementType = null;

    @SuppressWarnings({"unchecked"})
    private <PT> void processProfilerFrame(ProfilerFrame frame, String tableName, UpgradeStatementInfoContainer<PT> parent) {
        if (ProfilerTag.isDBTag(frame.getTag())) {
            if (tableName == null) {
                // Looks upward from this frame and stops at a version-action frame, so a table
                // name is never taken from outside the action.
                tableName = getFirstPropertyValue(frame, "TableName");
            }
            int counterValue;
            // Frames without a Rows counter record zero rows.
            if (frame.hasCounter("Rows")) {
                counterValue = frame.getCounterValue("Rows");
            } else {
                counterValue = 0;
            }
            String sql = frame.getPropertyValue("Sql");

            // A case-insensitive SELECT with a trailing space gets no type, so reads are not
            // labelled as update or insert-select. Example: "select * from t" gives null, and
            // "UPDATE t SET ..." gives the type currently set.
            StatementType statementType = (sql.regionMatches(true, 0, "SELECT ", 0, "SELECT ".length())) ?
                    null :
                    _statementType;

            UpgradeStatementInfo<PT> statementInfo = new UpgradeStatementInfo<PT>(parent, statementType, tableName,
                    sql, frame.getPropertyValue("Values"), getFirstPropertyValue(frame, "QueryDescription"),
                    counterValue, getStartTime(frame), getEndTime(frame));
            if (tableName != null) {
                // Lower-casing puts "Foo" and "FOO" in the same list.
                List<UpgradeStatementInfo> statementList = _tableNameToStatements.get(tableName.toLowerCase());
                if (statementList == null) {
                    statementList = new ArrayList<>();
                    _tableNameToStatements.put(tableName.toLowerCase(), statementList);
                }
                statementList.add(statementInfo);
            }
            parent.addStatement(statementInfo);
        } else if (frame.getTag().getName().equals(UpgradeProfilerConstants.UPDATE_STATS_SKIPPED_TAG.getName())) {
            String sql = frame.getPropertyValue("StatisticsSQL");
            if (sql != null) {
              // SQL wrapped in braces is unwrapped and a semicolon is appended, so "{X}" becomes
              // "X;" and "Y" becomes "Y;".
              if (sql.charAt(0) == '{') {
                // Unwrap a SQL that is passed in braces
                assert(sql.charAt(sql.length()-1)=='}') : sql;
                sql = sql.substring(1, sql.length() - 1);
              }
              sql = sql + ";";
              _updateStatsSQLs.add(sql);
            }
        } else {
            // Saved so the type set by this frame only covers its own subtree.
            StatementType previousStatementType = _statementType;
            // The builder tags only count under a version-action parent; under a step or gen-steps
            // parent the type is left as it is.
            if (parent instanceof UpgradeVersionTriggerInfo) {
                if (frame.getTag().getName().equals(IBeforeUpgradeUpdateBuilder.UPDATE_PROFILER_TAG.getName())) {
                    _statementType = StatementType.Update;
                } else if (frame.getTag().getName().equals(IBeforeUpgradeInsertSelectBuilder.INSERT_SELECT_PROFILER_TAG.getName())) {
                    _statementType = StatementType.InsertSelect;
                }
            }

            for (ProfilerFrame child : frame.getChildren()) {
                processProfilerFrame(child, tableName, parent);
            }

            // Restored once this frame's subtree has been walked, so a type set here does not reach
            // DB frames that come after this frame.
            _statementType = previousStatementType;
        }
    }

    private Date getStartTime(ProfilerFrame frame) {
        // Absolute start time, the root stack's start plus the frame's offset; both constructors
        // need a root stack for this.
        return new Date(_rootStack.getStartTime() + frame.getOffset());
    }

    private Date getEndTime(ProfilerFrame frame) {
        // End time adds the frame's elapsed time to its start time.
        return new Date(_rootStack.getStartTime() + frame.getOffset() + frame.getElapsedTime());
    }

    /**
     * Retrieves the UpgradeVTDBMSDump of the given version action
     * @param versionActionName name of the version action of the dump to be retrieved
     * @return UpgradeVTDBMSDump entity or null
     */
    public UpgradeVTDBMSDump getDBMSDump(String versionActionName){
        // Returns null when no dump was recorded for that version action.
        return _dbmsDumps.get(versionActionName);
    }

    /**
     * Gets the collection with the UpgradeVTDBMSDump entities
     * @return collection with UpgradeVTDBMSDump entities
     */
    public Collection<UpgradeVTDBMSDump> getDbmsDumps(){
        return _dbmsDumps.values();
    }

    /**
     * Adds no container-specific columns to the phase table.
     */
    @Override
    public void addColumnsBasedOnContainer(UpgradeInfoPagePrinter printer, UpgradeInstanceInfo upgradeInstanceInfo, HtmlTableBuilder<UpgradePhaseInfo> tableBuilder){

    }

    @Override
    public String getContainmentTitle() {
        return "Phases";
    }

    @Override
    public HtmlPage getPage() {
        return _childPage;
    }

    @Override
    public void setPage(HtmlPage page) {
        // The child page may be set only once, as the assert checks.
        assert _childPage == null;
        _childPage = page;
    }

    @Override
    public Date getStartTime() {
        // Without an instance, the root stack's start time is used.
        if (_upgradeInstance == null) {
            return new Date(_rootStack.getStartTime());
        }
        return _upgradeInstance.getStartTime();
    }

    @Override
    public Date getEndTime() {
        if (_upgradeInstance == null) {
            // Without an instance, the end is the root start plus the stack's total elapsed time.
            return new Date(_rootStack.getStartTime() + _rootStack.getTotalElapsedTime());
        }
        return _upgradeInstance.getEndTime();
    }

    @Override
    public Integer getExecDurationInSeconds() {
        if (_upgradeInstance == null) {
            // Divides the total elapsed time by 1000 and rounds half up: 2499 gives 2, 2500 gives
            // 3.
            return _rootStack.getTotalElapsedTime() / 1000 + ((_rootStack.getTotalElapsedTime() % 1000 >= 500) ? 1 : 0);
        }
        return _upgradeInstance.getExecDurationInSeconds();
    }

    @Override
    public Integer getTotalAnalyzedDurationOfParentContainer() {
        // The whole upgrade is its own parent total, so phase shares are measured against its
        // duration.
        return getExecDurationInSeconds();
    }

    @Override
    public Integer getSourcePlMajorVersion() {
        if (_upgradeInstance == null) {
            // Without an instance, each version number is read from a property of the root
            // entry-point frame.
            return getVersionValue("SOURCE_PL_MAJOR_VERSION");
        }
        return _upgradeInstance.getSourcePlMajorVersion();
    }

    @Override
    public Integer getSourcePlMinorVersion() {
        if (_upgradeInstance == null) {
            return getVersionValue("SOURCE_PL_MINOR_VERSION");
        }
        return _upgradeInstance.getSourcePlMinorVersion();
    }

    @Override
    public Integer getSourceAppMajorVersion() {
        if (_upgradeInstance == null) {
            return getVersionValue("SOURCE_APP_MAJOR_VERSION");
        }
        return _upgradeInstance.getSourceAppMajorVersion();
    }

    @Override
    public Integer getSourceAppMinorVersion() {
        if (_upgradeInstance == null) {
            return getVersionValue("SOURCE_APP_MINOR_VERSION");
        }
        return _upgradeInstance.getSourceAppMinorVersion();
    }

    @Override
    public Integer getSourceExtensionsVersion() {
        if (_upgradeInstance == null) {
            return getVersionValue("SOURCE_EXTENSIONS_VERSION");
        }
        return _upgradeInstance.getSourceExtensionsVersion();
    }

    @Override
    public Integer getTargetPlMajorVersion() {
        if (_upgradeInstance == null) {
            return getVersionValue("TARGET_PL_MAJOR_VERSION");
        }
        return _upgradeInstance.getTargetPlMajorVersion();
    }

    @Override
    public Integer getTargetPlMinorVersion() {
        if (_upgradeInstance == null) {
            return getVersionValue("TARGET_PL_MINOR_VERSION");
        }
        return _upgradeInstance.getTargetPlMinorVersion();
    }

    @Override
    public Integer getTargetAppMajorVersion() {
        if (_upgradeInstance == null) {
            return getVersionValue("TARGET_APP_MAJOR_VERSION");
        }
        return _upgradeInstance.getTargetAppMajorVersion();
    }

    @Override
    public Integer getTargetAppMinorVersion() {
        if (_upgradeInstance == null) {
            return getVersionValue("TARGET_APP_MINOR_VERSION");
        }
        return _upgradeInstance.getTargetAppMinorVersion();
    }

    @Override
    public Integer getTargetExtensionsVersion() {
        if (_upgradeInstance == null) {
            return getVersionValue("TARGET_EXTENSIONS_VERSION");
        }
        return _upgradeInstance.getTargetExtensionsVersion();
    }

    private Integer getVersionValue(String property) {
        // A missing property gives null, while a non-numeric value makes parseInt throw
        // NumberFormatException.
        String value = _rootStack.getEntryPointFrame().getPropertyValue(property);
        if (value == null) {
            return null;
        }
        return Integer.parseInt(value);
    }

    public Boolean isDeferredUpgradeCompleted() {
        if (_upgradeInstance == null) {
            // Null means unknown: a bare profiler stack holds no deferred-task state.
            return null;
        }
        return _upgradeInstance.isDefdTasksCompleted();
    }

    public String getUpgradeType() {
        // An upgrade instance without profiler stacks has no root stack
        if (_rootStack == null) {
            return null;
        }
        // getPhases reads this value to decide whether to list unrecorded phases.
        return _rootStack.getEntryPointFrame().getPropertyValue("UpgradeType");
    }

    /**
     * Walks from the frame up through its parents until one has the property. A version-action
     * frame ends the search with null even if it has the property. Example: a DB frame without
     * TableName under a frame with TableName X gives X.
     */
    private String getFirstPropertyValue(ProfilerFrame frame, String property) {
        if (frame.getTag().getName().equals(UpgradeProfilerConstants.EXECUTE_VERSION_ACTION.getName())) {
            return null;
        } else if (frame.hasProperty(property)) {
            return frame.getPropertyValue(property);
        } else if (frame.getParent() != null) {
            return getFirstPropertyValue(frame.getParent(), property);
        }
        return null;
    }
}
