package com.elnovio.pl.system.database.datamodel.datadistribution;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.activity.tl.ActivityStatus;
import com.elnovio.pl.domain.archiving.DomainGraphSupport;
import com.elnovio.pl.domain.assignment.DynamicAssignmentStateBase;
import com.elnovio.pl.domain.community.Credential;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.ApprovalStatus;
import com.elnovio.pl.domain.community.tl.AssignmentStatus;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.Person;
import com.elnovio.pl.domain.contact.tl.GeocodeStatus;
import com.elnovio.pl.domain.datagen.tl.DataGenActionType;
import com.elnovio.pl.domain.datagen.tl.DataGenStatusType;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.domain.history.HistoryBase;
import com.elnovio.pl.domain.history.tl.HistoryType;
import com.elnovio.pl.domain.note.tl.NoteSecurityType;
import com.elnovio.pl.system.batchprocessing.SinglePhaseBatchProcess;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DataGenInfo;
import com.elnovio.pl.system.database.DataGenInfoDetail;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDataDist;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.MaxKey;
import com.elnovio.pl.system.database.Sequence;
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
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.MessageHistoryBase;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.pl.system.typelist.tl.DataDistributionType;
import com.elnovio.pl.system.typelist.tl.State;
import com.elnovio.pl.system.workflow.tl.WorkflowActionType;
import com.elnovio.pl.system.workflow.tl.WorkflowActiveState;
import com.elnovio.pl.system.workflow.tl.WorkflowHandler;
import com.elnovio.pl.system.workflow.tl.WorkflowState;
import com.elnovio.pl.system.workqueue.tl.WorkItemStatusType;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.datatype.JdbcType;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.ITypeList;
import gw.lang.reflect.IPropertyInfo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.MultiValueMap;
import org.apache.commons.lang.StringUtils;

/**
 * Batch process that performs data distribution
 */
public abstract class DataDistributionBatchProcess
        extends SinglePhaseBatchProcess {
  private static final ITypeList[] GLOBAL_TYPELISTS = {AssignmentStatus.TYPE.get(), ActivityStatus.TYPE.get(), ApprovalStatus.TYPE.get(), BatchProcessType.TYPE.get(),
          Country.TYPE.get(), GeocodeStatus.TYPE.get(), NoteSecurityType.TYPE.get(),
          State.TYPE.get(), WorkItemStatusType.TYPE.get(), WorkflowActionType.TYPE.get(),
          WorkflowActiveState.TYPE.get(), WorkflowHandler.TYPE.get(), WorkflowState.TYPE.get(),
          ZoneType.TYPE.get()};
  private Object[] _args = null;
  public DataDistributionSupport _dataDistributionSupport = null;

  /**
   * An empty args array is stored as null, so doWork treats "no arguments" and "zero-length
   * arguments" alike and falls back to a default DataDistRunParms.
   */
  public DataDistributionBatchProcess(Object[] args) {
    super(BatchProcessType.TC_DATADISTRIBUTION.get());

    // normalize empty args to null
    _args = (args == null) || (args.length > 0) ? args : null;
    _dataDistributionSupport = getDatabase().getDataModel().getDataDistributionSupport();
  }

  /**
   * Validate arguments
   *
   * @return boolean
   */
  public boolean checkInitialConditions() {
    Object[] args = _args;
    // Arguments are optional. When present there must be exactly one, and it must be a
    // DataDistRunParms; any other shape is rejected before the run starts.
    if ((null != _args) &&
            ((1 != args.length) ||
                    (!(args[0] instanceof DataDistRunParms)))) {
      throw new ParameterTypeException("First argument to DataBaseBatchProcess, if provided, must be DataDistRunParms",
              new BatchProcessException(getType()));
    }
    return true;
  }

  /**
   * Do the work of the batch process
   */
  public final void doWork() {
    // The same argument rule is applied again here, so doWork never proceeds with an unchecked
    // argument even if the initial check was skipped.
    DataDistRunParms runParms;
    if (_args == null) {
      runParms = new DataDistRunParms();
    } else if ((_args.length == 1) && (_args[0] instanceof DataDistRunParms)) {
      runParms = (DataDistRunParms) _args[0];
    } else {
      throw new ParameterTypeException("First argument to DataBaseBatchProcess, if provided, must be DataDistRunParms",
              new BatchProcessException(getType()));
    }

    // find the application specific and global typelists to determine the superclass of each, finding the supertype
    ITypeList[] tlists = buildListOfTypelistsForSubtyping(runParms);

    // build a map of adhoc stuff
    Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customDistsMap =
            new HashMap<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>>();
    // Ad hoc requests go into customDistsMap first; buildRunParms then adds the app-specific
    // requests to that same map, so both sets reach generateDataDistribution together.
    if (runParms.isCollectAdHocDistributions()) {
      DataDistributionsLoader loader = new DataDistributionsLoaderImpl();
      DataDistributions dataDistributions = loader.getDataDistributions();
      _dataDistributionSupport.validateAndStoreAdhocRequests(customDistsMap, dataDistributions, runParms);
    }

    // build additional run parms for application specific columns in tables
    buildRunParms(runParms, customDistsMap);

    DataModel dm = getDatabase().getDataModel();
    // The pop sits in finally so the profiler frame is balanced even when generation throws.
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.DATA_DISTRIBUTION);
    try {
      dm.generateDataDistribution(tlists, customDistsMap, runParms);
    }
    finally {
      Profiler.pop(profilerFrame);
    }
    // The whole run counts as one operation, however many tables or requests it covered.
    setOperationsCompleted(1);
  }

  /**
   * Sub types may override this method to build additional (app specific) run parameters
   *
   * @param runParms The run parameters.
   */
  protected void buildRunParms(DataDistRunParms runParms, Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customDistsMap) {
    // for include custom distributions
    if (runParms.isCollectAppSpecificDistributions()) {
      // for include application specific items
      getApplSpecificDataDists(customDistsMap, runParms);
    }

    if (runParms.isCollectBooleanDistributions()) {
      // add boolean columns
      MultiValueMap booleanColDistsMap = new MultiValueMap();
      // MultiValueMap keeps every column put under a key, so a table with several boolean columns
      // maps to all of them.
      Iterator<IColumnPropertyInfo> colPropInfos = addBooleanColumnDistributions().iterator();
      while (colPropInfos.hasNext()) {
        IColumnPropertyInfo colPropInfo = colPropInfos.next();
        IEntityType entityIntrinsicType = colPropInfo.getOwnersType();
        String tableName = TableMetadata.getTableName(entityIntrinsicType);
        String colName = colPropInfo.getName();
        booleanColDistsMap.put(tableName, colName);
      }
      runParms.setBooleanColDistsMap(booleanColDistsMap);
    }
    if (runParms.isCollectValueGroupDistributions()) {
      // add custom value group columns
      MultiValueMap valueGroupDistsMap = new MultiValueMap();
      Iterator<RawValueGroupDistRequest> rawRequests = addGenericGroupDistributions().iterator();
      while (rawRequests.hasNext()) {
        RawValueGroupDistRequest rawRequest = rawRequests.next();

        // Every raw request must name at least one column, and all its columns must belong to one
        // owner type. The table name is taken from that owner.
        IEntityPropertyInfo[] columns = rawRequest.getIEntityPropertyInfos();
        assert columns != null;
        assert columns.length > 0;

        IEntityType ownerType = null;

        String[] colNames = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
          IEntityPropertyInfo dbColumn = columns[i];
          // The first column fixes the owner type; later columns are only compared against it
          // under assertions.
          if (ownerType == null) {
            ownerType = dbColumn.getOwnersType();
          } else {
            assert ownerType.equals(dbColumn.getOwnersType());
          }
          // For columns that support linguistic search, the grouping runs on the linguistic
          // denormalized column instead of the base column.
          if (dbColumn.isColumn() && dbColumn.asColumn().isSupportsLinguisticSearch()) {
            colNames[i] = dbColumn.asColumn().getLinguisticDenormColumn().getColumnName();
          } else {
            colNames[i] = dbColumn.getColumnName();
          }
        }

        String tableName = TableMetadata.getTableName(ownerType);
        ValueGroupDistRequest vgdr = new ValueGroupDistRequest(colNames,
                rawRequest.getPredicate(),
                rawRequest.getExtendedDescription());

        valueGroupDistsMap.put(tableName, vgdr);
      }
      runParms.setValueGroupDistsMap(valueGroupDistsMap);
    }
    if (runParms.isCollectNullableColumnDistributions()) {
      // add nullable columns
      MultiValueMap nullableColDistsMap = new MultiValueMap();
      Iterator<IColumnPropertyInfo> colPropInfos = addNullableColumnDistributions().iterator();
      while (colPropInfos.hasNext()) {
        IColumnPropertyInfo colPropInfo = colPropInfos.next();
        IEntityType entityIntrinsicType = colPropInfo.getOwnersType();
        String tableName = TableMetadata.getTableName(entityIntrinsicType);
        String colName = colPropInfo.getName();
        nullableColDistsMap.put(tableName, colName);
      }
      runParms.setNullableColDistsMap(nullableColDistsMap);
    }
  }

  /**
   * Creates the list of typelists used when looking for subtypes
   *
   * @param runParms The run parameters.
   * @return array of typelists to look for subtypes.
   */
  protected ITypeList[] buildListOfTypelistsForSubtyping(DataDistRunParms runParms) {
    List<ITypeList> typeLists = new ArrayList<ITypeList>();
    // for each table column with a typelist, test to see if that typelist is subtyped
    // if it is, add the supertype typelist to the list to reduce work in the keyed typelist code
    if (runParms.isCollectTypeListTableDistribution()) {
      // For each table, only the subtype typelist of its root type is recorded; tables whose root
      // type has none add nothing.
      List<TableMetadata> safelyOrderedPersistentTables = DatabaseDependencies.getTableMetadataFactory().getSafelyOrderedPersistentTables();
      for (TableMetadata persistentTable : safelyOrderedPersistentTables) {
        // get the key type for this table
        ITypeList subtypeTypeListForType = SubtypeKey.getSubtypeTypeListForType(persistentTable.getType().getRootType());
        if (subtypeTypeListForType != null) {
          typeLists.add(subtypeTypeListForType);
        }
      }
      // for include app specific, consider app specific typelists
      if (runParms.isCollectAppSpecificDistributions()) {
        typeLists.addAll(getApplicationSpecificTypeLists());
      }
      // for global typelists, not knowing which ones are used by which tables
      typeLists.addAll(Arrays.asList(GLOBAL_TYPELISTS));
    }
    return (ITypeList[]) typeLists.toArray(new ITypeList[typeLists.size()]);
  }

  /**
   * Copy off application specific table data, or add items per user needs
   * <b>Override this method in subtypes to pick up specific tables</b>
   */
  protected void getApplSpecificDataDists(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customDataDists
          , DataDistRunParms runParms) {
    // for history data distributions
    addHistoryCustomDataDistributions(customDataDists, runParms);
    // users and group users data
    addUserCustomDataDistributions(customDataDists);
    // add in data from datageninfo and datageninfodetails
    addDataGenDataDistributions(customDataDists);
    // add in data for maxkey table
    addMaxKeyDataDistributions(customDataDists);
    // add in data for sequence table
    addSequenceDataDistributions(customDataDists);
    // add in activities,activity patterns
    addActivityCustomDataDistributions(customDataDists);
    // add in messaging info
    addMessagingCustomDataDistributions(customDataDists);
    // add in assignment info
    addAssignmentCustomDataDistributions(customDataDists);
    // add in contact info
    addContactCustomDataDistributions(customDataDists);
    // add in credential info
    addCredentialCustomDataDistributions(customDataDists);
  }

  // add custom data distribution for contact
  private void addContactCustomDataDistributions(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customDataDists) {
    // The denorm columns are looked up by literal name, so those names must match the Contact
    // table's physical columns.
    DBTable contactTable = getDatabase().getDataModel().getDBTable(Contact.TYPE.get());
    DBColumn firstNameDenormColumn = contactTable.getDBColumn("firstnamedenorm");
    DBColumn lastNameDenormColumn = contactTable.getDBColumn("lastnamedenorm");
    DBColumn nameDenormColumn = contactTable.getDBColumn("namedenorm");
    //we need always have custom data distribution to provide the denormalization contact name count
    List<CustomDataDistributionRequest> customContactRequests = new ArrayList<CustomDataDistributionRequest>();
    // Result columns are the string length and its row count, typed to match the two items the
    // length query selects.
    Class[] columnTypes = new Class[]{Integer.class, BigDecimal.class};
    String[] columnNames = new String[]{"Length", "Number of instances of this length"};
    DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC.get();

    for (DBColumn column : new DBColumn[]{firstNameDenormColumn, lastNameDenormColumn, nameDenormColumn}) {
      CustomDataDistributionRequest request = new CustomDataDistributionRequest(contactTable.getName(),
              getSQLForDataLengthDistribution(contactTable, column),
              "Distribution of " + column.getName() + "s by length",
              columnNames,
              columnTypes,
              ddType,
              0);
      customContactRequests.add(request);
    }
    _dataDistributionSupport.addRequestsToMap(customDataDists, contactTable, customContactRequests, ddType);
  }

  // add custom data distribution for credential
  private void addCredentialCustomDataDistributions(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customDataDists) {
    DBTable credentialTable = getDatabase().getDataModel().getDBTable(Credential.TYPE.get());
    DBColumn userNameDenormColumn = credentialTable.getDBColumn("usernamedenorm");
    //we need always have custom data distribution to provide the denormalization user name count
    List<CustomDataDistributionRequest> customContactRequests = new ArrayList<CustomDataDistributionRequest>();
    Class[] columnTypes = new Class[]{Integer.class, BigDecimal.class};
    String[] columnNames = new String[]{"Length", "Number of instances of this length"};
    DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC.get();

    // The Credential request has the same shape as the Contact ones, with a single column.
    for (DBColumn column : new DBColumn[]{userNameDenormColumn}) {
      CustomDataDistributionRequest request = new CustomDataDistributionRequest(credentialTable.getName(),
              getSQLForDataLengthDistribution(credentialTable, column),
              "Distribution of " + column.getName() + "s by length",
              columnNames,
              columnTypes,
              ddType,
              0);
      customContactRequests.add(request);
    }
    _dataDistributionSupport.addRequestsToMap(customDataDists, credentialTable, customContactRequests, ddType);
  }

  // gets SQL to get the length distribution of a column in a table
  protected String getSQLForDataLengthDistribution(DBTable table,
                                                   DBColumn column) {
    // Builds a length histogram. For a column NAME in table T, with LEN standing for the
    // database's length builtin: SELECT LEN(NAME), COUNT(*) FROM T WHERE NAME IS NOT NULL GROUP BY
    // LEN(NAME) ORDER BY COUNT(*) DESC. Null values are excluded, so there is no bucket for them.
    StringBuilder sb = new StringBuilder();
    // The length expression is repeated in GROUP BY rather than referenced by alias, and its
    // spelling depends on the database in use.
    String lengthFunction = getDatabase().getDBSupport().getStringLengthBuiltInFunction(column.getName());
    sb.append("SELECT ")
            .append(lengthFunction)
            .append(", COUNT(*) FROM ")
            .append(table.getName())
            .append(" WHERE ")
            .append(column.getName())
            .append(" IS NOT NULL GROUP BY ")
            .append(lengthFunction)
            .append(" ORDER BY COUNT(*) DESC");
    return sb.toString();
  }

  /**
   * Copy off activity and activity pattern information.
   */
  private void addActivityCustomDataDistributions(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distsMap) {
    DBTable activityTable = getDatabase().getDataModel().getDBTable(ActivityBase.TYPE.get());
    String activityTableName = activityTable.getName();
    DBTable activityPatternTable = getDatabase().getDataModel().getDBTable(ActivityPatternBase.TYPE.get());
    String activityPatternTableName = activityPatternTable.getName();
    String activityPatternDotID = activityPatternTableName + ".ID";

    DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC.get();
    List<CustomDataDistributionRequest> customActivityRequests = new ArrayList<CustomDataDistributionRequest>();

    // SQL counts activities per activity pattern, most frequent first
    StringBuilder sb = new StringBuilder();
    // code and activitypatternid are left unqualified, so each must exist in only one of the two
    // joined tables. The outer join keeps activities with no pattern; they appear as a row with
    // null code and ID.
    sb.append("SELECT code, ");
    sb.append(activityPatternDotID);
    sb.append(", COUNT(*) ");
    sb.append("FROM ");
    sb.append(activityTableName);
    sb.append(" LEFT OUTER JOIN ");
    sb.append(activityPatternTableName);
    sb.append(" ON activitypatternid = ");
    sb.append(activityPatternDotID);
    sb.append(" GROUP BY code, ");
    sb.append(activityPatternDotID);
    sb.append(" ORDER BY COUNT(*) DESC ");
    String description = "Distribution of activities by activity pattern.";
    String[] columnNames = {"Activity pattern code", "Activity pattern ID", "Number of Activities"};
    // The three types line up with the three selected items: code, pattern ID and count.
    Class[] columnTypes = {String.class, Integer.class, BigDecimal.class};
    CustomDataDistributionRequest request = new CustomDataDistributionRequest(activityTable.getName(), sb.toString(),
            description, columnNames, columnTypes,
            ddType, 0);
    customActivityRequests.add(request);
    _dataDistributionSupport.addRequestsToMap(distsMap, activityTable, customActivityRequests, ddType);
  }

  /**
   * Application specific items may override this method to add to the collection of column property infos
   * which will be used to evaluate alternative boolean column distributions.
   *
   * @return Return value: Set of ColumnPropertyInfos, as returned by calling ColumnPropertyInfo.get().
   */
  protected Set<IColumnPropertyInfo> addBooleanColumnDistributions() {
    Set<IColumnPropertyInfo> columnPropertyInfoSet = new HashSet<IColumnPropertyInfo>();
    // A set is used, so a column that is added twice, including by an overriding subclass, is only
    // evaluated once.
    columnPropertyInfoSet.add(ActivityBase.APPROVED_PROP.get());
    columnPropertyInfoSet.add(ActivityBase.ESCALATED_PROP.get());
    columnPropertyInfoSet.add(ActivityBase.AUTOGENERATED_PROP.get());
    columnPropertyInfoSet.add(GroupBase.WORLDVISIBLE_PROP.get());
    DomainGraphSupport domainGraphSupport = PLDependencies.getDomainGraphSupport();
    // The RootInfo column is added only when domain graph support exists and provides a root info
    // type.
    if (domainGraphSupport != null) {
      IEntityType rootInfoType = domainGraphSupport.getRootInfoType();
      if (rootInfoType != null) {
        columnPropertyInfoSet.add(RootInfo.EXCLUDEDFROMARCHIVE_DYNPROP.get(rootInfoType));
      }
    }
    return columnPropertyInfoSet;
  }

  /**
   * Application specific items may override this method to add to the collection of RawValueGroupDistRequest
   * objects which will be used to evaluate alternative generic group distributions.
   *
   * @return Return value: Set of RawValueGroupDistRequest.
   */
  protected Set<RawValueGroupDistRequest> addGenericGroupDistributions() {
    Set<RawValueGroupDistRequest> columnPropertyInfoSet = new HashSet<RawValueGroupDistRequest>();
    // None of the default requests sets a predicate or an extended description.
    columnPropertyInfoSet.add(new RawValueGroupDistRequest(new IEntityPropertyInfo[]{Person.LASTNAME_PROP.get()}, null, null));
    columnPropertyInfoSet.add(new RawValueGroupDistRequest(new IEntityPropertyInfo[]{Person.LASTNAME_PROP.get(), Person.FIRSTNAME_PROP.get()}, null, null));
    columnPropertyInfoSet.add(new RawValueGroupDistRequest(new IEntityPropertyInfo[]{Contact.NAME_PROP.get()}, null, null));
    columnPropertyInfoSet.add(new RawValueGroupDistRequest(new IEntityPropertyInfo[]{AddressBase.CITY_PROP.get()}, null, null));
    columnPropertyInfoSet.add(new RawValueGroupDistRequest(new IEntityPropertyInfo[]{AddressBase.CITY_PROP.get(), AddressBase.STATE_PROP.get()}, null, null));
    return columnPropertyInfoSet;
  }

  /**
   * Builds the set of nullable columns whose null distributions will be evaluated. Application specific
   * items add to it by implementing the abstract addNullableColumnDistributions method.
   *
   * @return Return value: Set of (column) PropertyInfos, as returned by calling .get().
   */
  private Set<IColumnPropertyInfo> addNullableColumnDistributions() {
    // Every nullable encrypted column is collected. Encrypted columns that are NOT NULL in the
    // database are skipped, since they have no null distribution.
    Set<IColumnPropertyInfo> columnPropertyInfoSet = new HashSet<IColumnPropertyInfo>();
    // go through the encrypted column registry to get list of encrypted columns
    Map<String, Set<String>> columnsByTableName = DatabaseDependencies.getEncryptedColumnRegistry().getEncryptedColumnNamesByTableName();
    for (String tableName : columnsByTableName.keySet()) {
      DBTable table = DatabaseDependencies.getDatabase().getDataModel().getDBTableByName(tableName);
      List<SourceColumn> encryptedColumns = table.getAllEncryptedColumns();
      for (SourceColumn encryptedColumn : encryptedColumns) {
        // if column is nullable, get column property info for distribution later
        if (encryptedColumn.isNullableInDatabase()) {
          DBColumnMetadata columnMetadata = table.getTableMetadata().getColumnByName(encryptedColumn.getName());
          List<IEntityPropertyInfo> infoList = columnMetadata.getPropertyInfos();
          // Only the first property info mapped to the column is used, converted to its column
          // form.
          columnPropertyInfoSet.add(infoList.get(0).asColumn()); // this can be the link information, so get only column info
        }
      }
    }
    DomainGraphSupport domainGraphSupport = PLDependencies.getDomainGraphSupport();
    if (domainGraphSupport != null) {
      IEntityType rootInfoType = domainGraphSupport.getRootInfoType();
      if (rootInfoType != null) {
        columnPropertyInfoSet.add(RootInfo.EXCLUDEDFROMARCHIVE_DYNPROP.get(rootInfoType));
      }
    }
    columnPropertyInfoSet.add(AddressBase.HTMID_PROP.get());
    // The subclass hook runs last and adds to the same set, so anything it adds that is already
    // present is kept once.
    addNullableColumnDistributions(columnPropertyInfoSet);
    return columnPropertyInfoSet;
  }

  /**
   * Application specific items implement this method to add to the collection of column property infos
   * which will be used to evaluate the nullable column distributions.
   *
   * @param columnPropertyInfoSet Return value: Set of ColumnPropertyInfos, as returned by calling ColumnPropertyInfo.get().
   */
  protected abstract void addNullableColumnDistributions(Set<IColumnPropertyInfo> columnPropertyInfoSet);

  /**
   * Copy off contents of sequence table.
   *
   * @param distsMap Map of values
   */
  private void addSequenceDataDistributions(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distsMap) {
    DataModel dm = getDatabase().getDataModel();
    DBTable dbTable = dm.getDBTable(Sequence.TYPE.get());
    DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC.get();
    List<CustomDataDistributionRequest> customRequests = new ArrayList<CustomDataDistributionRequest>();

    // SQL for copying off data
    // SELECT ID, SequenceKey, SequenceNumber FROM Sequence ORDER BY SequenceKey
    StringBuffer sb = new StringBuffer();
    // Rows are ordered by sequence key so the copied contents list in a stable order.
    sb.append("SELECT ").append(getColumnName(Sequence.ID_PROP.get())).append(", ").append(getColumnName(Sequence.SEQUENCEKEY_PROP.get())).append(", ").append(getColumnName(Sequence.SEQUENCENUMBER_PROP.get())).append(" FROM ").append(dbTable.getName()).append(" ORDER BY ").append(getColumnName(Sequence.SEQUENCEKEY_PROP.get()));

    String description = "Contents of sequence table";
    String[] columnNames = {getColumnName(Sequence.ID_PROP.get()), getColumnName(Sequence.SEQUENCEKEY_PROP.get()), getColumnName(Sequence.SEQUENCENUMBER_PROP.get())};
    Class[] columnTypes = {Integer.class, String.class, BigDecimal.class};
    CustomDataDistributionRequest request = new CustomDataDistributionRequest(dbTable.getName(), sb.toString(), description, columnNames, columnTypes, ddType, 0);
    customRequests.add(request);
    _dataDistributionSupport.addRequestsToMap(distsMap, dbTable, customRequests, ddType);
  }

  /**
   * Copy off contents of maxkey table.
   *
   * @param distsMap Return value: Map of values
   */
  private void addMaxKeyDataDistributions(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distsMap) {
    DataModel dm = getDatabase().getDataModel();
    DBTable dbTable = dm.getDBTable(MaxKey.TYPE.get());
    DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC.get();
    List<CustomDataDistributionRequest> customRequests = new ArrayList<CustomDataDistributionRequest>();

    // SQL for copying off data
    // SELECT EntityTableName, LockingColumn, MaxKey FROM MaxKey ORDER BY EntityTableName
    StringBuffer sb = new StringBuffer();
    // Rows are ordered by entity table name; the selected columns match the three names and types
    // declared below.
    sb.append("SELECT ").append(getColumnName(MaxKey.ENTITYTABLENAME_PROP.get())).append(", ").append(getColumnName(MaxKey.LOCKINGCOLUMN_PROP.get())).append(", ").append(getColumnName(MaxKey.MAXKEY_PROP.get())).append(" FROM ").append(dbTable.getName()).append(" ORDER BY ").append(getColumnName(MaxKey.ENTITYTABLENAME_PROP.get()));

    String description = "Contents of max key table";
    String[] columnNames = {getColumnName(MaxKey.ENTITYTABLENAME_PROP.get()), getColumnName(MaxKey.LOCKINGCOLUMN_PROP.get()), getColumnName(MaxKey.MAXKEY_PROP.get())};
    Class[] columnTypes = {String.class, Integer.class, Integer.class};
    CustomDataDistributionRequest request = new CustomDataDistributionRequest(dbTable.getName(), sb.toString(), description, columnNames, columnTypes, ddType, 0);
    customRequests.add(request);
    _dataDistributionSupport.addRequestsToMap(distsMap, dbTable, customRequests, ddType);
  }

  /**
   * Copy off datageninfo and datageninfodetail information.
   *
   * @param distsMap Return value: Map of values
   */
  private void addDataGenDataDistributions(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distsMap) {
    DataModel dm = getDatabase().getDataModel();
    DBTable dbTable = dm.getDBTable(DataGenInfo.TYPE.get());
    DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC.get();
    List<CustomDataDistributionRequest> customRequests = new ArrayList<CustomDataDistributionRequest>();

    // SQL for copying off data, joining the details with their data gen info and its status and action typecodes
    StringBuffer querySB = new StringBuffer();
    // The joins are written in the WHERE clause, so only details whose data gen info row, status
    // typecode and action typecode all resolve are returned, in display order.
    querySB.append("SELECT dgi.buildversion, dgst.typecode, ").append("dgat.typecode, dgi.performdate, dgi.description, dgid.description, numindents ").append("FROM ").append(getTableName(DataGenInfoDetail.TYPE.get())).append(" dgid, ").append(getTableName(DataGenInfo.TYPE.get())).append(" dgi, ").append(getTypeListTableName(DataGenStatusType.TYPE.get())).append(" dgst, ").append(getTypeListTableName(DataGenActionType.TYPE.get())).append(" dgat ").append("WHERE dgi.id = dgid.datageninfoid and dgst.id = dgi.status AND dgat.id = dgi.action ").append("ORDER BY dgid.displayorder");

    String description = "Details on data generation";
    String[] columnNames = {"BuildVersion", "Status", "Action", "PerformDate", "Description", "Detailed Description", "Number of Indents"};
    // numindents is read as a String, like the other text columns.
    Class[] columnTypes = {String.class, String.class, String.class, Timestamp.class, String.class, String.class, String.class};
    CustomDataDistributionRequest request = new CustomDataDistributionRequest(dbTable.getName(), querySB.toString(), description, columnNames, columnTypes, ddType, 0);
    customRequests.add(request);
    _dataDistributionSupport.addRequestsToMap(distsMap, dbTable, customRequests, ddType);
  }

  // history
  private void addHistoryCustomDataDistributions(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customDataDists,
                                                 DataDistRunParms runParms) {
    DataDistributionType appSpecificDDType = DataDistributionType.TC_APP_SPECIFIC.get();
    DataModel dm = getDatabase().getDataModel();
    DBTable dbTable = dm.getDBTable(HistoryBase.TYPE.get());
    List<DBColumn> dateColumns = new ArrayList<DBColumn>();
    dateColumns.add(dbTable.getDBColumn(_dataDistributionSupport.getColumnName(HistoryBase.EVENTTIMESTAMP_PROP.get())));
    // the type code distributions by date request
    DBTypeKeyColumn typeKeyColumn = (DBTypeKeyColumn) dbTable.getDBColumn(_dataDistributionSupport.getColumnName(HistoryBase.TYPE_PROP.get()));
    // Two requests are built against the same event timestamp column: one over the history type
    // key and one over the custom type key.
    _dataDistributionSupport.addTypeCodeDistsByDateRequests(runParms, dbTable, typeKeyColumn, dateColumns, 30, null,
            appSpecificDDType, null, null);
    // the custom type code distributions by date request
    typeKeyColumn = (DBTypeKeyColumn) dbTable.getDBColumn(_dataDistributionSupport.getColumnName(HistoryBase.CUSTOMTYPE_PROP.get()));
    _dataDistributionSupport.addTypeCodeDistsByDateRequests(runParms, dbTable, typeKeyColumn, dateColumns, 30, null,
            appSpecificDDType, null, null);

    // all FKs on History or its subtypes
    Collection<ILinkPropertyInfo> historyFKs = getHistoryFKsForCustomDataDistributions();
    for (ILinkPropertyInfo historyFK : historyFKs) {
      // the group by size (since last time) distribution request
      addHistoryByEPIAndType(customDataDists, historyFK);
    }
  }


  /**
   * @return All FKs on History or its subtypes, for use in creating custom data distributions.
   */
  protected Collection<ILinkPropertyInfo> getHistoryFKsForCustomDataDistributions() {
    // A set keeps each link property once, even if it is found on more than one of the types.
    HashSet<ILinkPropertyInfo> result = new HashSet<ILinkPropertyInfo>();
    // check History and all its subtypes
    addFKsForHistoryType(HistoryBase.TYPE.get(), result);
    @SuppressWarnings({"unchecked"}) List<IEntityType> subtypes = HistoryBase.TYPE.get().getAllSubtypes();
    for (IEntityType subtype : subtypes) {
      addFKsForHistoryType(subtype, result);
    }
    return result;
  }

  /**
   * Add all FKs for the given history type.
   *
   * @param fks - collection of FKs to which to add the new FKs.
   */
  private void addFKsForHistoryType(IEntityType historyType,
                                    Collection<ILinkPropertyInfo> fks) {
    // Precondition: the type must be History or one of its subtypes.
    assert HistoryBase.TYPE.get().isAssignableFrom(historyType);
    Iterator<IEntityPropInfoInternal> iter = historyType.getEntityProperties();
    while (iter.hasNext()) {
      IEntityPropInfoInternal property = iter.next();
      // Only link properties backed by a real column, both in the data model and in the database,
      // are collected.
      if (property.isLink() &&
              property.isColumnInDMFile() &&
              property.isColumnInDb()) {
        fks.add((ILinkPropertyInfo) property);
      }
    }

  }

  /**
   * Each property gets two requests: one over all history rows and one limited to rows since the
   * last recorded run.
   */
  protected void addHistoryByEPIAndType(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customDataDists,
                                        IEntityPropertyInfo epi) {
    addHistoryByEPIAndType(customDataDists, epi, true);
    addHistoryByEPIAndType(customDataDists, epi, false);
  }

  protected void addHistoryByEPIAndType(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customDataDists,
                                        IEntityPropertyInfo epi, boolean allRows) {
    DataModel dm = getDatabase().getDataModel();
    DBTable dbTable = dm.getDBTable(HistoryBase.TYPE.get());
    DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC.get();
    List<CustomDataDistributionRequest> customRequests = new ArrayList<CustomDataDistributionRequest>();

    String description = "History rows by " + getColumnName(epi);

    // all rows unless only since last time requested
    String supplementalWhereClause = "";
    if (!allRows) {
      // The last run's end time is the latest end time recorded in the data distribution table. As
      // an aggregate query, MAX yields a single row.
      String query = "SELECT MAX(" + getColumnName(DatabaseDataDist.ENDTIME_PROP.get()) + ") FROM " + getTableName(DatabaseDataDist.TYPE.get());
      List<Object[]> results = getDatabase().read(new JdbcType[]{JdbcType.TIMESTAMP}, query);
      if (results.size() <= 0) {
        return; // should never happen, MAX() always returns a row
      }
      // only one row and column since we are executing a max()
      Object[] row = results.get(0);
      Date lastTime = (Date) row[0];
      // >= keeps history events stamped exactly at the last end time.
      supplementalWhereClause = " AND " +
              getColumnName(HistoryBase.EVENTTIMESTAMP_PROP.get()) +
              " >= " +
              getDBSupport().getSQLStringValue(lastTime, JdbcType.TIMESTAMP);
      description = description + " since last run (" + lastTime + ")";
    }
    // else all rows so that doesn't matter

    String numColumn = "Num" + getColumnName(epi) + "s";
    String[] columnNames = {"GroupSize", "HistoryType", numColumn};
    Class[] columnTypes = {Integer.class, String.class, Integer.class};

    StringBuffer querySB = new StringBuffer();
    String typeListTableName = getTypeListTableName(HistoryType.TYPE.get());
    String historyTableName = getTableName(HistoryBase.TYPE.get());

    // SQL generates the group size for a particular EPI, per history type
    querySB.append("SELECT GroupSize, HistoryType, COUNT(*) AS ").append(numColumn).append(" FROM (").

            append("SELECT ").
            append(getQualifiedName(typeListTableName, "TypeCode")).append(" AS HistoryType, ").
            append(getColumnName(epi)).append(", COUNT(*) AS GroupSize ").
            append("FROM ").append(historyTableName).append(" LEFT OUTER JOIN ").append(typeListTableName).
            append(" ON ").append(getQualifiedName(historyTableName, getColumnName(HistoryBase.TYPE_PROP.get()))).append(" = ").append(getQualifiedName(typeListTableName, "ID")).
            append(" WHERE ").append(getColumnName(epi)).append(" IS NOT NULL ").append(supplementalWhereClause).
            append(" GROUP BY ").append(getQualifiedName(typeListTableName, "TypeCode")).append(", ").append(getColumnName(epi)).
            append(") c ").

            append(" GROUP BY groupsize, historytype ").
            append(" ORDER BY historytype, groupsize");


    CustomDataDistributionRequest request = new CustomDataDistributionRequest(dbTable.getName(), querySB.toString(),
            description, columnNames, columnTypes, ddType, 0);
    customRequests.add(request);
    _dataDistributionSupport.addRequestsToMap(customDataDists, dbTable, customRequests, ddType);
  }

  /**
   * Copy off user and group user information.
   *
   * @param distsMap Return value: Map of values
   */
  private void addUserCustomDataDistributions(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distsMap) {
    DataModel dm = getDatabase().getDataModel();
    DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC.get();
    DBTable dbTable = dm.getDBTable(UserBase.TYPE.get());
    List<CustomDataDistributionRequest> customUserRequests = new ArrayList<CustomDataDistributionRequest>();

    StringBuffer querySB = new StringBuffer();
    String userTableName = getTableName(UserBase.TYPE.get());
    String groupUserTableName = getTableName(GroupUser.TYPE.get());
    String memberColumnName = getColumnName(GroupUser.MEMBER_PROP.get());
    // The member flag is compared with the database's literal for true and turned into 'true' or
    // 'false'. A user who is in no group gets a null flag from the outer join, and that null falls
    // through to 'false'.
    String caseExpression = "CASE WHEN " + memberColumnName + " = " + getDBSupport().getSQLStringValue(true, JdbcType.BIT) + " THEN 'true' ELSE 'false' END ";

    // SQL generates the number of groups per user, also including nonmember groups
    // SELECT COUNT(*), NumGroups, IsMember FROM (SELECT u.id, COUNT(gu.userid) NumGroups,
    // CASE WHEN ismember = 1 THEN 'true' ELSE 'false' END IsMember FROM UserBase u
    // LEFT OUTER JOIN GroupUser gu ON u.id = gu.userid GROUP BY u.id, CASE WHEN ismember = 1 THEN 'true' ELSE 'false' END) c
    // GROUP BY NumGroups, IsMember
    querySB.append("SELECT COUNT(*), NumGroups, ").append(memberColumnName).append(" FROM ").append("(SELECT ").append(getQualifiedName(userTableName, "ID")).append(", COUNT(").append(getQualifiedName(groupUserTableName, getColumnName(GroupUser.USER_PROP.get()))).append(") NumGroups, ").append(caseExpression).append(memberColumnName).append(" FROM ").append(userTableName).append(" LEFT OUTER JOIN ").append(groupUserTableName).append(" ON ").append(getQualifiedName(userTableName, "ID")).append(" = ").append(getQualifiedName(groupUserTableName, getColumnName(GroupUser.USER_PROP.get()))).append(" GROUP BY ").append(getQualifiedName(userTableName, "ID")).append(", ").append(caseExpression).append(") c ").append("GROUP BY NumGroups, ").append(memberColumnName);

    String description = "# of groups per user (member and nonmember broken out separately)";
    String[] columnNames = {"Count", "Size", "Member"};
    Class[] columnTypes = {Integer.class, Integer.class, String.class};
    CustomDataDistributionRequest request = new CustomDataDistributionRequest(dbTable.getName(), querySB.toString(), description, columnNames, columnTypes, ddType, 0);
    customUserRequests.add(request);
    _dataDistributionSupport.addRequestsToMap(distsMap, dbTable, customUserRequests, ddType);

    // The leaf and nonleaf breakdowns are both added, each for users and for groups.
    addUserLeafGroupDistributions(distsMap, true);
    addUserLeafGroupDistributions(distsMap, false);
    addGroupDistributions(distsMap);

  }

  private void addGroupDistributions(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distMap) {
    DataModel dm = getDatabase().getDataModel();
    DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC.get();
    DBTable dbTable = dm.getDBTable(GroupBase.TYPE.get());
    List<CustomDataDistributionRequest> customUserRequests = new ArrayList<CustomDataDistributionRequest>();

    // The parent relationship is stored in an edge join table, whose name comes from the link's
    // join table type.
    String parentTableName = getTableName(GroupBase.PARENT_PROP.get().asEdgeLink().getJoinTableType());

    StringBuffer querySB = new StringBuffer();
    String groupTableName = getTableName(GroupBase.TYPE.get());

    // SQL generates number of root groups
    // SELECT COUNT(*) FROM GroupBase WHERE NOT EXISTS (SELECT * FROM GroupParent WHERE GroupBase.id = ownerid)
    querySB.append("SELECT COUNT(*) FROM ").append(groupTableName).append(" WHERE NOT EXISTS ").append("(SELECT * FROM ").append(parentTableName).append(" WHERE ").append(getQualifiedName(groupTableName, "ID")).append(" = ").append("ownerid").append(")");

    String description = "# of root groups";
    String[] columnNames = {"Count"};
    Class[] columnTypes = {Integer.class};
    CustomDataDistributionRequest request = new CustomDataDistributionRequest(dbTable.getName(), querySB.toString(), description, columnNames, columnTypes, ddType, 0);
    customUserRequests.add(request);
    _dataDistributionSupport.addRequestsToMap(distMap, dbTable, customUserRequests, ddType);
  }

  /**
   * Copy off user and group distributions.
   *
   * @param distMap  Return value: Map of values
   * @param leafGroup true for leaf group, false for non leaf group
   */
  private void addUserLeafGroupDistributions(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distMap,
                                             boolean leafGroup) {
    DataModel dm = getDatabase().getDataModel();
    DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC.get();
    List<CustomDataDistributionRequest> customUserRequests = new ArrayList<CustomDataDistributionRequest>();
    DBTable dbTable = dm.getDBTable(UserBase.TYPE.get());
    StringBuffer querySB = new StringBuffer();
    String userTableName = getTableName(UserBase.TYPE.get());
    String groupUserTableName = getTableName(GroupUser.TYPE.get());
    String memberColumnName = getColumnName(GroupUser.MEMBER_PROP.get());
    String caseExpression = "CASE WHEN " + memberColumnName + " = " + getDBSupport().getSQLStringValue(true, JdbcType.BIT) + " THEN 'true' ELSE 'false' END ";
    String parentTableName = getTableName(GroupBase.PARENT_PROP.get().asEdgeLink().getJoinTableType());
    // SQL generates the number of (non)leaf groups per user, also broken out by member true/false
    querySB.append("SELECT COUNT(*), NumGroups, ").append(memberColumnName).append(" FROM ").append("(SELECT ").append(getQualifiedName(userTableName, "ID")).append(", COUNT(").append(getQualifiedName(groupUserTableName, getColumnName(GroupUser.USER_PROP.get()))).append(") NumGroups, ").append(caseExpression).append(memberColumnName).append(" FROM ").append(userTableName).append(" LEFT OUTER JOIN ").append("(SELECT ").append(getColumnName(GroupUser.USER_PROP.get())).append(", ").append(memberColumnName).append(" FROM ").append(groupUserTableName).append(" WHERE ").append(leafGroup ? "NOT " : "").append("EXISTS (SELECT * FROM ").append(parentTableName).append(" WHERE ").append(getColumnName(GroupUser.GROUP_PROP.get())).append(" = ").append("foreignentityid").append(")) ").append(groupUserTableName).append(" ON ").append(getQualifiedName(userTableName, "ID")).append(" = ").append(getQualifiedName(groupUserTableName, getColumnName(GroupUser.USER_PROP.get()))).append(" GROUP BY ").append(getQualifiedName(userTableName, "ID")).append(", ").append(caseExpression).append(") c ").append("GROUP BY NumGroups, ").append(memberColumnName);

    String description = "# of " + (leafGroup ? "" : "non") + "leaf groups per user (member and nonmember broken out separately)";
    String[] columnNames = {"Count", "Size", "Member"};
    Class[] columnTypes = {Integer.class, Integer.class, String.class};
    CustomDataDistributionRequest request = new CustomDataDistributionRequest(dbTable.getName(), querySB.toString(),
            description, columnNames, columnTypes, ddType
            , 0);
    customUserRequests.add(request);
    _dataDistributionSupport.addRequestsToMap(distMap, dbTable, customUserRequests, ddType);

    //now group
    customUserRequests = new ArrayList<CustomDataDistributionRequest>();
    dbTable = dm.getDBTable(GroupBase.TYPE.get());
    String groupTableName = getTableName(GroupBase.TYPE.get());
    querySB = new StringBuffer();
    // This is the per-group counterpart. The leaf filter is applied to the group itself after the
    // join, and counting the GroupUser group column gives 0 for groups with no users.
    querySB.append("SELECT COUNT(*), NumUsers, ").append(memberColumnName).append(" FROM ").append("(SELECT ").append(getQualifiedName(groupTableName, "ID")).append(", COUNT(").append(getQualifiedName(groupUserTableName, getColumnName(GroupUser.GROUP_PROP.get()))).append(") NumUsers, ").append(caseExpression).append(memberColumnName).append(" FROM ").append(groupTableName).append(" LEFT OUTER JOIN ").append(groupUserTableName).append(" ON ").append(getQualifiedName(groupTableName, "ID")).append(" = ").append(getQualifiedName(groupUserTableName, getColumnName(GroupUser.GROUP_PROP.get()))).append(" WHERE ").append(leafGroup ? "NOT " : "").append("EXISTS (SELECT * FROM ").append(parentTableName).append(" WHERE ").append(getQualifiedName(groupTableName, "ID")).append(" = ").append("foreignentityid").append(") GROUP BY ").append(getQualifiedName(groupTableName, "ID")).append(", ").append(caseExpression).append(") c ").append("GROUP BY NumUsers, ").append(memberColumnName);

    description = "# of users per " + (leafGroup ? "" : "non") + "leaf group (member and nonmember broken out separately)";
    columnNames = new String[]{"Count", "Size", "Member"};
    columnTypes = new Class[]{Integer.class, Integer.class, String.class};
    request = new CustomDataDistributionRequest(dbTable.getName(), querySB.toString(), description, columnNames, columnTypes, ddType, 0);
    customUserRequests.add(request);
    _dataDistributionSupport.addRequestsToMap(distMap, dbTable, customUserRequests, ddType);
  }


  /**
   * Adds messaging (application specific) data distribution requests to the map.
   *
   * @param distMap map to which the requests are added
   */
  private void addMessagingCustomDataDistributions(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distMap) {
    addSingleTableDistribution(distMap, "Distribution of messages by status", MessageBase.TYPE.get(),
            new IEntityPropertyInfo[]{MessageBase.STATUS_PROP.get()});
    addSingleTableDistribution(distMap, "Distribution of messages by retry count", MessageBase.TYPE.get(),
            new IEntityPropertyInfo[]{MessageBase.RETRYCOUNT_PROP.get()});
    addSingleTableDistribution(distMap, "Distribution of messages by destination", MessageBase.TYPE.get(),
            new IEntityPropertyInfo[]{MessageBase.DESTINATIONID_PROP.get()});
    addSingleTableDistribution(distMap, "Distribution of messages by destination and status", MessageBase.TYPE.get(),
            new IEntityPropertyInfo[]{MessageBase.DESTINATIONID_PROP.get(), MessageBase.STATUS_PROP.get()});
    addSingleTableDistribution(distMap, "Distribution of message history by status", MessageHistoryBase.TYPE.get(),
            new IEntityPropertyInfo[]{MessageHistoryBase.STATUS_PROP.get()});
    addSingleTableDistribution(distMap, "Distribution of message history by retry count", MessageHistoryBase.TYPE.get(),
            new IEntityPropertyInfo[]{MessageHistoryBase.RETRYCOUNT_PROP.get()});
    addSingleTableDistribution(distMap, "Distribution of message history by destination and status", MessageHistoryBase.TYPE.get(),
            new IEntityPropertyInfo[]{MessageHistoryBase.DESTINATIONID_PROP.get(), MessageHistoryBase.STATUS_PROP.get()});
    // See how many different primary objects of a Message have this number of messages for each destination
    QueryColumnBeanPath primaryColumnPath = PLDependencies.getMessageFinder().getMessagePrimaryObjectColumn();
    // The messages-per-primary-object requests are added only when the message finder provides a
    // primary object column. One request is built for messages and one for message history.
    if (primaryColumnPath != null) {
      DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC.get();
      DBTable dbTable = getDatabase().getDataModel().getDBTable(MessageBase.TYPE.get());
      List<CustomDataDistributionRequest> customRequests = new ArrayList<CustomDataDistributionRequest>();
      customRequests.add(getRequestForMessagesPerGroupPerDestinationID(dbTable));
      _dataDistributionSupport.addRequestsToMap(distMap, dbTable, customRequests, ddType);
      dbTable = getDatabase().getDataModel().getDBTable(MessageHistoryBase.TYPE.get());
      customRequests = new ArrayList<CustomDataDistributionRequest>();
      customRequests.add(getRequestForMessagesPerGroupPerDestinationID(dbTable));
      _dataDistributionSupport.addRequestsToMap(distMap, dbTable, customRequests, ddType);
    }
  }

  private CustomDataDistributionRequest getRequestForMessagesPerGroupPerDestinationID(DBTable dbTable) {
    // The path is looked up again here. Callers reach this method only after checking that it is
    // not null.
    QueryColumnBeanPath primaryColumnPath = PLDependencies.getMessageFinder().getMessagePrimaryObjectColumn();
    String primaryColumnName = getColumnName(primaryColumnPath.getLeafProperty());
    String destinationColumnName = getColumnName(MessageBase.DESTINATIONID_PROP.get());
    StringBuilder sb = new StringBuilder();
    // The inner query counts messages per (destination, primary object). The outer query counts
    // how many primary objects share each message count per destination. Example: objects P1 and
    // P2 each have 4 messages for destination 7, giving one row for destination 7 with 2 groups
    // and 4 messages.
    sb.append("SELECT ").append(destinationColumnName).append(", COUNT(*), NumMessages, ").append(destinationColumnName).append(" FROM ").append("(").append("SELECT ").append(destinationColumnName).append(", ").append(primaryColumnName).append(", COUNT(*) NumMessages ").append("FROM ").append(dbTable.getName()).append(" GROUP BY ").append(destinationColumnName).append(", ").append(primaryColumnName).append(") c ").append("GROUP BY NumMessages, ").append(destinationColumnName);
    String description = "# of " + primaryColumnName + "s with a particular # of messages per destination id";
    String[] columnNames = {"DestinationID", "# of Groups", "# of Messages"};
    Class[] columnTypes = {Integer.class, Integer.class, Integer.class};
    DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC.get();
    CustomDataDistributionRequest request = new CustomDataDistributionRequest(dbTable.getName(), sb.toString(), description, columnNames, columnTypes, ddType, 0);
    return request;
  }

  /**
   * Adds dynamic assignment state (application specific) data distribution requests to the map.
   *
   * @param distMap map to which the requests are added
   */
  private void addAssignmentCustomDataDistributions(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distMap) {
    addSingleTableDistribution(distMap, "Distribution of dynanmic assignment state by creation time", DynamicAssignmentStateBase.TYPE.get(),
            new IEntityPropertyInfo[]{DynamicAssignmentStateBase.CREATETIME_PROP.get()});
    addSingleTableDistribution(distMap, "Distribution of dynanmic assignment state by group only", DynamicAssignmentStateBase.TYPE.get(),
            new IEntityPropertyInfo[]{DynamicAssignmentStateBase.GROUPONLY_PROP.get()});
  }


  /**
   * The column names and JDBC types are taken from the entity's table metadata. The result is
   * ordered by the same columns it selects.
   */
  private void addSingleTableDistribution(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distMap,
                                          String description,
                                          IEntityType entity, IEntityPropertyInfo[] selectColumns) {
    DataModel dm = getDatabase().getDataModel();
    String[] columnNames = new String[selectColumns.length];
    JdbcType[] columnTypes = new JdbcType[selectColumns.length];
    for (int i = 0; i < selectColumns.length; i++) {
      columnNames[i] = getColumnName(selectColumns[i]);
      columnTypes[i] = dm.getDBTable(entity).getTableMetadata().getColumn(selectColumns[i]).getDataType().asPersistentDataType().getJdbcType();
    }
    addSingleTableDistribution(distMap, description, entity, columnNames, columnTypes, columnNames);
  }

  private void addSingleTableDistribution(Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> distMap,
                                          String description,
                                          IEntityType entity, String[] selectColumns, JdbcType[] columnTypes,
                                          String[] orderByColumns) {

    DataModel dm = getDatabase().getDataModel();
    DataDistributionType ddType = DataDistributionType.TC_APP_SPECIFIC.get();
    DBTable dbTable = dm.getDBTable(entity);

    List<CustomDataDistributionRequest> requests = new ArrayList<CustomDataDistributionRequest>();

    StringBuffer querySB = new StringBuffer();
    String messageTableName = getTableName(entity);

    List<String> columnNames = new ArrayList<String>(Arrays.asList(selectColumns));
    // The columns are joined with commas and no spaces; the same string is used for both SELECT
    // and GROUP BY, so the two always match.
    String selectColumnsString = StringUtils.join(columnNames.iterator(), ",");

    // SQL generates the number of rows for each combination of the selected column values

    // SELECT Status, RetryCount, COUNT(*) FROM MessageBase GROUP BY Status, RetryCount order by Status asc, RetryCount asc
    querySB.append("SELECT ").append(selectColumnsString).append(",COUNT(*) FROM ").append(messageTableName).
            append(" GROUP BY ").append(selectColumnsString);
    // ASC attaches only to the last ORDER BY column. The others sort ascending by SQL default, so
    // every column ends up ascending.
    if (orderByColumns != null && orderByColumns.length > 0) {
      querySB.append(" ORDER BY ").append(StringUtils.join(orderByColumns, ",")).append(" ASC");
    }

    // Count is appended to the names and INTEGER to the types, matching COUNT(*) as the last
    // selected item.
    columnNames.add("Count");
    List<JdbcType> columnTypesList = new ArrayList<JdbcType>(Arrays.asList(columnTypes)); // make this a resizable list
    columnTypesList.add(JdbcType.INTEGER);

    CustomDataDistributionRequest request = new CustomDataDistributionRequest(dbTable.getName(), querySB.toString(),
            description, columnNames.toArray(new String[columnNames.size()]), columnTypesList.toArray(new JdbcType[columnTypesList.size()]), ddType, 0);
    requests.add(request);

    _dataDistributionSupport.addRequestsToMap(distMap, dbTable, requests, ddType);
  }


  /**
   * @see com.elnovio.pl.system.batchprocessing.BatchProcess#getDescription()
   */
  public String getDescription() {
    return null;
  }

  protected abstract List<ITypeList> getApplicationSpecificTypeLists();

  /**
   * The database is resolved through DatabaseDependencies on every call, not cached in this
   * object.
   */
  protected Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  protected DBSupport getDBSupport() {
    return getDatabase().getDBSupport();
  }

  protected String getTypeListTableName(ITypeList tlit) {
    return SchemaConstants.getConstants().getTypeListTableName(tlit);
  }

  protected String getTableName(IEntityType eit) {
    return TableMetadata.getTableMetadata(eit).getTableName();
  }

  protected String getColumnName(IPropertyInfo epi) {
    return DBColumnMetadata.getColumn(epi).getColumnName();
  }

  /**
   * @param exposedTableName either the table name (unnamed query) or table alias (named query)
   * @param columnName       the name of the column
   * @return the exposed table name of the named column
   */
  protected String getQualifiedName(String exposedTableName, String columnName) {
    // Plain concatenation with no quoting: ("c", "ID") becomes "c.ID".
    return exposedTableName + "." + columnName;
  }

  /**
   * @param exposedTableName either the table name (unnamed query) or table alias (named query)
   * @param epi              the epi in the table
   * @return the exposed name of the given column
   */
  protected String getQualifiedName(String exposedTableName, IEntityPropertyInfo epi) {
    return exposedTableName + "." + getColumnName(epi);
  }
}
