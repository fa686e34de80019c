/*
 * Collects database data distribution statistics as a single-phase batch process. It turns the
 * optional run parameters into a DataDistRunParms, then gathers typelists for subtyping, ad hoc
 * requests, application-specific custom SQL requests and per-table column lists, and hands them
 * all to the data model's generateDataDistribution. The custom requests travel in one shared map
 * from table to distribution type to request list. Each builder method composes SQL text plus
 * result column labels and value types and files the request through _dataDistributionSupport.
 * Subclasses supply application typelists and extra nullable columns through two abstract hooks,
 * and may override the protected column-set and query builders.
 */
package com.elnovio.pl.system.database.datamodel.datadistribution;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.commons.typelist.SubtypeKeyUtil;
import com.elnovio.pl.domain.archiving.DomainGraphSupport;
import com.elnovio.pl.system.batchprocessing.SinglePhaseBatchProcess;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datadistribution.DataDistributions;
import com.elnovio.pl.system.database.datadistribution.DataDistributionsLoader;
import com.elnovio.pl.system.database.datadistribution.DataDistributionsLoaderImpl;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeKeyColumn;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.BatchProcessException;
import com.elnovio.pl.system.exception.ParameterTypeException;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Activity;
import entity.ActivityPattern;
import entity.Address;
import entity.Contact;
import entity.Credential;
import entity.DataGenInfo;
import entity.DataGenInfoDetail;
import entity.DatabaseDataDist;
import entity.DynamicAssignmentState;
import entity.Editable;
import entity.Group;
import entity.GroupUser;
import entity.History;
import entity.MaxKey;
import entity.Message;
import entity.MessageHistory;
import entity.Person;
import entity.RootInfo;
import entity.Sequence;
import entity.User;

import gw.api.database.DatePart;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.util.TypeUtil;
import gw.datatype.GWJdbcType;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.ITypeList;
import org.apache.commons.collections.map.MultiValueMap;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import typekey.ActivityStatus;
import typekey.ActivityType;
import typekey.ApprovalStatus;
import typekey.AssignmentStatus;
import typekey.BatchProcessType;
import typekey.Country;
import typekey.DataDistributionType;
import typekey.DataGenActionType;
import typekey.DataGenStatusType;
import typekey.GeocodeStatus;
import typekey.HistoryType;
import typekey.NoteSecurityType;
import typekey.Priority;
import typekey.State;
import typekey.ValidationLevel;
import typekey.WorkItemStatusType;
import typekey.WorkflowActionType;
import typekey.WorkflowActiveState;
import typekey.WorkflowHandler;
import typekey.WorkflowState;
import typekey.ZoneType;

/**
 * The batch type is fixed to TC_DATADISTRIBUTION in the constructor, so every subclass runs under
 * that one process type.
 */
public abstract class DataDistributionBatchProcess
    extends SinglePhaseBatchProcess {

    /**
     * Typelists appended after the per-table subtype typelists and any application typelists
     * whenever typelist table distributions are requested; each entry is resolved once, when the
     * class is initialised.
     */
    private static final ITypeList[] GLOBAL_TYPELISTS = new ITypeList[]{
            AssignmentStatus.TYPE.get(),
            ActivityStatus.TYPE.get(),
            ActivityType.TYPE.get(),
            ApprovalStatus.TYPE.get(),
            BatchProcessType.TYPE.get(),
            Country.TYPE.get(),
            GeocodeStatus.TYPE.get(),
            NoteSecurityType.TYPE.get(),
            State.TYPE.get(),
            WorkItemStatusType.TYPE.get(),
            WorkflowActionType.TYPE.get(),
            WorkflowActiveState.TYPE.get(),
            WorkflowHandler.TYPE.get(),
            WorkflowState.TYPE.get(),
            ZoneType.TYPE.get(),
            Priority.TYPE.get(),
            ValidationLevel.TYPE.get(),
    };

    /**
     * Raw constructor arguments; null stands for default run parameters, and an empty array is
     * folded into null so both cases take the same path.
     */
    private Object[] _args = null;

    /**
     * Taken from the data model once at construction and used by the request builders to file
     * requests, resolve column names and read the database.
     */
    public DataDistributionSupport _dataDistributionSupport = null;

    /**
     * Runs getDatabase() during construction, so a database with a data model must be reachable
     * before the process object is created.
     */
    public DataDistributionBatchProcess(Object[] args) {
        super(BatchProcessType.TC_DATADISTRIBUTION);
        // Array lengths are never negative, so this turns only a zero-length array into null; new
        // Object[0] becomes null while a one-element array is kept as given.
        _args = args != null && args.length <= 0 ? null : args;
        _dataDistributionSupport = getDatabase().getDataModel().getDataDistributionSupport();
    }

    /**
     * Accepts exactly two shapes: no arguments, or a single DataDistRunParms. Anything else, such
     * as two arguments or one String, raises ParameterTypeException wrapping a
     * BatchProcessException of this process type rather than returning false.
     */
    @Override
    public boolean checkInitialConditions() {
        Object[] args = _args;  // cache reference to field
        // The null test reads the field and the length test the local copy; both refer to the same
        // array, and the null test must come first so args.length is never read on null.
        if (_args == null || (args.length == 1 && (args[0] instanceof DataDistRunParms))) {
            return true;
        } else {
            throw new ParameterTypeException("First argument to DataBaseBatchProcess, if provided, must be DataDistRunParms",
                                             new BatchProcessException(getType()));
        }
    }

    /**
     * Final, so subclasses shape the run only through the protected builders and abstract hooks.
     * The order matters: typelists are fixed first, ad hoc requests enter the map next,
     * buildRunParms then adds application requests and column maps, and only then does the data
     * model run everything.
     */
    @Override
    public final void doWork() {
        final DataDistRunParms runParms;
        // Repeats the argument check from checkInitialConditions so doWork also rejects bad
        // arguments on its own; a null argument list yields default parameters.
        if (_args == null) {
            runParms = new DataDistRunParms();
        } else if (_args.length == 1 && (_args[0] instanceof DataDistRunParms)) {
            runParms = (DataDistRunParms) _args[0];
        } else {
            throw new ParameterTypeException("First argument to DataBaseBatchProcess, if provided, must be DataDistRunParms",
                                             new BatchProcessException(getType()));
        }

        // Computed from runParms before the ad hoc and application requests are added; an empty
        // array results when typelist table distributions are not requested.
        final ITypeList[] tlists = buildListOfTypelistsForSubtyping(runParms);

        // outer map is from AbstractTable objects to a map of DataDistributionType -> List<CustomDataDistributionRequest>
        final Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customDistsMap
                = new HashMap<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>>();

        final boolean collectAdHocDistributions = runParms.isCollectAdHocDistributions();

        // Ad hoc requests come from the distributions loader and are validated into customDistsMap
        // before buildRunParms runs, so application requests added later join the same per-table
        // lists.
        if (collectAdHocDistributions) {
          DataDistributionsLoader loader = new DataDistributionsLoaderImpl();
          DataDistributions dataDistributions = loader.getDataDistributions();
          _dataDistributionSupport.validateAndStoreAdhocRequests(customDistsMap, dataDistributions, runParms);
        }


        // Changes runParms in place by setting the column maps and adds to customDistsMap; both
        // must be complete before generateDataDistribution reads them.
        buildRunParms(runParms, customDistsMap);

        final DataModel dm = getDatabase().getDataModel();

        // The profiler frame is popped in finally so the profiler stack stays balanced even when
        // distribution generation throws.
        final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.DATA_DISTRIBUTION);
        try {
            dm.generateDataDistribution(tlists, customDistsMap, runParms);
        } finally {
            Profiler.pop(profilerFrame);
        }

        // Reached only if generation returns normally; a whole run counts as a single completed
        // operation.
        setOperationsCompleted(1);
    }

    /**
     * Each collect flag on runParms gates one kind of work: application custom requests go into
     * customDistsMap, while boolean, date, hour, value-group and nullable column lists become
     * MultiValueMaps keyed by table name and are stored back on runParms. A flag left false leaves
     * its map unset on runParms rather than empty.
     */
    protected void buildRunParms(DataDistRunParms runParms,
                                 Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customDistsMap) {

        // Application requests are added only under the app-specific flag; they share
        // customDistsMap with any ad hoc requests already placed there.
        if (runParms.isCollectAppSpecificDistributions()) {
            getApplSpecificDataDists(customDistsMap, runParms);
        }

        final boolean booleanCol = runParms.isCollectBooleanDistributions();

        if (booleanCol) {
            // MultiValueMap.put adds to a collection per key instead of replacing, so two boolean
            // columns of one table both end up under that table name.
            MultiValueMap booleanColDistsMap = new MultiValueMap();
            for (final IColumnPropertyInfo colPropInfo : addBooleanColumnDistributions()) {
                IEntityType entityIntrinsicType = colPropInfo.getOwnersType_Entity();
                // Each property is turned into its physical table name through its owning entity
                // type and into its physical column name through the internal property view.
                String tableName = TableMetadata.getTableName(entityIntrinsicType);
                String colName = InternalMethods.asIEntityPropInfoInternal(colPropInfo).getColumnName();
                booleanColDistsMap.put(tableName, colName);
            }
            runParms.setBooleanColDistsMap(booleanColDistsMap);
        }

        final boolean rowsByDow = runParms.isCollectDateAnalysisDistributions();

        // The day-of-week and hour maps both depend on this single date-analysis flag; the two
        // column sets differ, so each is built from its own provider method.
        if (rowsByDow) {
            MultiValueMap dateAnalysisColDistsMap = new MultiValueMap();
            for (final IColumnPropertyInfo colPropInfo : addDateAnalysisColumnDistributions()) {
                IEntityType entityIntrinsicType = colPropInfo.getOwnersType_Entity();
                String tableName = TableMetadata.getTableName(entityIntrinsicType);
                String colName = InternalMethods.asIEntityPropInfoInternal(colPropInfo).getColumnName();
                dateAnalysisColDistsMap.put(tableName, colName);
            }
            runParms.setDateAnalysisColDistsMap(dateAnalysisColDistsMap);

            // Built from addHourAnalysisColumnDistributions, which leaves out the Activity date
            // columns present in the date set.
            MultiValueMap hourAnalysisColDistsMap = new MultiValueMap();
            for (final IColumnPropertyInfo colPropInfo : addHourAnalysisColumnDistributions()) {
                IEntityType entityIntrinsicType = colPropInfo.getOwnersType_Entity();
                String tableName = TableMetadata.getTableName(entityIntrinsicType);
                String colName = InternalMethods.asIEntityPropInfoInternal(colPropInfo).getColumnName();
                hourAnalysisColDistsMap.put(tableName, colName);
            }
            runParms.setHourAnalysisColDistsMap(hourAnalysisColDistsMap);
        }

        // Raw requests name entity properties; this block resolves them into physical column names
        // per table, then makes sure each denorm column that needs a linguistic transform is
        // covered by some request.
        if (runParms.isCollectValueGroupDistributions()) {
            // List of ValueGroupDistRequest objects
            MultiValueMap valueGroupDistsMap = new MultiValueMap();
            for (final RawValueGroupDistRequest rawRequest : addGenericGroupDistributions()) {
                IEntityPropertyInfo columns[] = rawRequest.getIEntityPropertyInfos();
                assert columns != null;
                assert columns.length > 0;
                // Each raw request must name at least one property; the first property's owner
                // type decides the table the request is filed under.
                IEntityType ownerType = null;
                String colNames[] = new String[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    final IEntityPropertyInfo dbColumn = columns[i];
                    if (ownerType == null) {
                        ownerType = dbColumn.getOwnersType_Entity();
                    } else {
                        // Later properties must share the first one's root type, so a request can
                        // mix properties of a type and its subtypes but not properties of
                        // unrelated root types.
                        assert ownerType.getRootType().equals(dbColumn.getOwnersType_Entity().getRootType());
                    }
                    // A column that supports linguistic search is measured through its linguistic
                    // denorm column instead of the original; other properties keep their own
                    // column name.
                    if (InternalMethods.asIQueryablePropertyInfoInternal(dbColumn).isColumn() &&
                            InternalMethods.asIColumnPropInfoInternal(InternalMethods.asIEntityPropInfoInternal(dbColumn).asColumn()).isSupportsLinguisticSearch()) {
                        colNames[i] = InternalMethods.asIEntityPropInfoInternal(
                                InternalMethods.asIColumnPropInfoInternal(
                                        InternalMethods.asIEntityPropInfoInternal(dbColumn).asColumn()).getLinguisticDenormColumn())
                                .getColumnName();
                    } else {
                        colNames[i] = InternalMethods.asIEntityPropInfoInternal(dbColumn).getColumnName();
                    }
                }
                // The table comes from the first property's owner; the predicate and extended
                // description are carried over unchanged.
                final String tableName = TableMetadata.getTableName(ownerType);
                final ValueGroupDistRequest vgdr = new ValueGroupDistRequest(colNames, rawRequest.getPredicate(), rawRequest.getExtendedDescription());
                valueGroupDistsMap.put(tableName, vgdr);
            }

            // For denorm columns that require a linguistic transform, make sure that a value group distribution is done

            for (final DBTable dbTable : getDatabase().getDataModel().getDBTables()) {
                // Existing requests for this table, looked up by the same table name used as the
                // key above; null when no declared request targets the table.
                List<ValueGroupDistRequest> requests = (List<ValueGroupDistRequest>) valueGroupDistsMap.get(dbTable.getName());

                for (final SourceColumn sourceColumn : dbTable.getPhysicalColumns()) {
                    if (sourceColumn.isDenorm() && sourceColumn.requiresLinguisticTransform()) {
                        String denormSourceColumnName = sourceColumn.getName();
                        // See if we've already added a ValueGroupDistRequest for this column
                        boolean found = false;
                        // The match is case-insensitive against every column of every existing
                        // request, so a multi-column request that includes the denorm column also
                        // counts as covering it.
                        if (requests != null) {
                            for (final ValueGroupDistRequest request : requests) {
                                String[] columnNames = request.getColumnNames();
                                for (String columnName : columnNames) {
                                    if (denormSourceColumnName.equalsIgnoreCase(columnName)) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    break;
                                }
                            }
                        }

                        // Adds a single-column request with no predicate for a denorm column not
                        // yet covered; each such column of a table gets its own request.
                        if (!found) {
                            String colNames[] = new String[1];
                            colNames[0] = denormSourceColumnName;
                            final ValueGroupDistRequest vgdr = new ValueGroupDistRequest(colNames, null,
                                                                                 "Generated generic group distribution for column that supports linguistic search");
                            valueGroupDistsMap.put(dbTable.getName(), vgdr);
                        }
                    }
                }
            }


            // Stored only after both the declared and the generated requests are in the map.
            runParms.setValueGroupDistsMap(valueGroupDistsMap);
        }

        final boolean nullable = runParms.isCollectNullableColumnDistributions();

        // The nullable-column list comes from the private addNullableColumnDistributions(), which
        // ends by calling the subclass hook.
        if (nullable) {
            MultiValueMap nullableColDistsMap = new MultiValueMap();
            for (final IColumnPropertyInfo colPropInfo : addNullableColumnDistributions()) {
                IEntityType entityIntrinsicType = colPropInfo.getOwnersType_Entity();
                String tableName = TableMetadata.getTableName(entityIntrinsicType);
                String colName = InternalMethods.asIEntityPropInfoInternal(colPropInfo).getColumnName();
                nullableColDistsMap.put(tableName, colName);
            }
            runParms.setNullableColDistsMap(nullableColDistsMap);
        }
    }

    /**
     * Returns an empty array unless typelist table distributions are requested. Otherwise it walks
     * persistent tables in the order getSafelyOrderedPersistentTables returns, adds the subtype
     * typelist of each table's root type when it has one, then application typelists when
     * application distributions are also requested, then GLOBAL_TYPELISTS. The list is not
     * de-duplicated: tables whose types share a root each add that root's typelist.
     */
    protected ITypeList[] buildListOfTypelistsForSubtyping(DataDistRunParms runParms) {
        final List<ITypeList> typeLists = new ArrayList<ITypeList>();
        if (runParms.isCollectTypeListTableDistribution()) {
            List<TableMetadata> safelyOrderedPersistentTables = DatabaseDependencies.getTableMetadataFactory().getSafelyOrderedPersistentTables();
            for (TableMetadata persistentTable : safelyOrderedPersistentTables) {

                  // Only look at the root type
                ITypeList subtypeTypeListForType = SubtypeKey.getSubtypeTypeListForType(persistentTable.getType().getRootType());

                // A root type without subtypes has no subtype typelist and contributes nothing.
                if (subtypeTypeListForType != null) {
                    typeLists.add(subtypeTypeListForType);
                }
            }

            // Application typelists need both the typelist flag and the application-specific flag
            // to appear.
            if (runParms.isCollectAppSpecificDistributions()) {
                typeLists.addAll(getApplicationSpecificTypeLists());
            }

            typeLists.addAll(Arrays.asList(GLOBAL_TYPELISTS));
        }
        return typeLists.toArray(new ITypeList[typeLists.size()]);
    }

    /**
     * Runs each application builder in a fixed sequence, all writing into the same customDataDists
     * map; only the history builder needs runParms.
     */
    protected void getApplSpecificDataDists(
            Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customDataDists, DataDistRunParms runParms) {
        addHistoryCustomDataDistributions(customDataDists, runParms);
        addUserCustomDataDistributions(customDataDists);
        addDataGenDataDistributions(customDataDists);
        addMaxKeyDataDistributions(customDataDists);
        addSequenceDataDistributions(customDataDists);
        addActivityCustomDataDistributions(customDataDists);
        addMessagingCustomDataDistributions(customDataDists);
        addAssignmentCustomDataDistributions(customDataDists);
        addContactCustomDataDistributions(customDataDists);
        addCredentialCustomDataDistributions(customDataDists);
    }

    /**
     * Builds length distributions for three Contact denorm columns: one request over all rows,
     * plus one per subtype of the column's owner type restricted to that subtype and its
     * descendants. For an owner type with subtypes A and B, where B extends A, each column yields
     * three requests: all rows, A covering A and B, and B covering B alone.
     */
    private void addContactCustomDataDistributions(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customDataDists) {
        DBTable contactTable = getDatabase().getDataModel().getDBTable(Contact.TYPE.get());

        DBColumn firstNameDenormColumn = contactTable.getDBColumn("firstnamedenorm");
        DBColumn lastNameDenormColumn = contactTable.getDBColumn("lastnamedenorm");
        DBColumn nameDenormColumn = contactTable.getDBColumn("namedenorm");

        List<CustomDataDistributionRequest> customContactRequests = new ArrayList<CustomDataDistributionRequest>();

        // Both result columns are counts of type Long: the length value and how many rows have
        // that length.
        Class columnTypes[] = {Long.class, Long.class};
        String columnNames[] = {"Length", "Number of instances of this length"};
        DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC;

        for (DBColumn column : new DBColumn[]{firstNameDenormColumn, lastNameDenormColumn, nameDenormColumn}) {
            // The cast needs each of these columns to be a SourceColumn with a single owner entity
            // type, and getDBColumn must find all three names on the Contact table.
            IEntityType iEntityType = ((SourceColumn) column).getSingleOwnerEntityType();
            CustomDataDistributionRequest request =
                    new CustomDataDistributionRequest(
                            contactTable.getName(),
                            getSQLForDataLengthDistribution(contactTable, column, null),
                            "Distribution of " + column.getName() + "s by length",
                            columnNames,
                            columnTypes,
                            ddType,
                            0,
                            iEntityType);
            customContactRequests.add(request);

            // Now add request for each subtype
            for (IEntityType iet : iEntityType.getAllSubtypes()) {
                // Builds the ' subtype IN (...) ' clause for this subtype and everything beneath
                // it, which getSQLForDataLengthDistribution appends after ' AND '.
                String optionalPredicate = getRestrictionOnAllSubtypesInHierarchy(iet);

                request =
                        new CustomDataDistributionRequest(
                                contactTable.getName(),
                                getSQLForDataLengthDistribution(contactTable, column, optionalPredicate),
                                "Distribution of " + column.getName() + "s for " + iet.getDisplayName() + " by length",
                                columnNames,
                                columnTypes,
                                ddType,
                                0,
                                iet);

                customContactRequests.add(request);
            }
        }


        // All requests for the three columns are filed in one call under the Contact table with
        // the app-specific type.
        _dataDistributionSupport.addRequestsToMap(customDataDists, contactTable, customContactRequests, ddType);
    }

    /**
     * Same length distribution as for Contact, but for the Credential username denorm column only,
     * with no per-subtype breakdown.
     */
    private void addCredentialCustomDataDistributions(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customDataDists) {
        DBTable credentialTable = getDatabase().getDataModel().getDBTable(Credential.TYPE.get());

        DBColumn userNameDenormColumn = credentialTable.getDBColumn("usernamedenorm");

        List<CustomDataDistributionRequest> customContactRequests = new ArrayList<CustomDataDistributionRequest>();

        Class columnTypes[] = {Long.class, Long.class};
        String columnNames[] = {"Length", "Number of instances of this length"};
        DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC;

        for (DBColumn column : new DBColumn[]{userNameDenormColumn}) {
            IEntityType iEntityType = ((SourceColumn) column).getSingleOwnerEntityType();
            CustomDataDistributionRequest request =
                    new CustomDataDistributionRequest(
                            credentialTable.getName(),
                            getSQLForDataLengthDistribution(credentialTable, column, null),
                            "Distribution of " + column.getName() + "s by length",
                            columnNames,
                            columnTypes,
                            ddType,
                            0,
                            iEntityType);
            customContactRequests.add(request);

        }


        _dataDistributionSupport.addRequestsToMap(customDataDists, credentialTable, customContactRequests, ddType);
    }

    /**
     * Builds a length histogram query: length of each non-null value, row count per length, most
     * common length first. With column C on table T, length function L and count function N it
     * yields 'SELECT L(C), N(*) FROM T WHERE C IS NOT NULL  GROUP BY L(C) ORDER BY N(*) DESC',
     * with ' AND <predicate>' inserted before GROUP BY when a predicate is given.
     */
    protected String getSQLForDataLengthDistribution(DBTable table, DBColumn column, final String optionalPredicate) {
        StringBuilder sb = new StringBuilder();

        // The length expression comes from DBSupport so the SQL function fits the database in use;
        // the same text is repeated in GROUP BY because the select list gives it no alias.
        String lengthFunction = getDatabase().getDBSupport().getStringLengthBuiltInFunction(column.getName());

        sb.append("SELECT ").
                append(lengthFunction).append(", ").
                append(DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction()).append("(*) FROM ").
                append(table.getName()).
                append(" WHERE ").append(column.getName()).append(" IS NOT NULL ");

        // A null predicate leaves the query over every non-null row; the predicate text is
        // inserted as given, so it must already be valid SQL such as the subtype IN list.
        if (optionalPredicate != null) {
          sb.append(" AND ").append(optionalPredicate);
        }

        sb.append(" GROUP BY ").
                append(lengthFunction).
                append(" ORDER BY ").append(DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction()).append("(*) DESC");

        return sb.toString();
    }

    /**
     * One request counting activities per activity pattern. The LEFT OUTER JOIN keeps activities
     * with no pattern; they appear as a single group whose code and pattern ID are null. Rows are
     * ordered by count, largest first.
     */
    private void addActivityCustomDataDistributions(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distsMap) {

        DBTable activityTable = getDatabase().getDataModel().getDBTable(Activity.TYPE.get());
        String activityTableName = activityTable.getName();
        final DBTable activityPatternTable = getDatabase().getDataModel().getDBTable(ActivityPattern.TYPE.get());
        final String activityPatternTableName = activityPatternTable.getName();
        String activityPatternDotID = activityPatternTableName + ".ID";

        DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC;

        List<CustomDataDistributionRequest> customActivityRequests = new ArrayList<CustomDataDistributionRequest>();

        // code and activitypatternid are left unqualified, so each must name a column in only one
        // of the two joined tables.
        String query = "SELECT code, " + activityPatternDotID + ", " + DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction() + "(*) FROM " + activityTableName +
                " LEFT OUTER JOIN " + activityPatternTableName + " ON activitypatternid = " + activityPatternDotID + " GROUP BY code, " + activityPatternDotID + " ORDER BY " + DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction() + "(*) DESC ";
        String description = "Distribution of activities by activity pattern.";
        String columnNames[] = {"Activity pattern code", "Activity pattern ID", "Number of Activities"};
        Class columnTypes[] = {String.class, Long.class, Long.class};

        CustomDataDistributionRequest request =
                new CustomDataDistributionRequest(
                        activityTable.getName(), query, description, columnNames, columnTypes, ddType, 0, Activity.TYPE.get());
        customActivityRequests.add(request);

        _dataDistributionSupport.addRequestsToMap(distsMap, activityTable, customActivityRequests, ddType);
    }

    /**
     * Boolean columns whose true/false split is collected: three Activity flags, Group world
     * visibility, and the root-info archive exclusion flag when domain graph support with a root
     * info type is configured. Subclasses can override to change the set.
     */
    protected Set<IColumnPropertyInfo> addBooleanColumnDistributions() {
        final Set<IColumnPropertyInfo> columnPropertyInfoSet = new HashSet<IColumnPropertyInfo>();

        columnPropertyInfoSet.add(Activity.APPROVED_PROP.get());
        columnPropertyInfoSet.add(Activity.ESCALATED_PROP.get());
        columnPropertyInfoSet.add(Activity.AUTOGENERATED_PROP.get());
        columnPropertyInfoSet.add(Group.WORLDVISIBLE_PROP.get());

        // Both the support object and its root info type may be null; the archive flag is added
        // only when both exist.
        final DomainGraphSupport domainGraphSupport = PLDependencies.getDomainGraphSupport();
        if (domainGraphSupport != null) {

          final IEntityType rootInfoType = domainGraphSupport.getRootInfoType();
          if(rootInfoType != null) {
            columnPropertyInfoSet.add(RootInfo.EXCLUDEDFROMARCHIVE_DYNPROP.get(rootInfoType));
          }
        }

        return columnPropertyInfoSet;
    }

    /**
     * Date columns for day-of-week analysis: the create time of every table whose type is
     * editable, plus fixed Message, MessageHistory, Activity and History timestamps. The HashSet
     * drops a property added twice.
     */
    protected Set<IColumnPropertyInfo> addDateAnalysisColumnDistributions() {
        final Set<IColumnPropertyInfo> columnPropertyInfoSet = new HashSet<IColumnPropertyInfo>();
        for(final DBTable dbTable : getDatabase().getDataModel().getDBTables()) {
            // Editability is read from the internal view of the table's entity type; the create
            // time property is resolved per table type, giving one column per editable table.
            if(InternalMethods.asIEntityTypeInternal(dbTable.getType()).isEditable()) {
                columnPropertyInfoSet.add(Editable.CREATETIME_DYNPROP.get(dbTable.getType()));
            }
        }

        columnPropertyInfoSet.add(MessageHistory.CREATIONTIME_PROP.get());
        columnPropertyInfoSet.add(MessageHistory.SENDTIME_PROP.get());
        columnPropertyInfoSet.add(MessageHistory.ACKEDTIME_PROP.get());
        columnPropertyInfoSet.add(Message.CREATIONTIME_PROP.get());
        columnPropertyInfoSet.add(Activity.CLOSEDATE_PROP.get());
        columnPropertyInfoSet.add(Activity.ASSIGNMENTDATE_PROP.get());
        columnPropertyInfoSet.add(Activity.ESCALATIONDATE_PROP.get());
        columnPropertyInfoSet.add(Activity.TARGETDATE_PROP.get());
        columnPropertyInfoSet.add(Activity.LASTVIEWEDDATE_PROP.get());
        columnPropertyInfoSet.add(History.EVENTTIMESTAMP_PROP.get());

        return columnPropertyInfoSet;
    }

    /**
     * Same as the date set but without the Activity date columns, so hour-of-day analysis covers
     * create times and the message and history timestamps only.
     */
    protected Set<IColumnPropertyInfo> addHourAnalysisColumnDistributions() {
        final Set<IColumnPropertyInfo> columnPropertyInfoSet = new HashSet<IColumnPropertyInfo>();
        for(final DBTable dbTable : getDatabase().getDataModel().getDBTables()) {
            if(InternalMethods.asIEntityTypeInternal(dbTable.getType()).isEditable()) {
                columnPropertyInfoSet.add(Editable.CREATETIME_DYNPROP.get(dbTable.getType()));
            }
        }

        columnPropertyInfoSet.add(MessageHistory.CREATIONTIME_PROP.get());
        columnPropertyInfoSet.add(MessageHistory.SENDTIME_PROP.get());
        columnPropertyInfoSet.add(MessageHistory.ACKEDTIME_PROP.get());
        columnPropertyInfoSet.add(Message.CREATIONTIME_PROP.get());
        columnPropertyInfoSet.add(History.EVENTTIMESTAMP_PROP.get());

        return columnPropertyInfoSet;
    }

    /**
     * Default value-group requests with no predicate or extended description: single columns such
     * as last name, city or phone, and two pairs, last plus first name and city plus state. Each
     * array is resolved to physical columns in buildRunParms, where all entries must share a root
     * type.
     */
    protected Set<RawValueGroupDistRequest> addGenericGroupDistributions() {
        final Set<RawValueGroupDistRequest> columnPropertyInfoSet = new HashSet<RawValueGroupDistRequest>();

        columnPropertyInfoSet.add(new RawValueGroupDistRequest(new IEntityPropertyInfo[]{Person.LASTNAME_PROP.get()}, null, null));
        columnPropertyInfoSet.add(new RawValueGroupDistRequest(new IEntityPropertyInfo[]{Person.LASTNAME_PROP.get(), Person.FIRSTNAME_PROP.get()}, null, null));
        columnPropertyInfoSet.add(new RawValueGroupDistRequest(new IEntityPropertyInfo[]{Contact.NAME_PROP.get()}, null, null));
        columnPropertyInfoSet.add(new RawValueGroupDistRequest(new IEntityPropertyInfo[]{Contact.ADDRESSBOOKUID_PROP.get()}, null, null));
        columnPropertyInfoSet.add(new RawValueGroupDistRequest(new IEntityPropertyInfo[]{Contact.HOMEPHONE_PROP.get()}, null, null));
        columnPropertyInfoSet.add(new RawValueGroupDistRequest(new IEntityPropertyInfo[]{Contact.WORKPHONE_PROP.get()}, null, null));
        columnPropertyInfoSet.add(new RawValueGroupDistRequest(new IEntityPropertyInfo[]{Address.CITY_PROP.get()}, null, null));
        columnPropertyInfoSet.add(new RawValueGroupDistRequest(new IEntityPropertyInfo[]{Address.CITY_PROP.get(), Address.STATE_PROP.get()}, null, null));
        columnPropertyInfoSet.add(new RawValueGroupDistRequest(new IEntityPropertyInfo[]{Address.ADDRESSBOOKUID_PROP.get()}, null, null));

        return columnPropertyInfoSet;

    }

    /**
     * Collects nullable columns for null/non-null distributions: every encrypted column the
     * database marks nullable, the root-info archive flag when configured, three fixed Address and
     * Contact columns, then whatever the subclass hook adds to the same set.
     */
    private Set<IColumnPropertyInfo> addNullableColumnDistributions() {
        final Set<IColumnPropertyInfo> columnPropertyInfoSet =
                new HashSet<IColumnPropertyInfo>();

        // Add every encrypted column that is nullable in the database
        Map<String, Set<String>> columnsByTableName = DatabaseDependencies.getEncryptedColumnRegistry().getEncryptedColumnNamesByTableName();

        // Tables come from the encrypted column registry, but the columns are re-read from each
        // table's getAllEncryptedColumns; the registry's per-table name sets are not consulted.
        // Each registry table name must resolve through getDBTableByName.
        for (String tableName : columnsByTableName.keySet()) {
            DBTable table = DatabaseDependencies.getDatabase().getDataModel().getDBTableByName(tableName);
            List<SourceColumn> encryptedColumns = table.getAllEncryptedColumns();
            for (SourceColumn encryptedColumn : encryptedColumns) {
                // Encrypted columns declared NOT NULL are skipped, since they can have no null
                // rows to measure.
                if (encryptedColumn.isNullableInDatabase()) {
                    DBColumnMetadata columnMetadata = table.getTableMetadata().getColumnByName(encryptedColumn.getName());
                    List<IEntityPropertyInfo> infoList = columnMetadata.getPropertyInfos();
                    // Only the first property info mapped to the column is used; the column
                    // property is taken from it through asColumn.
                    columnPropertyInfoSet.add(InternalMethods.asIEntityPropInfoInternal(infoList.get(0)).asColumn());
                }
            }
        }

        final DomainGraphSupport domainGraphSupport = PLDependencies.getDomainGraphSupport();
        if (domainGraphSupport != null) {
          final IEntityType rootInfoType = domainGraphSupport.getRootInfoType();
          if(rootInfoType != null) {
            columnPropertyInfoSet.add(RootInfo.EXCLUDEDFROMARCHIVE_DYNPROP.get(rootInfoType));
          }
        }

        columnPropertyInfoSet.add(Address.ADDRESSBOOKUID_PROP.get());
        columnPropertyInfoSet.add(Contact.ADDRESSBOOKUID_PROP.get());
        columnPropertyInfoSet.add(Address.SPATIALPOINT_PROP.get());

        // Runs last so the subclass sees, and may add to, the set built above.
        addNullableColumnDistributions(columnPropertyInfoSet);

        return columnPropertyInfoSet;
    }

    /**
     * Subclass hook: add application nullable columns to the given set, which arrives already
     * holding the shared columns.
     */
    protected abstract void addNullableColumnDistributions(Set<IColumnPropertyInfo> columnPropertyInfos);

    /**
     * One request that dumps the whole sequence table, ID, key and current number, sorted by key;
     * the result column labels are the physical column names themselves.
     */
    private void addSequenceDataDistributions(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distsMap) {
        final DataModel dm = getDatabase().getDataModel();

        DBTable dbTable = dm.getDBTable(Sequence.TYPE.get());
        DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC;

        List<CustomDataDistributionRequest> customRequests = new ArrayList<CustomDataDistributionRequest>();
        // Column names are resolved from property metadata, so the SQL follows the physical names
        // the schema uses.
        String query = "SELECT " + getColumnName(Sequence.ID_PROP.get()) + ", " + getColumnName(Sequence.SEQUENCEKEY_PROP.get()) + ", " + getColumnName(Sequence.SEQUENCENUMBER_PROP.get()) + " FROM " +
                dbTable.getName() + " ORDER BY " + getColumnName(Sequence.SEQUENCEKEY_PROP.get());
        String description = "Contents of sequence table";
        String columnNames[] = {getColumnName(Sequence.ID_PROP.get()), getColumnName(Sequence.SEQUENCEKEY_PROP.get()),getColumnName(Sequence.SEQUENCENUMBER_PROP.get())};
        Class columnTypes[] = {Long.class, String.class, BigDecimal.class};

        CustomDataDistributionRequest request = new CustomDataDistributionRequest(dbTable.getName(), query, description, columnNames, columnTypes, ddType, 0, Sequence.TYPE.get());
        customRequests.add(request);

        _dataDistributionSupport.addRequestsToMap(distsMap, dbTable, customRequests, ddType);
    }

    /**
     * Dumps the max key table as entity table name, locking column and max key, sorted by table
     * name; its result columns are typed String, Integer and Long.
     */
    private void addMaxKeyDataDistributions(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distsMap) {
        final DataModel dm = getDatabase().getDataModel();

        // add requests on the maxkey table
        //note that the request will not include the last edit time column, since that is always about when the previous request was executed
        DBTable dbTable = dm.getDBTable(MaxKey.TYPE.get());
        DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC;

        List<CustomDataDistributionRequest> customRequests = new ArrayList<CustomDataDistributionRequest>();
        String query = "SELECT " + getColumnName(MaxKey.ENTITYTABLENAME_PROP.get()) + ", " + getColumnName(MaxKey.LOCKINGCOLUMN_PROP.get()) + ", " + getColumnName(MaxKey.MAXKEY_PROP.get())+ " FROM " +
                dbTable.getName() + " ORDER BY " + getColumnName(MaxKey.ENTITYTABLENAME_PROP.get());
        String description = "Contents of max key table";
        String columnNames[] = {getColumnName(MaxKey.ENTITYTABLENAME_PROP.get()),getColumnName(MaxKey.LOCKINGCOLUMN_PROP.get()),getColumnName(MaxKey.MAXKEY_PROP.get())};
        Class columnTypes[] = {String.class, Integer.class, Long.class};

        CustomDataDistributionRequest request = new CustomDataDistributionRequest(dbTable.getName(), query, description, columnNames, columnTypes, ddType, 0, MaxKey.TYPE.get());
        customRequests.add(request);

        _dataDistributionSupport.addRequestsToMap(distsMap, dbTable, customRequests, ddType);
    }

    /**
     * One request joining data generation detail rows to their header and to the status and action
     * typelist tables, ordered by the detail display order. It is filed under the DataGenInfo
     * table but tagged with the DataGenInfoDetail entity type.
     */
    private void addDataGenDataDistributions(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distsMap) {
        final DataModel dm = getDatabase().getDataModel();

        // add requests on the datageneration tables
        DBTable dbTable = dm.getDBTable(DataGenInfo.TYPE.get());
        DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC;

        List<CustomDataDistributionRequest> customRequests = new ArrayList<CustomDataDistributionRequest>();
        // Comma joins with WHERE conditions act as inner joins, so a detail row whose header
        // status or action has no typelist row drops out of the result; aliases dgid, dgi, dgst
        // and dgat name the four tables.
        String query = "SELECT dgi.buildversion, dgst.typecode, dgat.typecode, dgi.performdate, dgi.description, dgid.description, numindents FROM "
                + getTableName(DataGenInfoDetail.TYPE.get()) + " dgid, "
                + getTableName(DataGenInfo.TYPE.get()) + " dgi, "
                + getTypeListTableName(DataGenStatusType.TYPE.get()) + " dgst, "
                + getTypeListTableName(DataGenActionType.TYPE.get()) + " dgat WHERE dgi.id = dgid.datageninfoid and dgst.id = dgi.status AND dgat.id = dgi.action ORDER BY dgid.displayorder";
        String description = "Details on data generation";
        String columnNames[] = {"BuildVersion", "Status", "Action", "PerformDate", "Description", "Detailed Description", "Number of Indents"};
        Class columnTypes[] = {String.class, String.class, String.class, Timestamp.class, String.class, String.class, String.class};

        CustomDataDistributionRequest request = new CustomDataDistributionRequest(dbTable.getName(), query, description, columnNames, columnTypes, ddType, 0, DataGenInfoDetail.TYPE.get());
        customRequests.add(request);

        _dataDistributionSupport.addRequestsToMap(distsMap, dbTable, customRequests, ddType);
    }

    /**
     * Builds History distributions in three groups: type-code counts by event date for the type
     * and custom type columns, then an hourly creation analysis per FK, then per-FK group-size
     * counts both overall and since the last recorded distribution run.
     */
    private void addHistoryCustomDataDistributions(
        final Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customDataDists,
        final DataDistRunParms runParms) {

        final DataDistributionType appSpecificDDType = DataDistributionType.TC_APP_SPECIFIC;
        final DataModel dm = getDatabase().getDataModel();
        DBTypeKeyColumn typeKeyColumn;
        DBTable dbTable;

        //History table data.
        dbTable = dm.getDBTable(History.TYPE.get());
        final List<DBColumn> dateColumns = new ArrayList<DBColumn>();
        // Event timestamp is the only date column; the same list serves both type-code requests.
        dateColumns.add(dbTable.getDBColumn(_dataDistributionSupport.getColumnName(History.EVENTTIMESTAMP_PROP.get())));
        typeKeyColumn = (DBTypeKeyColumn) dbTable.getDBColumn(_dataDistributionSupport.getColumnName(History.TYPE_PROP.get()));
        // The column fetched by name is cast to DBTypeKeyColumn, so the History type property must
        // map to a typekey column; the 30 and the null options are passed to the support object as
        // given.
        _dataDistributionSupport.addTypeCodeDistsByDateRequests(runParms, dbTable, typeKeyColumn, dateColumns, 30, null, appSpecificDDType, null,null);
        typeKeyColumn = (DBTypeKeyColumn) dbTable.getDBColumn(_dataDistributionSupport.getColumnName(History.CUSTOMTYPE_PROP.get()));
        _dataDistributionSupport.addTypeCodeDistsByDateRequests(runParms, dbTable, typeKeyColumn, dateColumns, 30, null, appSpecificDDType, null, null);

        // The FK list and last run end time are computed once and reused for every FK below, so
        // the end time is read from the database only once per run.
        final Collection<ILinkPropertyInfo> historyFKs = getHistoryFKsForCustomDataDistributions();
        final Date maxEndTimeFromDatabaseDataDistTable = getMaxEndTimeFromDatabaseDataDistTable();

        // Hourly analyses for all FKs are added first, then group-size requests for all FKs.
        for(final ILinkPropertyInfo historyFK:historyFKs) {
          addHistoryHourlyCreationAnalysisByEPI(customDataDists, historyFK);
        }

        for(final ILinkPropertyInfo historyFK:historyFKs) {
          addHistoryByEPIAndType(customDataDists, historyFK, maxEndTimeFromDatabaseDataDistTable);
        }
    }

    /**
     * Gathers every database-backed link on History and on each of its subtypes; the HashSet keeps
     * one entry for a link reported by both a type and its subtype when the property infos compare
     * equal. Protected so subclasses can narrow or widen the FK set.
     */
    protected Collection<ILinkPropertyInfo> getHistoryFKsForCustomDataDistributions() {
      final HashSet<ILinkPropertyInfo> result = new HashSet<ILinkPropertyInfo>();
      addFKsForHistoryType(History.TYPE.get(), result);
      final List<IEntityType> subtypes = History.TYPE.get().getAllSubtypes();
      for (final IEntityType subtype1 : subtypes) {
        addFKsForHistoryType(subtype1, result);
      }
      return result;
    }

    /**
     * Adds to fks each link property of the type that is stored as a database column; links
     * without a column are skipped. The assertion requires historyType to be History or one of its
     * subtypes.
     */
    private void addFKsForHistoryType(final IEntityType historyType, final Collection<ILinkPropertyInfo> fks) {
      assert TypeUtil.isNominallyOrStructurallyAssignable(History.TYPE.get(),  historyType);
      final Iterator<IEntityPropertyInfo> iter = historyType.getEntityProperties();
      while (iter.hasNext()) {
        final IEntityPropInfoInternal property = InternalMethods.asIEntityPropInfoInternal(iter.next());
        // The cast to ILinkPropertyInfo depends on isLink() being true for the internal property
        // view.
        if (property.isLink() && (property.isColumnInDb())) {
          fks.add((ILinkPropertyInfo) property);
        }
      }
    }

    /**
     * Returns the latest end time recorded in the DatabaseDataDist table, or null. An aggregate
     * with no GROUP BY returns one row even on an empty table, so an empty table yields a row
     * whose value is null and this method returns that null.
     */
    private Date getMaxEndTimeFromDatabaseDataDistTable() {
        final String tableName = getTableName(DatabaseDataDist.TYPE.get());
        //Something like SELECT MAX(EndTime) FROM <DatabaseDataDist table>
        final String query = "SELECT MAX(" + getColumnName(DatabaseDataDist.ENDTIME_PROP.get()) + ") FROM " + tableName;
        // Reads through the support object's instrumentation context, declaring one TIMESTAMP
        // result column; the label string and the table name list go to that context along with
        // the query.
        final List<Object[]> results = _dataDistributionSupport.getInstrumentationContext().read(
                new GWJdbcType[]{GWJdbcType.TIMESTAMP},
                query,
                "addHistoryByEPIAndType",
                Collections.singletonList(tableName));
        // Guards an empty result list; only the first row's first value is used.
        if (results.size() > 0) {
            final Object[] row = results.get(0);
            //Really expecting only a single row.
            return (Date) row[0];
        }
        return null;
    }

    /**
     * Adds up to two requests per FK: one over all History rows and one limited to rows since the
     * last run, which the four-argument overload skips when there has been no previous run.
     */
    protected void addHistoryByEPIAndType(final Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customDataDists,
                                        final IEntityPropertyInfo epi, final Date maxEndTimeFromDatabaseDataDistTable) {
        //There are two parts of run -- one, an "overall since beginning of time" run, and the other a run since the last run of data distribution.
        addHistoryByEPIAndType(customDataDists, epi, true, maxEndTimeFromDatabaseDataDistTable);
        addHistoryByEPIAndType(customDataDists, epi, false, maxEndTimeFromDatabaseDataDistTable);
    }

    /**
     * Counts, per history type, how many FK values have each group size. The inner query counts
     * rows per (type code, FK value) as GroupSize; the outer one counts FK values per (GroupSize,
     * HistoryType). Example: FK values A and B with three rows of type X each, and C with one,
     * give rows (3, X, 2) and (1, X, 1).
     */
    protected void addHistoryByEPIAndType(final Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customDataDists,
                                        final IEntityPropertyInfo epi, final boolean allRows, final Date maxEndTimeFromDatabaseDataDistTable) {
        final DataModel dm = getDatabase().getDataModel();
        final DBTable dbTable = dm.getDBTable(History.TYPE.get());
        final DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC;
        final List<CustomDataDistributionRequest> customRequests = new ArrayList<CustomDataDistributionRequest>();
        String description = "History rows by " + getColumnName(epi);
        String supplementalWhereClause = "";
        // With no earlier distribution run there is nothing to compare against, so the
        // since-last-run variant adds no request at all.
        if (!allRows) {
            if (maxEndTimeFromDatabaseDataDistTable == null) {
                //No need to make appspecific data distribution custom request in this circumstance.
                return;
            }
            //only executing this sub query since the last time data distribution  was executed
            supplementalWhereClause = " AND " + getColumnName(History.EVENTTIMESTAMP_PROP.get()) + " >= " +
                    getDBSupport().getSQLStringValue(maxEndTimeFromDatabaseDataDistTable, GWJdbcType.TIMESTAMP);
            // The timestamp literal is rendered by DBSupport as TIMESTAMP, and the condition is >=
            // so rows stamped exactly at the last end time are counted again in this run.
            description += " since last run (" + maxEndTimeFromDatabaseDataDistTable + ")";
        }

        // The alias NumValues is used both in the SQL and as the third result column label.
        final String numColumn = "NumValues";
        final String[] columnNames = {"GroupSize", "HistoryType", numColumn};
        final Class[] columnTypes = {Integer.class, String.class, Long.class};
        final StringBuilder querySB = new StringBuilder();
        final String typeListTableName = getTypeListTableName(HistoryType.TYPE.get());
        final String historyTableName = getTableName(History.TYPE.get());
        // The LEFT OUTER JOIN to the HistoryType typelist keeps rows whose type has no typelist
        // match; they group under a null HistoryType. Only rows with a non-null FK are counted,
        // and the derived table is aliased c.
        querySB.append("SELECT GroupSize, HistoryType, ").
                append(DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction()).append("(*) AS ").append(numColumn).
                append(" FROM (").
                append("SELECT ").append(getQualifiedName(typeListTableName, "TypeCode")).
                append(" AS HistoryType, ").append(getColumnName(epi)).append(", ").
                append(DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction()).append("(*) AS GroupSize ").
                append("FROM ").append(historyTableName).append(" LEFT OUTER JOIN ").append(typeListTableName).
                append(" ON ").append(getQualifiedName(historyTableName, getColumnName(History.TYPE_PROP.get()))).append(" = ").append(getQualifiedName(typeListTableName, "ID")).
                append(" WHERE ").append(getColumnName(epi)).append(" IS NOT NULL ").append(supplementalWhereClause).
                append(" GROUP BY ").append(getQualifiedName(typeListTableName, "TypeCode")).append(", ").append(getColumnName(epi)).
                append(") c ").
                append(" GROUP BY groupsize, historytype ").
                append(" ORDER BY historytype, groupsize");
        final CustomDataDistributionRequest request = new CustomDataDistributionRequest(
                dbTable.getName(), querySB.toString(), description, columnNames, columnTypes, ddType, 0, History.TYPE.get());
        customRequests.add(request);
        _dataDistributionSupport.addRequestsToMap(customDataDists, dbTable, customRequests, ddType);

    }

    /**
     * For each (year, month) of the event timestamp, summarises the number of distinct FK values
     * per hour bucket. The inner query groups non-null rows by year, month, hour and day and
     * counts distinct FK values as count_star; the outer query reports bucket count, distinct
     * hours, and min, max and average count_star per month, newest month first.
     */
    protected void addHistoryHourlyCreationAnalysisByEPI(final Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customDataDists,
                                        final IEntityPropertyInfo epi) {
        final DBTable dbTable = getDatabase().getDataModel().getDBTable(History.TYPE.get());
        final DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC;
        final List<CustomDataDistributionRequest> customRequests = new ArrayList<CustomDataDistributionRequest>();

        final String eventTimeStampColumnName = InternalMethods.asIEntityPropInfoInternal(History.EVENTTIMESTAMP_PROP.get()).getColumnName();

        // Each date part expression is built by DBSupport on the event timestamp column so the
        // extraction syntax matches the database.
        final String yr = getDBSupport().getDatePart(DatePart.YEAR, eventTimeStampColumnName);
        final String mnth = getDBSupport().getDatePart(DatePart.MONTH, eventTimeStampColumnName);
        final String dy = getDBSupport().getDatePart(DatePart.DAY_OF_MONTH, eventTimeStampColumnName);
        final String hr = getDBSupport().getDatePart(DatePart.HOUR, eventTimeStampColumnName);

        // Example: in one month, day 1 hour 9 has 2 distinct FK values, day 2 hour 9 has 5 and day
        // 2 hour 14 has 5; the row shows 3 buckets, 2 distinct hours, MIN 2, MAX 5 and average
        // 4.00. The DECIMAL(18,2) casts around AVG keep two decimals.
        final String query = "SELECT yr, mnth, " + DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction() + "(*) AS num_non_null_hours_in_month, "  +
                "COUNT(DISTINCT hr) AS num_distinct_hours_in_day, " +
                "MIN(count_star), MAX(count_star), " +
                "CAST(AVG(CAST(count_star AS DECIMAL(18,2))) AS DECIMAL(18,2)) " +
                "FROM (SELECT " + yr + " AS yr, " + mnth + " AS mnth, " + hr + " AS hr, " + dy + " AS dy, " + DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction() + "(DISTINCT " + InternalMethods.asIEntityPropInfoInternal(epi).getColumnName() + ") AS count_star " +
                "FROM " + TableMetadata.getTableMetadata(History.TYPE.get()).getTableName() + " " +
                "WHERE " + eventTimeStampColumnName + " IS NOT NULL AND " + InternalMethods.asIEntityPropInfoInternal(epi).getColumnName() + " IS NOT NULL " +
                "GROUP BY " + yr + ", " + mnth + ", " + hr + ", " + dy + ") c " +
                "GROUP BY yr, mnth " +
                "ORDER BY yr DESC, mnth DESC";
        final String description = "FK analysis within history table, by (year, month) for " + dbTable.getName() + "." + InternalMethods.asIEntityPropInfoInternal(epi).getColumnName();

        final String columnNames[] = {"Year", "Month", "Num Non Null Hours In Month", "Num Distinct Hours In Day",  "Min Rows/Hour", "Max Rows/Hour", "Avg Rows/Hour"};
        final Class columnTypes[] = {Integer.class, Integer.class, Integer.class, Integer.class, BigDecimal.class, BigDecimal.class, BigDecimal.class};

        final CustomDataDistributionRequest request = new CustomDataDistributionRequest(
                dbTable.getName(), query, description, columnNames, columnTypes, ddType, 0, History.TYPE.get());
        customRequests.add(request);
        _dataDistributionSupport.addRequestsToMap(customDataDists, dbTable, customRequests, ddType);


    }

    /**
     * Adds the groups-per-user distribution, then the leaf and non-leaf variants and the root
     * group count, so one call covers all user and group requests.
     */
    private void addUserCustomDataDistributions(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distsMap) {
        final DataModel dm = getDatabase().getDataModel();
        final DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC;

        // Distribution of how many groups that users are in
        DBTable dbTable = dm.getDBTable(User.TYPE.get());
        List<CustomDataDistributionRequest> customUserRequests = new ArrayList<CustomDataDistributionRequest>();
        StringBuilder querySB = new StringBuilder();
        String userTableName = getTableName(User.TYPE.get());
        String groupUserTableName = getTableName(GroupUser.TYPE.get());
        String memberColumnName = getColumnName(GroupUser.MEMBER_PROP.get());
        // Maps the member flag to the strings 'true' and 'false'; a null flag, as for a user with
        // no group rows after the outer join, falls to 'false' because the comparison is not true.
        String caseExpression = "CASE WHEN " + memberColumnName + " = " +
                            getDBSupport().getSQLStringValue(true, GWJdbcType.BIT) +
                            " THEN 'true' ELSE 'false' END ";
        // Inner query: per user and member value, the count of group-user rows as NumGroups, with
        // the CASE expression aliased to the member column name; outer query: users per
        // (NumGroups, member). A user who is a member in two groups and a non-member in one gives
        // inner rows (2, 'true') and (1, 'false'); a user with no groups gives (0, 'false'), since
        // counting a null column gives 0.
        querySB.append("SELECT ").
            append(DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction()).append("(*), NumGroups, ").
            append(memberColumnName).
            append(" FROM ").
            append("(SELECT ").append(getQualifiedName(userTableName, "ID")).append(", ").
                append(DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction()).append("(").append(getQualifiedName(groupUserTableName,getColumnName(GroupUser.USER_PROP.get()))).append(") NumGroups, ").
                append(caseExpression).
                append(memberColumnName).append(" FROM ").
                append(userTableName).append(" LEFT OUTER JOIN ").
                append(groupUserTableName).append(" ON ").append(getQualifiedName(userTableName, "ID")).append(" = ").
                append(getQualifiedName(groupUserTableName, getColumnName(GroupUser.USER_PROP.get()))).
                append(" GROUP BY ").append(getQualifiedName(userTableName, "ID")).append(", ").append(caseExpression).
                append(") c ").
                append("GROUP BY NumGroups, ").append(memberColumnName);
        String description = "# of groups per user (member and nonmember broken out separately)";
        String columnNames[] = {"Count", "Size", "Member"};
        Class columnTypes[] = {Long.class, Integer.class, String.class};
        CustomDataDistributionRequest request = new CustomDataDistributionRequest(dbTable.getName(), querySB.toString(), description, columnNames, columnTypes, ddType, 0, User.TYPE.get());
        customUserRequests.add(request);
        _dataDistributionSupport.addRequestsToMap(distsMap, dbTable, customUserRequests, ddType);

        addUserLeafGroupDistributions(distsMap, true);
        addUserLeafGroupDistributions(distsMap, false);
        addGroupDistributions(distsMap);
    }

  /**
   * Counts root groups: groups with no row in the Group parent join table whose OwnerID equals the
   * group's ID.
   */
  private void addGroupDistributions(
         final Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distMap) {
       // Number of root groups
      final DataModel dm = getDatabase().getDataModel();
      final DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC;
      final DBTable dbTable = dm.getDBTable(Group.TYPE.get());
      final List<CustomDataDistributionRequest> customUserRequests = new ArrayList<CustomDataDistributionRequest>();
      // The parent link is an edge link, so its rows live in a join table; this resolves that join
      // table's entity type and then its table name.
      final String parentTableName = getTableName(InternalMethods.asIEdgeLinkPropertyInfoInternal(InternalMethods.asILinkPropInfoInternal(Group.PARENT_PROP.get()).asEdgeLink()).getJoinTableType());

      StringBuilder querySB = new StringBuilder();
      final String groupTableName = getTableName(Group.TYPE.get());
      // OwnerID is unqualified and resolves to the join table inside the subquery, which ties it
      // to the outer group's ID.
      querySB.append("SELECT ").
          append(DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction()).append("(*) FROM ").
          append(groupTableName).append(" WHERE NOT EXISTS ").
          append("(SELECT * FROM ").append(parentTableName).append(" WHERE ").append(getQualifiedName(groupTableName, "ID")).append(" = ").append("OwnerID").append(")");
      String description = "# of root groups";
      String columnNames[] = {"Count"};
      Class columnTypes[] = {Integer.class};
      final CustomDataDistributionRequest request = new CustomDataDistributionRequest(dbTable.getName(), querySB.toString(), description, columnNames, columnTypes, ddType, 0, Group.TYPE.get());
      customUserRequests.add(request);
      _dataDistributionSupport.addRequestsToMap(distMap, dbTable, customUserRequests, ddType);
    }

    /**
     * Adds two requests for one leafGroup value: groups per user counting only group-user rows of
     * matching groups, and users per matching group. With leafGroup true a group matches when no
     * parent join row has it as foreignentityid; with false, when at least one does.
     */
    private void addUserLeafGroupDistributions(
            Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distMap, boolean leafGroup) {
        final DataModel dm = getDatabase().getDataModel();
        final DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC;

        List<CustomDataDistributionRequest> customUserRequests = new ArrayList<CustomDataDistributionRequest>();
        DBTable dbTable = dm.getDBTable(User.TYPE.get());
        StringBuffer querySB = new StringBuffer();
        final String userTableName = getTableName(User.TYPE.get());
        final String groupUserTableName = getTableName(GroupUser.TYPE.get());
        final String memberColumnName = getColumnName(GroupUser.MEMBER_PROP.get());



              // Same member CASE expression as the groups-per-user request, reused by both queries
              // built here.
              final String caseExpression = "CASE WHEN " + memberColumnName + " = " +
                            getDBSupport().getSQLStringValue(true, GWJdbcType.BIT) +
                            " THEN 'true' ELSE 'false' END ";
            // Resolved the same way as in addGroupDistributions: the join table of the Group
            // parent edge link.
            final String parentTableName = getTableName(InternalMethods.asIEdgeLinkPropertyInfoInternal(InternalMethods.asILinkPropInfoInternal(Group.PARENT_PROP.get()).asEdgeLink()).getJoinTableType());
            // The filtered group-user subquery is aliased with the GroupUser table name itself, so
            // the join condition and the NumGroups count can keep qualifying columns with that
            // name. Users with no matching group rows still appear, with NumGroups 0 and member
            // 'false'.
            querySB.append("SELECT ").
                    append(DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction()).append("(*), NumGroups, ").
                    append(memberColumnName).
                    append(" FROM ").
                    append("(SELECT ").append(getQualifiedName(userTableName, "ID")).append(", ").
                    append(DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction()).append("(").append(getQualifiedName(groupUserTableName, getColumnName(GroupUser.USER_PROP.get()))).append(") NumGroups, ").
                    append(caseExpression).
                    append(memberColumnName)
                    .append(" FROM ").append(userTableName)
                    .append(" LEFT OUTER JOIN ").
                            append("(SELECT ").
                            append(getColumnName(GroupUser.USER_PROP.get())).append(", ").append(memberColumnName).append(" FROM ").
                            append(groupUserTableName).append(" WHERE ").
                            append(leafGroup ? "NOT " : "").append("EXISTS ").
                            append("(SELECT * FROM ").append(parentTableName).append(" WHERE ").append(getColumnName(GroupUser.GROUP_PROP.get())).append(" = ").append("foreignentityid").append(")) ").
                            append(groupUserTableName).append(" ON ").append(getQualifiedName(userTableName, "ID")).append(" = ").append(getQualifiedName(groupUserTableName, getColumnName(GroupUser.USER_PROP.get()))).
                    append(" GROUP BY ").append(getQualifiedName(userTableName, "ID")).append(", ").append(caseExpression).
                    append(") c ").
                    append("GROUP BY NumGroups, ").append(memberColumnName);
            String description = "# of " + (leafGroup ? "" : "non") + "leaf groups per user (member and nonmember broken out separately)";
            String columnNames[] = {"Count", "Size", "Member"};
            Class columnTypes[] = {Long.class, Long.class, String.class};
            CustomDataDistributionRequest request = new CustomDataDistributionRequest(dbTable.getName(), querySB.toString(), description, columnNames, columnTypes, ddType, 0, User.TYPE.get());
            customUserRequests.add(request);
            _dataDistributionSupport.addRequestsToMap(distMap, dbTable, customUserRequests, ddType);

            // A new list is started so the second addRequestsToMap call receives only the Group
            // request, filed under the Group table fetched next.
            customUserRequests = new ArrayList<CustomDataDistributionRequest>();

            // Distribution of how many users per [non]leaf group
            dbTable = dm.getDBTable(Group.TYPE.get());


            final String groupTableName = getTableName(Group.TYPE.get());

            querySB = new StringBuffer();

            // Per group: the count of group-user rows for that group as NumUsers, split by member
            // value; the outer query counts groups per (NumUsers, member). The leaf filter sits in
            // WHERE after the outer join and tests the group ID, so it selects groups, and groups
            // with no users show NumUsers 0 and member 'false'.
            querySB.append("SELECT ").
                    append(DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction()).append("(*), NumUsers, ").
                    append(memberColumnName).
                    append(" FROM ").
                    append("(SELECT ").append(getQualifiedName(groupTableName, "ID")).append(", ").
                    append(DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction()).append("(").append(getQualifiedName(groupUserTableName, getColumnName(GroupUser.GROUP_PROP.get()))).append(") NumUsers, ").
                    append(caseExpression).
                    append(memberColumnName)
                    .append(" FROM ").append(groupTableName)
                    .append(" LEFT OUTER JOIN ").
                            append(groupUserTableName).append(" ON ").append(getQualifiedName(groupTableName, "ID")).append(" = ").append(getQualifiedName(groupUserTableName, getColumnName(GroupUser.GROUP_PROP.get()))).
                    append(" WHERE ").
                    append(leafGroup ? "NOT " : "").append("EXISTS ").
                    append("(SELECT * FROM ").append(parentTableName).append(" WHERE ").append(getQualifiedName(groupTableName, "ID")).append(" = ").append("foreignentityid").append(")").                    append(" GROUP BY ").append(getQualifiedName(groupTableName, "ID")).append(", ").append(caseExpression).
                    append(") c ").
                    append("GROUP BY NumUsers, ").append(memberColumnName);
            // Description and labels are reassigned for the second request; its size and count
            // columns are typed Integer while the per-user request above uses Long.
            description = "# of users per " + (leafGroup ? "" : "non") + "leaf group (member and nonmember broken out separately)";
            columnNames = new String[]{"Count", "Size", "Member"};
            columnTypes = new Class[]{Integer.class, Integer.class, String.class};
            request = new CustomDataDistributionRequest(dbTable.getName(), querySB.toString(), description, columnNames, columnTypes, ddType, 0, Group.TYPE.get());
            customUserRequests.add(request);
            _dataDistributionSupport.addRequestsToMap(distMap, dbTable, customUserRequests, ddType);

    }

    /**
     * Message distributions in three parts: single- and two-column group counts on Message and
     * MessageHistory, messages per primary object per destination when a primary object path
     * exists, and millisecond durations between MessageHistory timestamps.
     */
    private void addMessagingCustomDataDistributions(
      final Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distMap) {

      // Each call becomes 'SELECT cols, count(*) FROM table GROUP BY cols ORDER BY cols ASC' with
      // a Count column appended.
      addSingleTableDistribution(distMap, "Distribution of messages by status", Message.TYPE.get(), new IEntityPropertyInfo[]{Message.STATUS_PROP.get()});
      addSingleTableDistribution(distMap, "Distribution of messages by retry count", Message.TYPE.get(), new IEntityPropertyInfo[]{Message.RETRYCOUNT_PROP.get()});
      addSingleTableDistribution(distMap, "Distribution of messages by destination", Message.TYPE.get(), new IEntityPropertyInfo[]{Message.DESTINATIONID_PROP.get()});
      addSingleTableDistribution(distMap, "Distribution of messages by destination and status", Message.TYPE.get(), new IEntityPropertyInfo[]{Message.DESTINATIONID_PROP.get(), Message.STATUS_PROP.get()});

      addSingleTableDistribution(distMap, "Distribution of message history by status", MessageHistory.TYPE.get(), new IEntityPropertyInfo[]{MessageHistory.STATUS_PROP.get()});
      addSingleTableDistribution(distMap, "Distribution of message history by retry count", MessageHistory.TYPE.get(), new IEntityPropertyInfo[]{MessageHistory.RETRYCOUNT_PROP.get()});
      addSingleTableDistribution(distMap, "Distribution of message history by destination and status", MessageHistory.TYPE.get(), new IEntityPropertyInfo[]{MessageHistory.DESTINATIONID_PROP.get(), MessageHistory.STATUS_PROP.get()});

      //DISTRIBUTION OF MESSAGES PER PRIMARY OBJECT
      final QueryColumnBeanPath primaryColumnPath = PLDependencies.getMessageFinder().getPrimaryObjectBeanPath(0);
      // Without a primary object bean path at index 0 the per-primary-object requests are skipped;
      // getRequestForMessagesPerGroupPerDestinationID looks the path up again and needs it to be
      // non-null.
      if (primaryColumnPath != null) {
        final DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC;

        // -- First, get Message Table
        List<CustomDataDistributionRequest>  customRequests;
        DBTable dbTable;

        dbTable = getDatabase().getDataModel().getDBTable(Message.TYPE.get());
        customRequests = new ArrayList<CustomDataDistributionRequest>();
        customRequests.add(getRequestForMessagesPerGroupPerDestinationID(dbTable));
        _dataDistributionSupport.addRequestsToMap(distMap, dbTable, customRequests, ddType);

        // -- Secondly, Message History
        dbTable = getDatabase().getDataModel().getDBTable(MessageHistory.TYPE.get());
        customRequests = new ArrayList<CustomDataDistributionRequest>();
        customRequests.add(getRequestForMessagesPerGroupPerDestinationID(dbTable));
        _dataDistributionSupport.addRequestsToMap(distMap, dbTable, customRequests, ddType);
      }

      // Distribution of the following timing stages for messages:
        //  Message.creationtime          -  Time message created and inserted
        //  Message.beforesendlock        -  Selected for sending, getting ready to acquire lock
        //  Message.beforesendlocked      -  Lock acquired by client
        //  Message.beforesend            -  Object before send called
        //  Message.sendlock              -  Getting ready to acquire lock and call send()
        //  Message.sendlocked            -  Lock acquired by client
        //  Message.send                  -  Send called
        //  Message.aftersend             -  Object after send called
        //  Message.acked                 -  Message acknowledged
      // We will break this down in to the following intervals:
        //  creationtime     -> beforesendlock       : Time from creation to reaching head of queue
        //  beforesendlock   -> beforesendlocked     : Time that it takes to acquire lock on object and MessageQueue
        //  beforesendlocked -> beforesend           : Time spent in customer code during beforeSend
        //  beforesend       -> sendlock             : Time spent committing message (ACK or ERROR) after exiting user code
        //  sendlock         -> sendlocked           : Time to acquire lock on object and MessageQueue
        //  sendlocked       -> send                 : Time spent in send method (where transport message is sent)
        //  send             -> aftersend            : Time spent leaving before send lock, calling the object's after send method, then committing message
        //  aftersend        -> acked                : Generally should be very little here, aside from releasing locks on entity and message queue
      //  We will also look at beforesendlock -> aftersend : Duration from reaching head of queue to processing completely completed
    addMillisecondDurationDistributionForMessageHistory(distMap, MessageHistory.CREATIONTIME_PROP.get(), MessageHistory.BEFORESENDLOCKTIME_PROP.get(), "Acquire lock before call to beforeSend() (beforesendlocktime - creationtime = time for message to reach head of queue)");
    // Each consecutive pair of timestamps forms one interval of the sequence listed above; the
    // text passed here ends up in parentheses after the two column names in the request
    // description.
    addMillisecondDurationDistributionForMessageHistory(distMap, MessageHistory.BEFORESENDLOCKTIME_PROP.get(), MessageHistory.BEFORESENDLOCKEDTIME_PROP.get(),"Lock has been acquired before call to beforeSend() (beforesendlockedtime - beforesendlocktime = time to acquire lock on message and primary entity)");
    addMillisecondDurationDistributionForMessageHistory(distMap, MessageHistory.BEFORESENDLOCKEDTIME_PROP.get(), MessageHistory.BEFORESENDTIME_PROP.get(), "After call to beforeSend() (beforesendtime - beforesendlockedtime = time in customer code)");
    addMillisecondDurationDistributionForMessageHistory(distMap, MessageHistory.BEFORESENDTIME_PROP.get(), MessageHistory.SENDLOCKTIME_PROP.get(), "Acquire lock before call to send() (sendlocktime - beforesendtime = commit time for message after user code)");
    addMillisecondDurationDistributionForMessageHistory(distMap, MessageHistory.SENDLOCKTIME_PROP.get(), MessageHistory.SENDLOCKEDTIME_PROP.get(), "Lock has been acquired before call to send() (sendlockedtime - sendlocktime = time to acquire lock on message and primary entity)");
    addMillisecondDurationDistributionForMessageHistory(distMap, MessageHistory.SENDLOCKEDTIME_PROP.get(), MessageHistory.SENDTIME_PROP.get(), "After call to send() (sendtime - sendlockedtime = time spent in send method)");
    addMillisecondDurationDistributionForMessageHistory(distMap, MessageHistory.SENDTIME_PROP.get(), MessageHistory.AFTERSENDTIME_PROP.get(), "After the call to afterSend() (aftersendtime - sendtime = time spent in afterSend() - user code)");
    addMillisecondDurationDistributionForMessageHistory(distMap, MessageHistory.AFTERSENDTIME_PROP.get(), MessageHistory.ACKEDTIME_PROP.get(), "Inside of commit on ACK (ackedtime - aftersendtime = time to ACK, if synchronous, locks released here, otherwise before we got here)");

    // These three span several stages at once: beforesendlock to aftersend, creation to send, and
    // creation to acked.
    addMillisecondDurationDistributionForMessageHistory(distMap, MessageHistory.BEFORESENDLOCKTIME_PROP.get(),  MessageHistory.AFTERSENDTIME_PROP.get(),  "Time between beforesendlocktime (acquire lock before call to beforeSend()) and aftersendtime (after call to afterSend())");
    addMillisecondDurationDistributionForMessageHistory(distMap, MessageHistory.CREATIONTIME_PROP.get(), MessageHistory.SENDTIME_PROP.get(), "Acquire lock before call to beforeSend() (sendtime - creationtime = time from message creation to the time that it is sent)");
    addMillisecondDurationDistributionForMessageHistory(distMap, MessageHistory.CREATIONTIME_PROP.get(), MessageHistory.ACKEDTIME_PROP.get(), "Acquire lock before call to beforeSend() (ackedtime - creationtime = time from message creation until it has been completely processed)");
    }

  /**
   * Builds a query for the given Message or MessageHistory table: the inner query counts messages
   * per (destination, primary object) as NumMessages, the outer counts primary objects per
   * (NumMessages, destination). Example: two objects with three messages each to destination 10
   * give one row for destination 10 with count 2 and NumMessages 3.
   */
  private CustomDataDistributionRequest getRequestForMessagesPerGroupPerDestinationID(final DBTable dbTable) {
    final QueryColumnBeanPath primaryColumnPath = PLDependencies.getMessageFinder().getPrimaryObjectBeanPath(0);
    // The primary object column name comes from the same path the caller checked; it and the
    // Message destination column are used by name on either table, so MessageHistory must have
    // columns of the same names.
    final String primaryColumnName = getColumnName(primaryColumnPath.getQueryableProperty());
    final String destinationColumnName = getColumnName(Message.DESTINATIONID_PROP.get());
    final String query = "SELECT " + destinationColumnName + ", " + DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction() + "(*), NumMessages, " + destinationColumnName +
            " FROM (SELECT " + destinationColumnName + ", " + primaryColumnName + ", " + DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction() + "(*) NumMessages " +
            "FROM " + dbTable.getName() +
            " GROUP BY " + destinationColumnName + ", " + primaryColumnName + ") c " +
            "GROUP BY NumMessages, " + destinationColumnName;
    final String description = "# of " + primaryColumnName + "s with a particular # of messages per destination id";
    final String[] columnNames = new String[]{"DestinationID", "# of Groups", "# of Messages"};
    final Class[] columnTypes = new Class[]{Integer.class, Long.class, Long.class};
    final DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC;
    // The entity type comes from the table passed in, so the same builder serves Message and
    // MessageHistory.
    return new CustomDataDistributionRequest(dbTable.getName(), query, description, columnNames, columnTypes, ddType, 0, dbTable.getType());
  }

  /**
   * Two single-column group counts on dynamic assignment state rows.
   */
  private void addAssignmentCustomDataDistributions(
        final Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distMap) {
      addSingleTableDistribution(distMap, "Distribution of dynanmic assignment state by creation time", DynamicAssignmentState.TYPE.get(), new IEntityPropertyInfo[]{DynamicAssignmentState.CREATETIME_PROP.get()});
      addSingleTableDistribution(distMap, "Distribution of dynanmic assignment state by group only", DynamicAssignmentState.TYPE.get(), new IEntityPropertyInfo[]{DynamicAssignmentState.GROUPONLY_PROP.get()});
  }

  /**
   * Resolves each property to its physical column name and JDBC type on the entity's table, then
   * delegates with the same names as both select and order-by columns.
   */
  private void addSingleTableDistribution(
    final Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distMap,
    final String description, final IEntityType entity, final IEntityPropertyInfo[] selectColumns) {

    final DataModel dm = getDatabase().getDataModel();

    final String[] columnNames = new String[selectColumns.length];
    final GWJdbcType[] columnTypes = new GWJdbcType[selectColumns.length];
    for (int i = 0; i < selectColumns.length; i++) {
      columnNames[i] = getColumnName(selectColumns[i]);
      // The JDBC type is read from the column's persistent data type in the entity table's
      // metadata, so every property must belong to that table.
      columnTypes[i] = dm.getDBTable(entity).getTableMetadata().getColumn(selectColumns[i]).getDataType().asPersistentDataType().getJdbcType();
    }

    addSingleTableDistribution(distMap, description, entity, columnNames, columnTypes, columnNames);
  }

  /**
   * Builds a GROUP BY count over the given columns. For columns {destinationid, status} on table T
   * with count function N: 'SELECT destinationid,status, N(*) FROM T GROUP BY destinationid,status
   * ORDER BY destinationid,status ASC', with result columns destinationid, status and Count. A
   * null or empty orderByColumns leaves out ORDER BY.
   */
  private void addSingleTableDistribution(
          final Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distMap,
          final String description, final IEntityType entity, final String[] selectColumns,
          final GWJdbcType[] columnTypes, final String[] orderByColumns) {
      final DataModel dm = getDatabase().getDataModel();
      final DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC;
      final DBTable dbTable = dm.getDBTable(entity);
      final List<CustomDataDistributionRequest> requests = new ArrayList<CustomDataDistributionRequest>();
      final StringBuilder querySB = new StringBuilder();
      final String messageTableName = getTableName(entity);
      // Copied into an ArrayList because the fixed-size Arrays.asList view would reject the later
      // add of Count.
      List<String> columnNames = new ArrayList<String>(Arrays.asList(selectColumns));
      final String selectColumnsString = StringUtils.join(columnNames.iterator(), ",");
      querySB.append("SELECT ").
              append(selectColumnsString).append(", ").
              append(DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction()).append("(*) FROM ").
              append(messageTableName).
              append(" GROUP BY ").append(selectColumnsString);
      if (orderByColumns != null && orderByColumns.length > 0) {
        querySB.append(" ORDER BY ").
                append(StringUtils.join(orderByColumns, ",")).
                append(" ASC");
      }
      // The Count label and INTEGER type are appended last so they line up with the count column
      // at the end of the select list.
      columnNames.add("Count");
      List<GWJdbcType> columnTypesList = new ArrayList<GWJdbcType>(Arrays.asList(columnTypes));
      columnTypesList.add(GWJdbcType.INTEGER);
      final CustomDataDistributionRequest request = new CustomDataDistributionRequest(dbTable.getName(),
              querySB.toString(), description, columnNames.toArray(new String[columnNames.size()]),
              columnTypesList.toArray(new GWJdbcType[columnTypesList.size()]), ddType, 0, entity);
      requests.add(request);
      _dataDistributionSupport.addRequestsToMap(distMap, dbTable, requests, ddType);
  }


    /**
     * For each column, files a day-of-month request over the whole table and, when the table has a
     * subtype column, a second one broken out by subtype typecode. Passing false for
     * includeRowsLoadedFromStagingTables drops rows with a LoadCommandID on loadable tables.
     */
    protected void addDayOfMonthValueAnalysisCustomDataDistributions(final IEntityType entityType, final List<IColumnPropertyInfo> columns, final Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distsMap, boolean includeRowsLoadedFromStagingTables) {
      final DBTable dbTable = getDatabase().getDataModel().getDBTable(entityType);
      final String tableName = dbTable.getName();

      for (final IColumnPropertyInfo column : columns) {
          final String columnName = getColumnName(column);
          // DBSupport supplies the day-of-month expression; this function and the labels are all
          // that differ from the day-of-week builder below.
          final String functionStr = getDBSupport().getDayOfMonthSQL(columnName);

          String query = getQueryForDayOfWeekOrMonthValueAnalysis(dbTable, columnName, includeRowsLoadedFromStagingTables, functionStr);

          final String qualifiedName = getQualifiedName(tableName, columnName);

          _dataDistributionSupport.addRequestToMap(distsMap,
                  new CustomDataDistributionRequest(
                          tableName, query,
                          "Day of month value analysis for non-null values in " + qualifiedName,
                          new String[]{"Day of Month", "Num of Months ", "Total # of rows", "Min # of rows/day of month", "Max # of rows/day of month", "Avg # of rows/day of month"},
                          new Class[]{Integer.class, Long.class, Long.class, Long.class, Long.class, BigDecimal.class},
                          DataDistributionType.TC_APP_SPECIFIC,
                          0,
                          entityType
                  ),
                  DataDistributionType.TC_APP_SPECIFIC,
                  getDatabase().getDataModel().getDBTable(entityType)
          );
          //check for sub type column
          if (dbTable.getSubTypeColumn() != null) {
            // The subtype typelist table supplies the typecode text joined onto each row's subtype
            // ID.
            final String subtypeTableName = dbTable.getSubTypeListTable().getName();
            query = getQueryForDayOfWeekOrMonthValueAnalysisBySubtype(dbTable, columnName, subtypeTableName, includeRowsLoadedFromStagingTables, functionStr);
            _dataDistributionSupport.addRequestToMap(distsMap,
                new CustomDataDistributionRequest(
                    tableName, query,
                    "Day of month value analysis for non-null values in " + qualifiedName + " by subtype",
                    new String[]{"Subtype", "Day of Month", "Num of Months ", "Total # of rows", "Min # of rows/day of month", "Max # of rows/day of month", "Avg # of rows/day of month"},
                    new Class[]{String.class, Integer.class, Long.class, Long.class, Long.class, Long.class, BigDecimal.class},
                    DataDistributionType.TC_APP_SPECIFIC,
                    0,
                    entityType
                ),
                DataDistributionType.TC_APP_SPECIFIC,
                getDatabase().getDataModel().getDBTable(entityType)
                );
          }
      }
  }

    /**
     * Mirror of the day-of-month builder using the day-of-week expression and week-based labels;
     * both share the same two query builders.
     */
    protected void addDayOfWeekValueAnalysisCustomDataDistributions(final IEntityType entityType, final List<IColumnPropertyInfo> columns, final Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distsMap, boolean includeRowsLoadedFromStagingTables) {
      final DBTable dbTable = getDatabase().getDataModel().getDBTable(entityType);
      final String tableName = dbTable.getName();

      for (final IColumnPropertyInfo column : columns) {
          final String columnName = getColumnName(column);
          final String functionStr = getDBSupport().getDayOfWeekSQL(columnName);

          String query = getQueryForDayOfWeekOrMonthValueAnalysis(dbTable, columnName, includeRowsLoadedFromStagingTables, functionStr);

          final String qualifiedName = getQualifiedName(tableName, columnName);

          _dataDistributionSupport.addRequestToMap(distsMap,
                  new CustomDataDistributionRequest(
                          tableName, query,
                          "Day of week value analysis for non-null values in " + qualifiedName,
                          new String[]{"Day of Week", "Num of Weeks ", "Total # of rows", "Min # of rows/day of week", "Max # of rows/day of week", "Avg # of rows/day of week"},
                          new Class[]{Integer.class, Long.class, Long.class, Long.class, Long.class, BigDecimal.class},
                          DataDistributionType.TC_APP_SPECIFIC,
                          0,
                          entityType
                  ),
                  DataDistributionType.TC_APP_SPECIFIC,
                  getDatabase().getDataModel().getDBTable(entityType)
          );

          //check for sub type column
          if (dbTable.getSubTypeColumn() != null) {
            final String subtypeTableName = dbTable.getSubTypeListTable().getName();
            query = getQueryForDayOfWeekOrMonthValueAnalysisBySubtype(dbTable, columnName, subtypeTableName, includeRowsLoadedFromStagingTables, functionStr);
            _dataDistributionSupport.addRequestToMap(distsMap,
                new CustomDataDistributionRequest(
                    tableName, query,
                    "Day of week value analysis for non-null values in " + qualifiedName + " by subtype",
                    new String[]{"Subtype", "Day of Week", "Num of Weeks ", "Total # of rows", "Min # of rows/day of week", "Max # of rows/day of week", "Avg # of rows/day of week"},
                    new Class[]{String.class, Integer.class, Long.class, Long.class, Long.class, Long.class, BigDecimal.class},
                    DataDistributionType.TC_APP_SPECIFIC,
                    0,
                    entityType
                ),
                DataDistributionType.TC_APP_SPECIFIC,
                getDatabase().getDataModel().getDBTable(entityType)
                );
          }
      }
  }

    /**
     * Builds a two-level count: the inner query counts non-null rows for each value of
     * functionStr, and the outer groups those rows again by that value and reports count, sum,
     * min, max and average. The alias is dayofmonth whatever functionStr computes, so day-of-week
     * queries use it too.
     */
    private String getQueryForDayOfWeekOrMonthValueAnalysis(final DBTable dbTable, final String columnName, final boolean includeRowsLoadedFromStagingTables, final String functionStr) {
      final StringBuilder sb = new StringBuilder();
      sb.append("SELECT dayofmonth, ").
              append(DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction()).append("(*), ").append("SUM(count_star), ").append("MIN(count_star), MAX(count_star), ").append("AVG(CAST(count_star AS DECIMAL(18,2))) ").
              append("FROM (SELECT ").
              append(functionStr).append(" dayofmonth").append(", ").append(DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction()).append("(*) AS count_star ").
              append("FROM ").append(dbTable.getName()).append(" WHERE ").append(columnName).append(" IS NOT NULL ");

      // The LoadCommandID filter applies only to loadable tables and only when staging rows are to
      // be excluded; it keeps rows whose LoadCommandID is null.
      if (!includeRowsLoadedFromStagingTables &&
              dbTable.isLoadable()) {
        sb.append("AND LoadCommandID IS NULL ");
      }

      // The inner GROUP BY repeats functionStr because the alias dayofmonth is not visible at that
      // level; the outer level groups by the alias exposed by the derived table c.
      sb.append("GROUP BY ").append(functionStr).append(") c ").
              append("GROUP BY dayofmonth");
      return sb.toString();
   }

    /**
     * Same shape with typecode added: the table is inner-joined to its subtype typelist table on
     * subtype = ID, so rows whose subtype has no typelist row are left out, and both levels group
     * by typecode first.
     */
    private String getQueryForDayOfWeekOrMonthValueAnalysisBySubtype(final DBTable dbTable, final String columnName, final String subtypeTableName, final boolean includeRowsLoadedFromStagingTables, final String functionStr) {
      final StringBuilder sb = new StringBuilder();
      sb.append("SELECT typecode, dayofmonth, ").
              append(DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction()).append("(*), ").append("SUM(count_star), ").append("MIN(count_star), MAX(count_star), ").append("AVG(CAST(count_star AS DECIMAL(18,2))) ").
              append("FROM (SELECT typecode, ").
              append(functionStr).append(" dayofmonth").append(", ").append(DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction()).append("(*) AS count_star ").
              append("FROM ").append(dbTable.getName()).append(" INNER JOIN ").append(subtypeTableName).append(" ON subtype = ").append(getQualifiedName(subtypeTableName, "ID")).
              append(" WHERE ").append(columnName).append(" IS NOT NULL ");

      // Same staging-row exclusion as the query without subtypes.
      if (!includeRowsLoadedFromStagingTables &&
              dbTable.isLoadable()) {
        sb.append("AND LoadCommandID IS NULL ");
      }

      sb.append("GROUP BY typecode, ").append(functionStr).append(") c ").
              append("GROUP BY typecode, dayofmonth");
      return sb.toString();
   }

    /**
     * Subclass hook: typelists added after the per-table subtype lists when both typelist and
     * application distributions are requested.
     */
    protected abstract List<ITypeList> getApplicationSpecificTypeLists();
    /**
     * The request builders reach the data model through here, though several of them call
     * DatabaseDependencies.getDatabase() directly for the count function.
     */
    protected Database getDatabase() {
      return DatabaseDependencies.getDatabase();
    }

    protected DBSupport getDBSupport() {
      return getDatabase().getDBSupport();
    }

    /**
     * Physical table name of a typelist, taken from the schema constants.
     */
    protected String getTypeListTableName(final ITypeList tlit) {
      return SchemaConstants.getConstants().getTypeListTableName(tlit);
    }

    /**
     * Physical table name of an entity type, taken from its table metadata.
     */
    protected String getTableName(final IEntityType eit) {
      return TableMetadata.getTableMetadata(eit).getTableName();
    }

    /**
     * Physical column name of a queryable property, taken from its column metadata.
     */
    protected String getColumnName(final IQueryablePropertyInfo epi) {
      return DBColumnMetadata.getColumn(epi).getColumnName();
    }

    /**
     * Joins with a dot and no quoting: ('T', 'ID') gives 'T.ID'.
     */
    protected String getQualifiedName(final String exposedTableName, final String columnName) {
      return exposedTableName + "." + columnName;
    }

    /**
     * Same as above after resolving the property's physical column name.
     */
    protected String getQualifiedName(final String exposedTableName, final IEntityPropertyInfo epi) {
      return exposedTableName + "." + getColumnName(epi);
    }

    /**
     * Builds ' subtype IN (id, ...) ' for a type and all its subtypes, each resolved to its
     * typekey ID. Example: a type whose own key resolves to 5, with subtypes resolving to 7 and 9,
     * gives ' subtype IN (5, 7, 9) '. The leading and trailing spaces let callers append it
     * directly.
     */
    protected String getRestrictionOnAllSubtypesInHierarchy(final IEntityType iet) {
      final StringBuilder sb = new StringBuilder();
      sb.append(" subtype IN (").
          append(DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(SubtypeKeyUtil.getSubtypeKeyForSubType(iet)));
      for (final IEntityType subtype : iet.getAllSubtypes()) {
        sb.append(", ").
            append(DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(SubtypeKeyUtil.getSubtypeKeyForSubType(subtype)));
      }

      sb.append(") ");
      return sb.toString();
    }

    /* Used only for querying MessageHistory table.  getDBSupport().getMillisecondDurationForMessageHistory handles the DB-specific details */
    protected void addMillisecondDurationDistributionForMessageHistory(
        final Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distsMap,
        final IColumnPropertyInfo startDate, final IColumnPropertyInfo endDate, final String descSuffix) {
        // DBSupport builds the whole duration query for the two timestamps grouped by month and
        // year; the two null arguments are passed as given.
        final String query = getDBSupport().getMillisecondDurationForMessageHistory(startDate, null, endDate, null, DatePart.MONTH, DatePart.YEAR);
        final String desc = "Analysis of # of milliseconds, by month, year, destination and status, between " + InternalMethods.asIEntityPropInfoInternal(startDate).getColumnName()
                + " and " + InternalMethods.asIEntityPropInfoInternal(endDate).getColumnName() + " (" + descSuffix + ")";
        // Result column classes come from the value class of each JDBC type DBSupport reports, so
        // labels, classes and query stay aligned only while DBSupport returns matching arrays.
        final GWJdbcType[] jdbcTypes = getDBSupport().getJdbcTypesForMillisecondDurationForMessageHistory();
        final Class[] classes = new Class[jdbcTypes.length];
        for (int ctr = 0; ctr < jdbcTypes.length; ctr++) {
            classes[ctr] = jdbcTypes[ctr].getValueClass();
        }
        // The MessageHistory table is looked up twice, once for its name inside the request and
        // once as the map key.
        _dataDistributionSupport.addRequestToMap(distsMap,
                new CustomDataDistributionRequest(
                        getDatabase().getDataModel().getDBTable(MessageHistory.TYPE.get()).getName(),
                        query,
                        desc,
                        getDBSupport().getColumnNamesForMillisecondDurationForMessageHistory(startDate, DatePart.MONTH, DatePart.YEAR),
                        classes,
                        DataDistributionType.TC_APP_SPECIFIC,
                        0,
                        MessageHistory.TYPE.get()
                ),
                DataDistributionType.TC_APP_SPECIFIC,
                getDatabase().getDataModel().getDBTable(MessageHistory.TYPE.get())
                );
    }
}
