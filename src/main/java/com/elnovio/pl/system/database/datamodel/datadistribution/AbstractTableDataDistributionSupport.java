/*
 * Gathers statistics about one database table by building SQL, running each query through the
 * instrumentation context and storing the answers as data-distribution entities in a bundle.
 * getTableDataDist is the entry point: it fills a TableDataDist with row, retired and staging-load
 * counts. When the table has rows and the run parameters ask for them, it then adds foreign key,
 * assignable, bean version, blob/clob length, date span, array, type key, boolean, value group,
 * date-binned, nullable, subtype and custom request distributions. Each helper builds its own
 * query, reads rows through instrumentedRead and links the new child entities to the TableDataDist
 * in both directions. The array and assignable helpers share the size-count fields, which must be
 * filled in ascending size order before findMeanAndMedian runs, and the date-binned helpers build
 * a query's columns, its return types and the reading of its rows in three places that must walk
 * the bins in the same order.
 */
package com.elnovio.pl.system.database.datamodel.datadistribution;

import com.google.gdata.util.common.base.Pair;
import gw.pl.persistence.core.Bundle;
import entity.KeyableBean;
import entity.Versionable;
import entity.Assignable;
import entity.ArrayDataDist;
import entity.ArraySizeCntDD;
import entity.AssignableForKeyDataDist;
import entity.AssignableForKeySizeCntDD;
import entity.BeanVersionDataDist;
import entity.BlobColDataDist;
import entity.BooleanColDataDist;
import entity.ClobColDataDist;
import entity.CustomDDColumn;
import entity.CustomDDResult;
import entity.CustomDataDistRequest;
import com.elnovio.pl.system.database.DBSupport;
import entity.DatabaseDataDist;
import com.elnovio.pl.system.database.DatabaseDependencies;
import typekey.DateBinDataType;
import entity.DateBinnedDDDateBin;
import entity.DateBinnedDDValue;
import entity.DateBinnedDataDist;
import entity.DateSpanDataDist;
import entity.ForKeyDataDist;
import entity.GenericGroupColumnNameDataDist;
import entity.GenericGroupCountDataDist;
import entity.GenericGroupDataDist;
import entity.NullableColumnDataDist;
import entity.TableDataDist;
import entity.TypeCodeCountDataDist;
import entity.TypeKeyDataDist;
import com.elnovio.pl.system.database.datadistribution.DateBin;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBArrayTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContext;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import typekey.DataDistributionType;

import gw.api.util.StringUtil;
import gw.datatype.GWJdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.collections.map.MultiValueMap;
import org.apache.commons.lang.StringUtils;

/**
 * Holds the table being measured plus scratch fields for size statistics; the helpers overwrite
 * those shared fields on each call, so an instance works on one distribution at a time.
 */
public class AbstractTableDataDistributionSupport {

  /**
   * Runs and records every query this class issues; see instrumentedRead.
   */
  private final InstrumentationContext _instrumentationContext;
  private AbstractTable _table;
  /**
   * Copied from the table at construction and used as the FROM target of most queries and in each
   * query's description.
   */
  private String _tableName;

  public InstrumentationContext getInstrumentationContext() {
    return _instrumentationContext;
  }

  public AbstractTable getTable() {
    return _table;
  }

  public String getTableName() {
    return _tableName;
  }

  /**
   * Results of findMeanAndMedian, read right after it returns by the array and assignable helpers;
   * mean and median carry two decimal places.
   */
  protected BigDecimal _meanSize;
  protected BigDecimal _medianSize;
  protected BigDecimal _minSize;
  protected BigDecimal _maxSize;
  /**
   * Input to findMeanAndMedian: (size, count) pairs that must be in ascending size order, which
   * the ORDER BY group_size of the calling queries provides.
   */
  protected List<SizeCountPair> _pairsOrderedByAscendingSize;
  /**
   * Copy of the ascending list sorted with SizeCountPair.DESCENDING_SIZE; its order is the order
   * in which the size-count child entities are created.
   */
  protected List<SizeCountPair> _pairsOrderedByDescendingCount;

  /**
   * Pattern used to turn Date values in custom query results into strings.
   */
  private static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
  /**
   * Upper bound on the length of the generated not-null alias in the boolean column query; see
   * calculateNotNullColumnName.
   */
  private static final int ID_LENGTH_MAX = 30;

  /**
   * Stores the context and table and copies the table's name once; the table must not be null,
   * since its name is read here.
   */
  public AbstractTableDataDistributionSupport(InstrumentationContext instrumentationContext, AbstractTable table) {
    _instrumentationContext = instrumentationContext;
    _table = table;
    _tableName = table.getName();
  }

  /**
   * Delegates to the table, which counts rows through the same instrumentation context; the result
   * is narrowed to int.
   */
  public int getRowCount() {
    return (int) _table.getRowCount(_instrumentationContext);
  }

  /**
   * @return [total, retired rows, rows loaded through staging tables]; an entry is null when the
   *         table is not retireable or not loadable.
   */
  public Integer[] getRowRetiredAndLoadedThroughStagingTablesCount() {
    // With an empty filter no WHERE clause is added, so every row of the table is counted.
    String filter = makeSQLFilter(null);
    // Only DBTable instances can be retireable or loadable; staging and typelist tables yield a
    // query with the single COUNT(*) column.
    boolean retireable = _table instanceof DBTable && ((DBTable) _table).getRetiredColumn() != null;
    boolean loadable = _table instanceof DBTable && ((DBTable) _table).isLoadable();
    StringBuilder sql = new StringBuilder("SELECT COUNT(*)");
    if (retireable) {
      sql.append(", SUM(CASE retired WHEN 0 THEN 0 ELSE 1 END)");
    }
    if (loadable) {
      sql.append(", SUM(CASE WHEN loadcommandid IS NULL THEN 0 ELSE 1 END)");
    }
    sql.append(" FROM ").append(_tableName).append(StringUtils.isEmpty(filter) ? "" : " WHERE " + filter);
    // One INTEGER per selected column. A table that is both retireable and loadable has three
    // columns, with the loaded sum at result[2]; a table that is only loadable has two, with the
    // sum at result[1]. The last index is used for that reason.
    GWJdbcType[] types = new GWJdbcType[1 + (retireable ? 1 : 0) + (loadable ? 1 : 0)];
    Arrays.fill(types, GWJdbcType.INTEGER);
    // COUNT(*) without GROUP BY returns exactly one row, so get(0) is present.
    Object[] result = instrumentedRead(types, sql.toString()).get(0);
    // SUM over no matching rows is null, which counts as 0.
    Integer retired = retireable ? (result[1] == null ? 0 : (Integer) result[1]) : null;
    Integer loaded = loadable ? (result[types.length - 1] == null ? 0 : (Integer) result[types.length - 1]) : null;
    // The array order is fixed as total, retired, loaded, with null for a count that the table
    // cannot have.
    return new Integer[]{(Integer) result[0], retired, loaded};
  }

  /**
   * A staging table reports the subtypes of its backing DBTable; other table kinds return an empty
   * list, so no subtype distributions are collected for them.
   */
  public List<IEntityType> getImmediateSubTypes() {
      if (_table instanceof DBTable) {
          return ((DBTable) _table).getType().getImmediateSubtypes();
      } else if (_table instanceof DBStagingTable) {
          return _table.getDBTable().getType().getImmediateSubtypes();
      } else {
          return Collections.emptyList();
      }
  }

  /**
   * Supplies the entity or typelist name that is recorded as the distribution's entity name; any
   * other table kind gives null.
   */
  public String getTypeName() {
    if (_table instanceof DBTable) {
      return ((DBTable)_table).getType().getRelativeName();
    } else if (_table instanceof DBStagingTable) {
        return _table.getDBTable().getType().getRelativeName();
    } else if (_table instanceof DBTypeListTable) {
        return ((DBTypeListTable) _table).getTypeList().getRelativeName();
    }
    return null;
  }

  /**
   * Returns false here, so the join and filter branches guarded by it in the array, nullable,
   * boolean and value group queries are not taken by this class.
   */
  public boolean isSubType() {
    return false;
  }

  /**
   * Creates one TableDataDist in the bundle, sets its kind flags and counts, then adds each
   * requested child distribution. tddsByName holds the distributions already built in the run,
   * keyed by lowercase table name, and lets foreign key ratios reuse their row counts instead of
   * querying again.
   */
  public TableDataDist getTableDataDist(DataDistributionCollectionContext context,
                                        Bundle bundle,
                                        DatabaseDataDist databaseDataDist, DataDistRunParms runParms) {
    Map tddsByName = context.getTddsByName();
    Map customRequests = context.getCustomRequests();

    // All four flags start false, and the branches below turn on the one that matches the table
    // kind.
    TableDataDist tdd = TableDataDist.TYPE.newInstance(bundle);
    tdd.setDatabaseDataDist(databaseDataDist);
    tdd.setTableName(getTableName());
    tdd.setAdminTable(false);
    tdd.setPlatformTable(false);
    tdd.setStagingTableDist(false);
    tdd.setTypeListTableDist(false);
    tdd.setEntityName(getTypeName());

    if (_table instanceof DBTable) {
      TableMetadata tableMetadata = ((DBTable)_table).getTableMetadata();
      tdd.setAdminTable(tableMetadata.isAdminTable());
      // isPlatformTable returns a Boolean that may be null; null is treated as false.
      if ((tableMetadata.isPlatformTable() != null) && tableMetadata.isPlatformTable()){
        tdd.setPlatformTable(true);
      } else {
        tdd.setPlatformTable(false);
      }
    } else if (_table instanceof DBStagingTable)  {
      tdd.setStagingTableDist(true);
    } else if (_table instanceof DBTypeListTable)  {
      tdd.setTypeListTableDist(true);
    }

    // rows and retired counts
    Integer[] rowAndRetiredCounts = getRowRetiredAndLoadedThroughStagingTablesCount();
    tdd.setNumRows(rowAndRetiredCounts[0]);
    tdd.setNumRetiredRows(rowAndRetiredCounts[1]);
    tdd.setNumLoadedThruStagingTables(rowAndRetiredCounts[2]);

    tdd.setParentTableDataDist(null);

    // An empty table gets only its counts; none of the child distributions below are built for it.
    if (tdd.getNumRows().intValue() > 0) {

      if (runParms.isCollectForeignKeyDistributions()) {
         // foreign key dists
         addForeignKeyDataDists(tddsByName, tdd, context.getFkColumnsToSkip(), bundle);
       }

      // Assignable columns exist only on entity tables whose type is Assignable, so staging and
      // typelist tables are excluded here.
      if (runParms.isCollectAssignableForeignKeyDistributions() && _table instanceof DBTable && Assignable.TYPE.get().isAssignableFrom(((DBTable)_table).getType()))  {
        // assignable ids distributions
        addAssignableForeignKeyDists((DBTable)_table, tdd, bundle);
      }

      if (runParms.isCollectBeanVersionDistributions() && _table instanceof DBTable && ((DBTable)_table).getType().isVersionable()) {
        // bean versions
        addBeanVersionDists((DBTable)_table, tdd, bundle);
      }

      //blob and clob length distributions
      if (runParms.isCollectBlobColumnDistributions()) {
        addBlobColumnDists(tdd, bundle);
      }
      if (runParms.isCollectClobColumnDistributions()) {
        addClobColumnDists(tdd, bundle);
      }

      if (runParms.isCollectMinAndMaxDates()) {
        addMinAndMaxColumnDates(tdd, bundle);
      }

        // array distributions
       if (runParms.isCollectArrayDistributions()) {
          addArrayDists(tdd, bundle);
       }

       // type key distributions
        if (runParms.isCollectTypeKeyDistributions()) {
           // The typelists come from the collection context and are the same for every table of
           // the run.
           addTypeKeyDists(tdd, context.getTypeLists(), bundle);
        }

        // assumes a Map of tablename -> booleanfieldname
        if (runParms.isCollectBooleanDistributions()) {
          // The map is keyed by table name and may hold several values per key; a table with no
          // entry yields a null collection and is skipped.
          MultiValueMap map = runParms.getBooleanColDistsMap();  
          Collection<String> colsForThisTable = (Collection<String>) map.getCollection(_tableName);
          
          if (colsForThisTable != null  && colsForThisTable.size() > 0) {
            addBooleanColumnDataDists(colsForThisTable, tdd, bundle);
          }
        }

    
        // assumes a Map of tablename -> generic groupname
        if (runParms.isCollectValueGroupDistributions()) {
          MultiValueMap map = runParms.getValueGroupDistsMap();  
          // Same table-name lookup as for boolean columns, with ValueGroupDistRequest values.
          Collection<ValueGroupDistRequest> vgdrs = (Collection<ValueGroupDistRequest>) map.getCollection(_tableName);
          
          if (vgdrs != null  && vgdrs.size() > 0) {
            addValueGroupDataDists(vgdrs, tdd, bundle);
          }
        }

        
  
      // assumes a Map of tablename -> datebinnedddrequest
      if (runParms.isCollectDateBinnedDistributions()) {
        MultiValueMap map = runParms.getDateBinnedDistsMap();  
        // Same table-name lookup, with DateBinnedDDRequest values; each request may cover several
        // date columns.
        Collection<DateBinnedDDRequest> dateBinRequests = (Collection<DateBinnedDDRequest>) map.getCollection(_tableName);
        
        if (dateBinRequests != null  && dateBinRequests.size() > 0) {
          doDateBinnedRequests(dateBinRequests, tdd, bundle);
        }
      }
  
     // assumes a Map of tablename -> nullablecolumnname
      if (runParms.isCollectNullableColumnDistributions()) {
        MultiValueMap map = runParms.getNullableColDistsMap();  
        // The columns listed for this table are all counted in one query; see
        // addNullableColumnDataDists.
        Collection<String> colsForThisTable = (Collection<String>) map.getCollection(_tableName);
        
        if (colsForThisTable != null  && colsForThisTable.size() > 0) {
          addNullableColumnDataDists(colsForThisTable, tdd, bundle);
        }
      }
        // subtype dists

        List<IEntityType> subtypes = getImmediateSubTypes();
        for (IEntityType entityIntrinsicType : subtypes) {
          addSubTypeDataDists(tdd, entityIntrinsicType, context, bundle, databaseDataDist, runParms);
        }

        // add app-specific, assignable, and adhoc dists
        Map reqByType = (Map) customRequests.get(_table);
        if (reqByType != null) {
            if (runParms.isCollectAppSpecificDistributions()) {
                List reqList = (List) reqByType.get(DataDistributionType.TC_APP_SPECIFIC.get());
                if (reqList != null && reqList.size() > 0) {
                    addCustomDataDists(tdd, reqList, bundle);
                }
            }
            if (runParms.isCollectAssignableDistributionsByDate()) {
                List reqList = (List) reqByType.get(DataDistributionType.TC_ASSIGNABLE.get());
                if (reqList != null && reqList.size() > 0) {
                    addCustomDataDists(tdd, reqList, bundle);
                }
            }
            if (runParms.isCollectAdHocDistributions()) {
                List reqList = (List) reqByType.get(DataDistributionType.TC_ADHOC.get());
                if (reqList != null && reqList.size() > 0) {
                    addCustomDataDists(tdd, reqList, bundle);
                }
            }
        }
    }

    // The returned entity is already in the bundle together with every child created above.
    return tdd;
  }

    /**
     * Builds the child distribution for one subtype only when the support object reports that the
     * subtype exists; the child gets this distribution as its parent.
     */
    private void addSubTypeDataDists(TableDataDist parent,
                                     IEntityType type,
                                     DataDistributionCollectionContext context,
                                     Bundle bundle,
                                     DatabaseDataDist databaseDataDist,
                                     DataDistRunParms runParms) {

      SubtypeDataDistributionSupport sdds =
              new SubtypeDataDistributionSupport(getInstrumentationContext(), getTable(), type);

      if (sdds.exists()) {
          TableDataDist child =
                  sdds.getTableDataDist(context, bundle, databaseDataDist, runParms);
          child.setParentTableDataDist(parent);

      }
  }

  /**
   * Runs each CustomDataDistributionRequest's query and stores the request, its column
   * descriptions and every returned cell as a string. A topN of 0 keeps all rows; otherwise only
   * the first topN rows, in the query's own order, are stored.
   */
  private void addCustomDataDists(TableDataDist tdd,
                                  List requestList,
                                  final Bundle bundle) {
    for (Object requestObj : requestList) {
      CustomDataDistributionRequest request =
                (CustomDataDistributionRequest) requestObj;

      CustomDataDistRequest customDataDistRequest =
                CustomDataDistRequest.TYPE.newInstance(bundle);
        customDataDistRequest.setTableDataDist(tdd);
        tdd.addToCustomDataDistRequests(customDataDistRequest);
      customDataDistRequest.setDescription(request.getDescription());

      int topN = request.getTopN();
      customDataDistRequest.setQuery(request.getQuery());

      customDataDistRequest.setDistType(request.getDataDistType());

      String[] columnNames = request.getColumnNames();

      GWJdbcType[] returnTypes = request.getReturnTypes();

      // columnNames is indexed by the return type positions, so it needs at least as many entries
      // as returnTypes; column orders are stored 1-based.
      for (int colCtr = 0; colCtr < returnTypes.length; colCtr++) {
        CustomDDColumn customDDColumn =
                  CustomDDColumn.TYPE.newInstance(bundle);
          customDDColumn.setCustomDataDistRequest(customDataDistRequest);
          customDataDistRequest.addToCustomDDColumns(customDDColumn);
          customDDColumn.setColumnOrder(colCtr + 1);
          customDDColumn.setColumnName(columnNames[colCtr]);
          // Records the value class name of each column's JDBC type; the cells themselves are
          // stored only as strings.
          customDDColumn.setReturnTypeClassName(returnTypes[colCtr].getValueClass().getName());
      }

      List<Object[]> results =
              instrumentedRead(request.getReturnTypes(), request.getQuery());

      // Example: 50 result rows with topN 10 store 10 rows, with topN 0 all 50, and with topN 80
      // also all 50.
      int numToRead = (topN == 0)
              ? results.size()
              : Math.min(results.size(), topN);

      for (int resultsCtr = 0; resultsCtr < numToRead; resultsCtr++) {
        Object[] row = results.get(resultsCtr);
        // Each cell becomes its own CustomDDResult, addressed by 1-based row and column order.
        for (int colCtr = 0; colCtr < row.length; colCtr++) {
            CustomDDResult customDDResult = CustomDDResult.TYPE.newInstance(bundle);
            customDDResult.setCustomDataDistRequest(customDataDistRequest);
            customDataDistRequest.addToCustomDDResults(customDDResult);
            customDDResult.setRowOrder(resultsCtr + 1);
            customDDResult.setColumnOrder(colCtr + 1);

            String resultValue;

          // A null cell is stored as the literal text "null".
          if (row[colCtr] == null) {
            resultValue = "null";
          } else {
            // force date class to string
            if (Date.class.isAssignableFrom(returnTypes[colCtr].getValueClass())) {
              resultValue = StringUtil.formatDate((java.util.Date)row[colCtr], DATEFORMAT);
            } else {
              resultValue = row[colCtr].toString();
            }
          }

          customDDResult.setResultValue(resultValue);
        }
      }
    }
  }

  /**
   * For each typelist, counts rows per type code in each column of this table that refers to it,
   * and stores a TypeKeyDataDist with one child per code that has rows. Codes are stored in
   * ascending order, since they pass through a TreeMap.
   */
  private void addTypeKeyDists(TableDataDist tdd, ITypeList[] typeLists,  final Bundle bundle) {

    for (ITypeList typeList : typeLists) {
      // get tkc column names for the table
      List<String> tkcNames = _table.getTypeKeyColumnNames(typeList);

      int totalEntries = 0;
      for (Object tkcName1 : tkcNames) {
        String tkcName = (String) tkcName1;
        String columnName = tkcName.toLowerCase();

        DBColumn column = _table.getDBColumn(columnName);
        if (column == null) {
              return;
        }

        // use the tkc column name
        String sql = _table.getTypeKeyDistributionQuery(columnName, typeList, makeSQLFilter(null));
        // A subtyped table's query counts each (subtype, type code) pair; the other tables' each type code.
        GWJdbcType[] classes = _table.getDBTable().getSubTypeColumn() != null
            ? new GWJdbcType[]{GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.INTEGER} : new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.INTEGER};
        List<Object[]> results = instrumentedRead(classes, sql);
        // The TreeMap keeps the codes sorted and lets counts of the same code from different
        // subtypes be merged.
        Map<String, Integer> rowsByCode = new TreeMap<String, Integer>();

        // Each row ends with (type code, row count); a code's rows of all subtypes are added up.
        for (Object[] row : results) {
          String code = (String) row[row.length - 2];
          int numRows = (Integer) row[row.length - 1];
          totalEntries += numRows;
          // Example: rows (1, open, 5) and (2, open, 3) give open = 8 and add 8 to the total.
          rowsByCode.put(code, numRows + (rowsByCode.containsKey(code) ? rowsByCode.get(code) : 0));
        }
        List<TypeKeyCountPair> tkcps = new ArrayList<TypeKeyCountPair>();
        for (Map.Entry<String, Integer> codeRows : rowsByCode.entrySet()) {
          tkcps.add(new TypeKeyCountPair(codeRows.getValue(), codeRows.getKey()));
        }

        TypeKeyDataDist typeKeyDataDist =
              TypeKeyDataDist.TYPE.newInstance(bundle);
        typeKeyDataDist.setTableDataDist(tdd);
        tdd.addToTypeKeyDataDists(typeKeyDataDist);
        typeKeyDataDist.setTypeKeyName(columnName);
        // Sum of the per-code counts read above.
        typeKeyDataDist.setNumNonNull(totalEntries);

        for (TypeKeyCountPair typeKeyCountPair : tkcps) {
          // Codes whose count is 0 get no child entity.
          if (typeKeyCountPair.getNumRows() != 0) {
            TypeCodeCountDataDist typeCodeCountDataDist = TypeCodeCountDataDist.TYPE.newInstance(bundle);
            typeCodeCountDataDist.setTypeKeyDataDist(typeKeyDataDist);
            typeKeyDataDist.addToTypeCodeCountDataDists(typeCodeCountDataDist);
            typeCodeCountDataDist.setTypeCode(typeKeyCountPair.getCode());
            typeCodeCountDataDist.setTypeCodeCount(typeKeyCountPair.getNumRows());
          }
        }
      }
    }
  }

  /**
   * Counts rows per bean version and derives how many rows were updated and how many updates they
   * add up to, counting each version number as that many updates.
   */
  private void addBeanVersionDists(DBTable dbTable, TableDataDist tdd, final Bundle bundle) {
    GWJdbcType[] jdbcTypes = {GWJdbcType.INTEGER, GWJdbcType.INTEGER};

    // Resolves the physical column of the bean version property through the column metadata.
    DBColumn dbColumn = dbTable.getDBColumn(getColumnName(Versionable.BEANVERSION_DYNPROP.get(dbTable.getType())));

    String columnName = dbColumn.getName();
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT ").append(columnName).append(", COUNT(*) AS group_size")
            .append(" FROM ").append(dbTable.getName());

    String filter = makeSQLFilter(null);
    if (filter.length() > 0) {
      sb.append(" WHERE ").append(filter);
    }

    sb.append(" GROUP BY ")
            .append(dbColumn.getName())
            .append(" ORDER BY ")
            .append(columnName);

    List<Object[]> results = instrumentedRead(jdbcTypes, sb.toString());

    int updatedBeans = 0;
    int totalUpdates = 0;
    for (Object result : results) {
      Object[] row = (Object[]) result;
        BeanVersionDataDist beanVersionDataDist = BeanVersionDataDist.TYPE.newInstance(bundle);
        beanVersionDataDist.setTableDataDist(tdd);
        tdd.addToBeanVersionDataDists(beanVersionDataDist);

      Integer beanVersion = (Integer) row[0];
        beanVersionDataDist.setBeanVersion(beanVersion);
      Integer beanCount = (Integer) row[1];
        beanVersionDataDist.setBeanCount(beanCount);
      // Version 0 rows appear in the per-version children but are not counted as updated. Example:
      // versions 0:10, 1:4 and 3:2 give 6 updated rows and 4*1 + 2*3 = 10 updates.
      if ((beanCount > 0) && (beanVersion > 0)) {
          updatedBeans += beanCount;
          totalUpdates += (beanCount * beanVersion);
      }
    }

      tdd.setNumUpdatedRows(updatedBeans);
      tdd.setNumUpdates(totalUpdates);
  }

  /**
   * For each of the seven assignment-related foreign keys, measures how many rows share each
   * referenced value. The result is a group-size histogram with its mean and median, stored as an
   * AssignableForKeyDataDist with one child per size.
   */
  private void addAssignableForeignKeyDists(DBTable dbTable, TableDataDist tdd, final Bundle bundle) {
    String[] foreignKeyNames =
            {
                    getColumnName(Assignable.ASSIGNEDBYUSER_DYNPROP.get(dbTable.getType())),
                    getColumnName(Assignable.ASSIGNEDGROUP_DYNPROP.get(dbTable.getType())),
                    getColumnName(Assignable.ASSIGNEDUSER_DYNPROP.get(dbTable.getType())),
                    getColumnName(Assignable.ASSIGNEDQUEUE_DYNPROP.get(dbTable.getType())),
                    getColumnName(Assignable.PREVIOUSGROUP_DYNPROP.get(dbTable.getType())),
                    getColumnName(Assignable.PREVIOUSUSER_DYNPROP.get(dbTable.getType())),
                    getColumnName(Assignable.PREVIOUSQUEUE_DYNPROP.get(dbTable.getType()))
            };

    GWJdbcType[] jdbcTypes = {GWJdbcType.INTEGER, GWJdbcType.INTEGER};
    for (String foreignKeyName : foreignKeyNames) {
      DBColumn dbColumn = dbTable.getDBColumn(foreignKeyName);
      // For a nullable column the null rows are left out, because GROUP BY would otherwise put all
      // of them into one large group.
      boolean isNullable = dbColumn.isNullableInDatabase();
      List<SizeCountPair> arrayPairs = new ArrayList<>();
        int totalEntries = 0;

      StringBuffer sb = new StringBuffer();
      // group sizes are counted in a subselect, then the groups of each size are counted
      sb.append("SELECT group_size, COUNT(*)")
              .append(" FROM (").append(" SELECT COUNT(*) AS group_size")
              .append(" FROM ").append(dbTable.getName());

      // A fresh filter is made per column, because the nullable clause below is appended to it.
      String filter = makeSQLFilter(null);

      if (isNullable) {
        if (filter.length() > 0) {
          filter += " AND ";
        }
        filter += dbColumn.getName() + " IS NOT NULL";
      }
      if (filter.length() > 0) {
          sb.append(" WHERE ").append(filter);
      }

        sb.append(" GROUP BY ").append(dbColumn.getName())
              .append(") dtbl")
              .append(" GROUP BY group_size")
              .append(" ORDER BY group_size");

      // Example: values A and B on three rows each and C on one row give rows (1, 1) and (3, 2);
      // totalEntries becomes 3, the number of distinct non-null values.
      List<Object[]> results = instrumentedRead(jdbcTypes, sb.toString());
      for (Object result : results) {
        Object[] row = (Object[]) result;
        int group_size = (Integer) row[0];
        int count = (Integer) row[1];
        arrayPairs.add(new SizeCountPair(group_size, count));
            totalEntries += count;
      }

      AssignableForKeyDataDist assignableForKeyDataDist =
              AssignableForKeyDataDist.TYPE.newInstance(bundle);
        assignableForKeyDataDist.setTableDataDist(tdd);
        tdd.addToAssignableForKeyDataDists(assignableForKeyDataDist);
      assignableForKeyDataDist.setAssignableForKeyName(dbColumn.getName());
      assignableForKeyDataDist.setNumNonNull(totalEntries);

      // Order matters: findMeanAndMedian reads the ascending list, so that list must be set first,
      // and the query's ORDER BY group_size supplies the ascending order.
      _pairsOrderedByAscendingSize = arrayPairs;

      _pairsOrderedByDescendingCount = new ArrayList<>(_pairsOrderedByAscendingSize);
        Collections.sort(_pairsOrderedByDescendingCount, SizeCountPair.DESCENDING_SIZE);

      findMeanAndMedian();

      assignableForKeyDataDist.setMeanSize(_meanSize);
      assignableForKeyDataDist.setMedianSize(_medianSize);

      // Children are created in the order of the sorted copy.
      for (Object aPairs : _pairsOrderedByDescendingCount) {
        SizeCountPair sizeCountPair = (SizeCountPair) aPairs;
        AssignableForKeySizeCntDD assignableForKeySizeCntDD =
                AssignableForKeySizeCntDD.TYPE.newInstance(bundle);
          assignableForKeySizeCntDD.setAssignableForKeyDataDist(assignableForKeyDataDist);
          assignableForKeyDataDist.addToAssignableForKeySizeCntDDs(assignableForKeySizeCntDD);
          assignableForKeySizeCntDD.setDistSize(sizeCountPair.getSize());
          assignableForKeySizeCntDD.setDistCount(sizeCountPair.getCount());
      }
    }
  }

  /**
   * Computes min, max, mean and median group size from _pairsOrderedByAscendingSize, where each
   * pair says that count groups have size members, and writes them to the four size fields. The
   * median is the size of the middle group when all groups are lined up by size.
   */
  private void findMeanAndMedian() {
    int sumCount = 0;
    // runningCounts[i] holds the number of groups whose size is at or below pair i's size, and is
    // used to locate the median.
    int[] runningCounts = new int[_pairsOrderedByAscendingSize.size()];
    int sumSize = 0;
    int ctr = 0;
    int min = Integer.MAX_VALUE;
    int max = 0;
    while (ctr < _pairsOrderedByAscendingSize.size()) {
      SizeCountPair pair = _pairsOrderedByAscendingSize.get(ctr);
      int count = pair.getCount();
      int size = pair.getSize();
      sumCount += count;
      runningCounts[ctr] = sumCount;
      sumSize += (size * count);
      ctr++;
      if (size < min) {
        min = size;
      }
      if (size > max) {
        max = size;
      }
    }
    // An empty list leaves min at Integer.MAX_VALUE and max at 0; this resets min to 0 so that
    // both report 0.
    if (min > max) {
      min = max;
    }
    _minSize = BigDecimal.valueOf(min);
    _maxSize = BigDecimal.valueOf(max);

    // No groups gives a mean of 0.00; otherwise the mean is total members over total groups,
    // rounded half up to two places.
    if (sumCount == 0) {
      _meanSize = new BigDecimal(0.00);
    } else {
          _meanSize = new BigDecimal(sumSize / ((double) sumCount));
    }
      _meanSize = _meanSize.setScale(2, BigDecimal.ROUND_HALF_UP);

    int medianElement;
    if (sumCount != 0) {
      // The median position is 1-based: sumCount/2, plus one for odd totals. So 5 groups use
      // position 3 and 4 groups use position 2, the lower middle.
      medianElement = sumCount / 2;

      if (sumCount % 2 == 1) {
        medianElement++;
      }

      // set tentative median to max
      SizeCountPair pair = _pairsOrderedByAscendingSize.get(_pairsOrderedByAscendingSize.size() - 1);
      int median = pair.getSize();
      // Example: pairs (1,3), (2,1) and (5,1) give runningCounts 3, 4, 5 and position 3, found at
      // index 0. The median is therefore 1.00, while the mean is 10 / 5 = 2.00.
      for (ctr = 0; ctr < runningCounts.length; ctr++) {
        if (medianElement <= runningCounts[ctr]) {
          pair = _pairsOrderedByAscendingSize.get(ctr);
          median = pair.getSize();
          break;
        }
      }
        _medianSize = BigDecimal.valueOf(median).setScale(2);
    } else {
        // With no groups the median is the same 0.00 as the mean.
        _medianSize = _meanSize;
    }



  }

  /**
   * For each array table owned by this table, counts array entries per owner row. It builds the
   * same size histogram and statistics as the assignable helper, including min and max, and stores
   * them in an ArrayDataDist.
   */
  private void addArrayDists(TableDataDist tdd, final Bundle bundle) {

    DBArrayTable[] arrayTables = _table.getArrayTables();
    GWJdbcType[] jdbcTypes = {GWJdbcType.INTEGER, GWJdbcType.INTEGER};

    for (DBArrayTable arrayTable1 : arrayTables) {

      StringBuffer sb = new StringBuffer();
      List<SizeCountPair> arrayPairs = new ArrayList<>();
        int totalEntries = 0;

      sb.append("SELECT group_size, COUNT(*)")
              .append(" FROM (").append(" SELECT COUNT(*) AS group_size")
              .append(" FROM ");


      // This is the array table's foreign key back to its owner; the key's own table, not this
      // one, is the FROM target, aliased c.
      SourceColumn fkSC = arrayTable1.getFKColumnToArrayOwner();
      boolean isNullable = fkSC.isNullableInDatabase();
      AbstractTable fkTable = fkSC.getTable();

      String arrayTableName = fkTable.getName();
      // The foreign key's table is cast to DBTable, so it must be an entity table.
      String arrayTableEntityName = ((DBTable)fkTable).getType().getRelativeName();

      sb.append(arrayTableName).append(" c ");

      // The owner's filter is applied only together with the join, and it uses alias a for the
      // owner.
      if (isSubType()) {
        sb.append(" JOIN ").append(_table.getName()).append(" a ON a.").append(KeyableBean.ID_DYNPROP.getColumnName());
        sb.append(" = c.").append(fkSC.getName());
        String filter = makeSQLFilter("a");
        if (filter.length() > 0) {
          sb.append(" AND ").append(filter);
        }
      }

      // Array rows with no owner are left out, so they do not form a group of their own.
      if (isNullable) {
        sb.append(" WHERE  ").append(fkSC.getName()).append(" IS NOT NULL");
      }

        sb.append(" GROUP BY c.").append(fkSC.getName());

      sb.append(") dtbl").append(" GROUP BY group_size")
              .append(" ORDER BY group_size");


      String arrayName = arrayTable1.getArrayData().getName();

      // totalEntries ends as the number of owners with at least one entry, since owners with none
      // never appear in the grouped array table.
      List<Object[]> results = instrumentedRead(jdbcTypes, sb.toString());
      for (Object result : results) {
        Object[] row = (Object[]) result;
        int group_size = (Integer) row[0];
        int count = (Integer) row[1];
        arrayPairs.add(new SizeCountPair(group_size, count));
            totalEntries += count;
      }

      ArrayDataDist arrayDataDist =
        ArrayDataDist.TYPE.newInstance(bundle);
        arrayDataDist.setTableDataDist(tdd);
        tdd.addToArrayDataDists(arrayDataDist);
      arrayDataDist.setArrayName(arrayName);
      arrayDataDist.setArrayEntityName(arrayTableEntityName);
      arrayDataDist.setArrayEntityTableName(arrayTableName);
      arrayDataDist.setNumNonNull(totalEntries);

      // Set before findMeanAndMedian, which reads it.
      _pairsOrderedByAscendingSize = arrayPairs;

      _pairsOrderedByDescendingCount = new ArrayList<>(_pairsOrderedByAscendingSize);
        Collections.sort(_pairsOrderedByDescendingCount, SizeCountPair.DESCENDING_SIZE);

      findMeanAndMedian();

      arrayDataDist.setMeanSize(_meanSize);
      arrayDataDist.setMedianSize(_medianSize);
      arrayDataDist.setMinSize(_minSize);
      arrayDataDist.setMaxSize(_maxSize);

      for (Object aPairs : _pairsOrderedByDescendingCount) {
        SizeCountPair sizeCountPair = (SizeCountPair) aPairs;
        ArraySizeCntDD arraySizeCntDD = ArraySizeCntDD.TYPE.newInstance(bundle);
          arraySizeCntDD.setArrayDataDist(arrayDataDist);
          arrayDataDist.addToArraySizeCntDDs(arraySizeCntDD);
          arraySizeCntDD.setDistSize(sizeCountPair.getSize());
          arraySizeCntDD.setDistCount(sizeCountPair.getCount());
      }
    }
  }

  /**
   * Returns the extra row condition for this table's queries, with the parameter as a table alias
   * or name. Here it is always empty; most callers add WHERE or AND only when it is non-empty,
   * while the isSubType branches use it directly.
   */
  String makeSQLFilter(String tablename) {
    return "";
  }

  /**
   * Counts the non-null values of every reportable foreign key in a single query, and stores, per
   * key, that count and its ratio to the referenced table's row count.
   */
  private void addForeignKeyDataDists(Map tddsByName, TableDataDist tdd, Set columnsToSkip, final Bundle bundle) {
    DBColumn[] fks = _table.getReportableForeignKeyColumns(columnsToSkip);
    if (fks.length > 0) {
      StringBuffer sb = new StringBuffer();
      sb.append("SELECT ");
      for (int ctr = 0; ctr < fks.length; ctr++) {
        if (ctr > 0) {
          sb.append(", ");
        }
        // COUNT(column) skips nulls, so each value is the number of rows that set that key.
        sb.append("COUNT(").append(fks[ctr].getName()).append(")");
      }
      sb.append(" FROM ").append(_tableName);

      String filter = makeSQLFilter(null);

      if (filter.length() > 0) {
        sb.append(" WHERE ").append(filter);
      }

      GWJdbcType[] classes = new GWJdbcType[fks.length];
      Arrays.fill(classes, GWJdbcType.INTEGER);  // count always computes the same
      List<Object[]> results = instrumentedRead(classes, sb.toString());
      Object[] row = results.get(0);
      for (int ctr = 0; ctr < fks.length; ctr++) {
        DBColumn fk = fks[ctr];
        Integer count = (Integer) row[ctr];
        AbstractTable referencedTable = fk.getReferencedTable();
        int pkRowCount;
        
        // A key pointing back to this same table uses its own non-null count as the denominator,
        // which gives a ratio of 1.00 whenever the count is non-zero.
        if (referencedTable == _table) {
          pkRowCount = count.intValue();
        } else {
          // Distributions built earlier in the run are reused for their row count; otherwise the
          // referenced table is counted with a separate query.
          TableDataDist pkTDD = (TableDataDist) tddsByName.get(referencedTable.getName().toLowerCase());

          if (null != pkTDD) { 
              pkRowCount = pkTDD.getNumRows();
          } else {
              pkRowCount = (int) referencedTable.getRowCount(_instrumentationContext);
          }
        }

        ForKeyDataDist forKeyDataDist =
                ForKeyDataDist.TYPE.newInstance(bundle);
          forKeyDataDist.setTableDataDist(tdd);
          tdd.addToForKeyDataDists(forKeyDataDist);
        forKeyDataDist.setForeignKeyName(fk.getName());

        // Only DBTable and staging tables get an entity name here; other referenced tables keep it
        // unset.
        if (referencedTable instanceof DBTable)  {
          forKeyDataDist.setForeignKeyEntityName(((DBTable)referencedTable).getType().getRelativeName());
        } else if (referencedTable instanceof DBStagingTable) {
          forKeyDataDist.setForeignKeyEntityName(referencedTable.getDBTable().getType().getRelativeName());
        }
        forKeyDataDist.setForeignKeyTableName(referencedTable.getName());
        forKeyDataDist.setNumNonNull(count);

        BigDecimal ratio;
        // Either count being 0 gives 0 instead of dividing. Example: 150 non-null keys against 100
        // referenced rows give 1.50, and 1 against 3 gives 0.33.
        if ((count == 0) || (pkRowCount == 0)) {
          ratio = new BigDecimal(0);
        } else {
          ratio = new BigDecimal(count.intValue() / (double) pkRowCount);
        }
        ratio = ratio.setScale(2, BigDecimal.ROUND_HALF_UP); // 2 decimal places
            forKeyDataDist.setRatioFKtoPKValues(ratio);
      }
    }
  }
  
  /**
   * For each blob column, measures the stored length of the non-empty values with the database's
   * string length function, using one query per column.
   */
  private void addBlobColumnDists(TableDataDist tdd, final Bundle bundle) {
    List<String> blobNames = _table.getBlobColumnNames();

    for (Object blobName1 : blobNames) {
      String blobName = (String) blobName1;
      // The length expression is database specific and appears both in the SELECT list and in the
      // WHERE clause.
      String textLengthBuiltInFunction = DatabaseDependencies.getDatabase().getDBSupport()
            .getStringLengthBuiltInFunction(blobName);

      StringBuffer sb = new StringBuffer();
      String filter = makeSQLFilter(null);
      sb.append("SELECT AVG(").append(textLengthBuiltInFunction).append("), ")
              .append("MIN(").append(textLengthBuiltInFunction).append("), ")
              .append("MAX(").append(textLengthBuiltInFunction).append("), ")
              .append("COUNT(*)")
              .append(" FROM ").append(_tableName).append(" WHERE ");
      if (filter.length() > 0) {
        sb.append(filter).append(" AND ");
      }

      // Only non-null values longer than zero are measured, so COUNT(*) here is the number of
      // non-empty values, not the table's row count.
      sb.append(blobName).append(" IS NOT NULL AND ")
              .append(textLengthBuiltInFunction).append(" > 0");

      GWJdbcType[] jdbcTypes = {GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.INTEGER};

      List<Object[]> results = instrumentedRead(jdbcTypes, sb.toString());
      Object[] row = results.get(0);
      // With no qualifying rows AVG, MIN and MAX come back null, and they are stored as 0.
      BigDecimal avgLength = row[0] != null ? (BigDecimal) row[0] : new BigDecimal(0);
      BigDecimal minLength = row[1] != null ? (BigDecimal) row[1] : new BigDecimal(0);
      BigDecimal maxLength = row[2] != null ? (BigDecimal) row[2] : new BigDecimal(0);
      int count = (Integer) row[3];

      BlobColDataDist blobColDataDist = BlobColDataDist.TYPE.newInstance(bundle);
        blobColDataDist.setTableDataDist(tdd);
        tdd.addToBlobColDataDists(blobColDataDist);
      blobColDataDist.setBlobColName(blobName);
      blobColDataDist.setNumNonNull(count);
      blobColDataDist.setAverageLength(avgLength);
      blobColDataDist.setMinumumLength(minLength);
      blobColDataDist.setMaximumLength(maxLength);
    }
  }

  /**
   * Same measurement as addBlobColumnDists, applied to clob columns.
   */
  private void addClobColumnDists(TableDataDist tdd, final Bundle bundle) {
    List<String> clobNames = _table.getClobColumnNames();

    for (Object clobName1 : clobNames) {
      String clobName = (String) clobName1;
      String textLengthBuiltInFunction = DatabaseDependencies.getDatabase().getDBSupport()
            .getStringLengthBuiltInFunction(clobName);

      StringBuffer sb = new StringBuffer();
      String filter = makeSQLFilter(null);
      sb.append("SELECT AVG(").append(textLengthBuiltInFunction).append("), ")
              .append("MIN(").append(textLengthBuiltInFunction).append("), ")
              .append("MAX(").append(textLengthBuiltInFunction).append("), ")
              .append("COUNT(*)")
              .append(" FROM ").append(_tableName).append(" WHERE ");
      if (filter.length() > 0) {
        sb.append(filter).append(" AND ");
      }

      sb.append(clobName).append(" IS NOT NULL AND ")
              .append(textLengthBuiltInFunction).append(" > 0");

      GWJdbcType[] jdbcTypes = {GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.INTEGER};

      List<Object[]> results = instrumentedRead(jdbcTypes, sb.toString());
      Object[] row = results.get(0);
      BigDecimal avgLength = row[0] != null ? (BigDecimal) row[0] : new BigDecimal(0);
      BigDecimal minLength = row[1] != null ? (BigDecimal) row[1] : new BigDecimal(0);
      BigDecimal maxLength = row[2] != null ? (BigDecimal) row[2] : new BigDecimal(0);
      int count = (Integer) row[3];

      ClobColDataDist clobColDataDist = ClobColDataDist.TYPE.newInstance(bundle);
        clobColDataDist.setTableDataDist(tdd);
        tdd.addToClobColDataDists(clobColDataDist);
      clobColDataDist.setClobColName(clobName);
      clobColDataDist.setNumNonNull(count);
      clobColDataDist.setAverageLength(avgLength);
      clobColDataDist.setMinumumLength(minLength);
      clobColDataDist.setMaximumLength(maxLength);
    }
  }

  /**
   * Finds the earliest and latest value of every physical timestamp column with one query that
   * holds a MIN and MAX pair per column.
   */
  private void addMinAndMaxColumnDates(TableDataDist tdd, final Bundle bundle) {

    DBColumn[] dbColumns = _table.getDBColumns();

    List<DBColumn> dateColsFound = new ArrayList<>();
    String filter = makeSQLFilter(null);

    StringBuffer sb = new StringBuffer();
    for (DBColumn dbColumn : dbColumns) {
      if (dbColumn.isPhysicalColumn() && dbColumn.getDataType().asPersistentDataType().getJdbcType() == GWJdbcType.TIMESTAMP) {
        dateColsFound.add(dbColumn);
        String colName = dbColumn.getName();

        // The first matching column starts the SELECT and later ones are separated by commas; a
        // table without timestamp columns gets no query.
        if (dateColsFound.size() == 1) {
          sb.append("SELECT ");
        } else {
          sb.append(", ");
        }

        sb.append("MIN(").append(colName).append("), ")
                .append("MAX(").append(colName).append(")");
      }
    }

    if (dateColsFound.size() > 0) {
      sb.append(" FROM ").append(_tableName);
      if (filter.length() > 0) {
        sb.append(" WHERE ").append(filter);
      }

      GWJdbcType[] jdbcTypes = new GWJdbcType[dateColsFound.size() * 2];
      Arrays.fill(jdbcTypes, GWJdbcType.TIMESTAMP);
      List<Object[]> results = instrumentedRead(jdbcTypes, sb.toString());
      Object[] row = results.get(0);

      for (int dateColCtr = 0; dateColCtr < dateColsFound.size(); dateColCtr++) {
        DBColumn dbColumn = dateColsFound.get(dateColCtr);
        // Column i's minimum is at index 2i and its maximum at 2i + 1; either is null when the
        // column holds no values.
        Date minDate = (Date) row[dateColCtr * 2];
        Date maxDate = (Date) row[(dateColCtr * 2) + 1];

        DateSpanDataDist dateSpanDataDist =
                DateSpanDataDist.TYPE.newInstance(bundle);
          dateSpanDataDist.setTableDataDist(tdd);
          tdd.addToDateSpanDataDists(dateSpanDataDist);
        dateSpanDataDist.setDateColName(dbColumn.getName());
        dateSpanDataDist.setMinDate(minDate);
        dateSpanDataDist.setMaxDate(maxDate);
      }
    }
  }
  
  /**
   * Gives every NullableColumnDataDist the same total row count together with its own column's
   * non-null count, taken from a single result row.
   */
  private void addNullableColumnDataDists( Collection<String> nullableColumnsRequested, TableDataDist tdd, final Bundle bundle) {
    // one query counts all rows and the non-null values of each requested column

    StringBuffer sb = new StringBuffer();

    sb.append("SELECT COUNT(*)");
    for (String bColName : nullableColumnsRequested) {
      sb.append(", ");
      sb.append("COUNT(").append(bColName).append(")");
    }

    sb.append(" FROM ").append(_tableName);

    if (isSubType()) {
      // Only this branch adds a WHERE clause, passing the table name as the filter's argument.
      sb.append(" WHERE ").append(makeSQLFilter(_tableName));
    }

    GWJdbcType[] jdbcTypes = new GWJdbcType[nullableColumnsRequested.size() + 1];
    Arrays.fill(jdbcTypes, GWJdbcType.INTEGER);
    List<Object[]> results = instrumentedRead(jdbcTypes, sb.toString());
    Object[] row = results.get(0);

    int colCtr = 0;
    
      // row[0] is COUNT(*); the requested columns follow in the collection's iteration order,
      // which must match the order used to build the SELECT.
      Integer numRows = (Integer) row[colCtr++];

      for (String columnName : nullableColumnsRequested) {
            NullableColumnDataDist nullableColumnDataDist = NullableColumnDataDist.TYPE.newInstance(bundle);
            nullableColumnDataDist.setTableDataDist(tdd);
            tdd.addToNullableColumnDataDists(nullableColumnDataDist);
            nullableColumnDataDist.setNullableColName(columnName);

            nullableColumnDataDist.setNumValues(numRows);
            Integer numNonNull = (Integer) row[colCtr++];
            nullableColumnDataDist.setNumNonnullValues(numNonNull);

      }
 
  }
  
  /**
   * Counts the non-null and true values of each requested boolean column, using an inner query
   * that turns each value into 0/1 flags and an outer query that sums them.
   */
  private void addBooleanColumnDataDists(final Collection<String> booleanColumnsRequested, TableDataDist tdd, final Bundle bundle) {
    
    StringBuffer sb = new StringBuffer();
    sb.append("select ");
    boolean first = true;
    for (String bColName : booleanColumnsRequested) {
      if (first) {
        first = false;
      } else {
        sb.append(", ");
      }
      
      // The outer query sums two inner aliases per column: the not-null flag, and a true flag
      // whose alias reuses the column name.
      String notNullColumnName = calculateNotNullColumnName(bColName, ID_LENGTH_MAX);
      sb.append("sum (").append(notNullColumnName).append("), ");
      sb.append("sum(").append(bColName).append(") ");
    }
    
    sb.append("from (select ");
    first = true;
    // The true literal comes from DBSupport, so the CASE compares against the database's own
    // spelling of true.
    String trueString = DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(true, GWJdbcType.BIT);
    for (String bColName : booleanColumnsRequested) {
      if (first) {
        first = false;
      } else {
        sb.append(", ");
      }
      // Each column yields two flags: 1 when the value is not null, and 1 when it equals true;
      // nulls and false give 0 in the second flag.
      sb.append("case when ").append(bColName).append(" is not null then 1 else 0 end ");
      sb.append(calculateNotNullColumnName(bColName, ID_LENGTH_MAX));
      
      sb.append(", case ").append(bColName).append(" when ").append(trueString).append(" then 1 else 0 end ").append(bColName);
    }
    
    sb.append(" from ").append(_tableName);
    
    if (isSubType()) {
        sb.append(" WHERE ").append(makeSQLFilter(_tableName));
    }
    // The derived table is given the alias sums so the outer query can select from it.
    sb.append(") sums");
    
    GWJdbcType[] jdbcTypes = new GWJdbcType[booleanColumnsRequested.size() * 2];
    Arrays.fill(jdbcTypes, GWJdbcType.INTEGER);
    List<Object[]> results = instrumentedRead(jdbcTypes, sb.toString());
    
    Object[] row = results.get(0);
    int boolColCtr = 0;
    for (String bColName : booleanColumnsRequested) {
      BooleanColDataDist booleanColDataDist = BooleanColDataDist.TYPE.newInstance(bundle);
      booleanColDataDist.setTableDataDist(tdd);
      tdd.addToBooleanColDataDists(booleanColDataDist);


      booleanColDataDist.setBooleanColumnName(bColName);
      
        // Column i's not-null sum is at 2i and its true sum at 2i + 1; the false count is derived
        // by subtraction. Example: 100 non-null values with 70 true give 30 false.
        Integer numNonNull = (Integer) row[boolColCtr * 2];
        booleanColDataDist.setNumNonNull(numNonNull);
      Integer numTrue = (Integer) row[(boolColCtr * 2) + 1];
        booleanColDataDist.setNumTrue(numTrue);
        booleanColDataDist.setNumFalse(numNonNull - numTrue);
        
      boolColCtr++;
    }
  }

  /**
   * Builds the alias for a column's not-null flag by appending _notnull, shortening the column
   * name so that the alias fits in max characters. Example: with max 30, a 35-character name keeps
   * its first 22 characters plus the 8-character suffix; a max below 8 gives the fixed alias
   * notnull.
   */
  static String calculateNotNullColumnName(String bColName, final int max) {
    String notNullColumnName = bColName + "_notnull";
    // truncate name if too long
    if (notNullColumnName.length() > max) {
      String tail = "_notnull";
      int allowed = max - tail.length();
      if (allowed < 0) {
        notNullColumnName = "notnull";
      } else {
        notNullColumnName = bColName.substring(0, allowed) + tail;
      }
    }
    return notNullColumnName;
  } 

  /**
   * For each ValueGroupDistRequest, counts rows per distinct combination of the listed columns and
   * stores how many combinations have each group size, together with the column names and the
   * optional predicate.
   */
  private void addValueGroupDataDists(final Collection<ValueGroupDistRequest> vgdrs, final TableDataDist tdd, final Bundle bundle) {
    // get list of columns
    for (ValueGroupDistRequest vgdr : vgdrs) {
      String[] columnList = vgdr.getColumnNames();
      // desc collects the column names joined by commas and becomes the stored description.
      StringBuffer desc = new StringBuffer(); 
    
      /*
       * Generates SQL of the form:
       *
       *SELECT COUNT(*), group_size
       *FROM (
       *SELECT COUNT(*) AS group_size
       *FROM table
       *WHERE (col1 IS NOT NULL OR col2 IS NOT NULL) AND predicate
       *GROUP BY col1, col2) c
       *GROUP BY group_size
      */ 
      StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(*), group_size\nFROM (\nSELECT COUNT(*) AS group_size\nFROM ");
        sb.append(_tableName);
        sb.append(" WHERE ");
        
        if (isSubType()) {
          sb.append(makeSQLFilter(_tableName));
          sb.append(" AND ");
        }
        
        // A row takes part when any listed column is not null; rows where all of them are null are
        // left out.
        sb.append("(");
        // add nullables
        boolean first = true;
        for (String column : columnList) {
          if (first) {
            first = false;
          } else {
              sb.append(" OR ");
          }
          sb.append(column).append(" IS NOT NULL ");
        }
        sb.append(")");
        
        String optionalPredicate = vgdr.getPredicate();
        // The request's predicate is appended as raw SQL after the null test.
        if (optionalPredicate != null) {
          sb.append(" AND ").append(optionalPredicate);
        }
        
        sb.append("\nGROUP BY ");
        first = true;
        for (String column : columnList) {
          if (first) {
            first = false;
          } else {
              desc.append(",");
              sb.append(", ");
          }
          desc.append(column);
          sb.append(column);
        }
        
        sb.append(") c\nGROUP BY group_size");
        
        GWJdbcType[] jdbcTypes = new GWJdbcType[2];
        Arrays.fill(jdbcTypes, GWJdbcType.INTEGER); 
        // Each row is (number of combinations, group size) in that order, the reverse of the array
        // and assignable queries.
        List<Object[]> results = instrumentedRead(jdbcTypes, sb.toString());
       
        GenericGroupDataDist vgDD = GenericGroupDataDist.TYPE.newInstance(bundle);
         vgDD.setTableDataDist(tdd);
         vgDD.setDescription(desc.toString());
         vgDD.setOptionalPredicate(optionalPredicate);
      vgDD.setExtendedDescription(vgdr.getExtendedDescription());
      
      for (String col : columnList) {
        GenericGroupColumnNameDataDist ggcn = GenericGroupColumnNameDataDist.TYPE.newInstance(bundle);
        ggcn.setColumnName(col);
        ggcn.setGenericGroupDataDist(vgDD);
        vgDD.addToGenericGroupColumnNameDataDists(ggcn);
      }

      // Example: columns a, b with (x, y) on four rows and (x, z) and (w, y) on one row each give
      // the rows (2, 1) and (1, 4).
      for (Object[] result : results ) {
        GenericGroupCountDataDist ggc = GenericGroupCountDataDist.TYPE.newInstance(bundle);
        ggc.setGroupSizeCount((Integer) result[0]);
        ggc.setGroupSize((Integer) result[1]);
        ggc.setGenericGroupDataDist(vgDD);
         vgDD.addToGenericGroupCountDataDists(ggc);
      }
      tdd.addToGenericGroupDataDists(vgDD);
      }
  }


  /**
   * Maps an entity property to its database column name through the column metadata.
   */
  protected String getColumnName(IEntityPropertyInfo epi) {
    return DBColumnMetadata.getColumn(epi).getColumnName();
  }

  /**
   * Maps an entity type to its table name through the table metadata.
   */
  protected static String getTableName(IEntityType eit) {
    return TableMetadata.getTableMetadata(eit).getTableName();
  }


  /**
   * Every query of this class goes through here, so each read is recorded with a description
   * naming the table and with this table as the one accessed.
   */
  private List<Object[]> instrumentedRead(GWJdbcType[] classes, String sql) {
    return _instrumentationContext.read(classes, sql, "Data distribution of table " + _tableName, Collections.singletonList(_tableName));

  }

  /**
   * Runs each date-binned request for this table in turn.
   */
  private void doDateBinnedRequests(Collection<DateBinnedDDRequest> dateBinRequests,
                               final TableDataDist tdd, final Bundle bundle) {

    for (DateBinnedDDRequest ddr : dateBinRequests) {
      doOneDateBinnedRequest(ddr, tdd, bundle);
    }
  }

  /**
   * For each date column of a request, runs one query grouped by the main column, after the
   * additional column when one is given. Per group it stores the min and max date, the null count
   * and row counts per day range; typekey and boolean main columns are supported.
   */
  private void doOneDateBinnedRequest(DateBinnedDDRequest ddr,
                                 final TableDataDist tdd, final Bundle bundle) {

    // The table name is taken from the distribution, which getTableDataDist set to this table's
    // name.
    String table= tdd.getTableName();

    DBColumn mainColumn = ddr.getMainColumn(); // boolean, typekey, etc.
    List<SourceColumn> dateColumns = ddr.getDateColumns();
    int initBinDays = ddr.getInitBinDays();
    DateBin[] dateBins = ddr.getDateBins();
    String addlColumn = ddr.getAddlColumn();
    String descriptionOverride = ddr.getDescriptionOverride();
    DateBinDataType dataType = ddr.getDataType();
    // A request must carry a data type; the assertion checks this only when assertions are
    // enabled.
    assert dataType != null;

    // A request without date columns produces nothing.
    if (dateColumns.size() == 0) {
      return;
    }

    // use default date bins if not specified
    if (dateBins == null) {
      // A request without its own bins falls back to the default bins.
      dateBins = createDefaultDateBins();
    }

    // pre-calc max and min so comparisons don't have to be done each time
    Map<SourceColumn, Integer[]> minAndMaxDateRangesBySourceColumn = getMinAndMaxNumberOfDays(table, dateColumns);

    for (Object dateColumnObj : dateColumns) {
      SourceColumn dateColumn = (SourceColumn) dateColumnObj;

      // min and max number of days between the dates and now
      Integer[] minAndMaxDateRanges = minAndMaxDateRangesBySourceColumn.get(dateColumn);

      String description;
      boolean hasAddl = addlColumn != null;
      if (hasAddl) {
        // An override replaces the generated description for every date column of the request.
        description = ((descriptionOverride != null) ? descriptionOverride : "Date distribution for " + table + "(" + addlColumn + ", " + mainColumn.getName() + ", " + dateColumn.getName() + ")");
      } else {
        description = ((descriptionOverride != null) ? descriptionOverride : "Date distribution for " + table + "(" + mainColumn.getName() + ", " + dateColumn.getName() + ")");
      }

      GWJdbcType mainColType;
      String sql;
      // A typekey column is reported by its typecode text and a boolean column by its own value;
      // any other data type ends the request without storing anything for this and later date
      // columns.
      if (DateBinDataType.TC_TYPEKEY.get().equals(dataType)) {
        sql = getTypeKeyDateDistQueryWithAddlColumn(table, addlColumn,
                (DBTypeKeyColumn) mainColumn, dateColumn, initBinDays, dateBins, minAndMaxDateRanges);
        mainColType = GWJdbcType.VARCHAR;
      } else if (DateBinDataType.TC_BOOLEAN.get().equals(dataType)) {
        sql = getBooleanDateDistQueryWithAddlColumn(table, addlColumn,
                mainColumn, dateColumn, initBinDays, dateBins, minAndMaxDateRanges);
        mainColType = GWJdbcType.BIT;
      } else {
        return;
      }

      // The return types must list the query's columns in the order the SQL builders emit them:
      // optional additional value, main value, min, max, null count, future bins, the bin starting
      // at day 0, then the past bins.
      List<GWJdbcType> returnTypes = new ArrayList<>();
      if (hasAddl) {
        returnTypes.add(GWJdbcType.VARCHAR);
      }
      returnTypes.add(mainColType);
      returnTypes.add(GWJdbcType.TIMESTAMP); // min
      returnTypes.add(GWJdbcType.TIMESTAMP); // max
      returnTypes.add(GWJdbcType.INTEGER); // nulls

      // Adds zero to three types, matching the future expressions that the SQL builder added for
      // the same minimum.
      addFutureDateRangesColumnNames(minAndMaxDateRanges, returnTypes);

      returnTypes.add(GWJdbcType.INTEGER); // 0 days to ...
      addPastDateRangesColumnNames(minAndMaxDateRanges, dateBins, returnTypes);

      GWJdbcType[] jdbcTypes = returnTypes.toArray(new GWJdbcType[returnTypes.size()]);
      List<Object[]> results = instrumentedRead(jdbcTypes, sql);

      // create new entity beans and populate
      DateBinnedDataDist dbDD = DateBinnedDataDist.TYPE.newInstance(bundle);
      dbDD.setTableDataDist(tdd);
      dbDD.setDescription(description);
      dbDD.setValueColumnName(ddr.getMainColumn().getName());
      dbDD.setAddlColumnName(ddr.getAddlColumn());
      dbDD.setDateColumnName(dateColumn.getName());


      // One DateBinnedDDValue is made per result row, that is, per group.
      for (Object[] result : results) {
        int col = 0;
        DateBinnedDDValue val = DateBinnedDDValue.TYPE.newInstance(bundle);
        if (hasAddl) {
          // A null additional value is stored as the text null, and a null main value likewise.
          val.setAddlValue((result[col] == null)? "null" : result[col].toString());
          col++;
        }

        val.setDateBinnedDataDist(dbDD);
        String value = (result[col] == null)? "null" : result[col].toString();

        val.setValue(value);
        val.setMinimumDate((Date) result[col+1]);
        val.setMaximumDate((Date) result[col+2]);
        val.setNullValues((Integer) ((result[col+3] == null)? 0 : result[col+3] ));

        // Skips the four columns just read; the future helper returns how many columns it
        // consumed.
        col += 4;
        col += addFutureDateBinsToValueBin(col, val, result, minAndMaxDateRanges);

        // The bin from 0 to initBinDays is read only when the largest day difference is zero or
        // more, the same condition under which past bins exist; its range is stored as 0 to
        // initBinDays.
        if (minAndMaxDateRanges[1] != null && minAndMaxDateRanges[1] >= 0) {
          createNewDateBinCount(val, result[col], 0, initBinDays);
          col++; // for initial block of # of days, should match initBinDays
        }

        // The past helper walks the same bins as the SQL builder and reads one column per bin.
        addPastDateBinsToValueBins(col, val, result, dateBins, minAndMaxDateRanges);

        dbDD.addToValueBins(val);
      } // for

      tdd.addToDateBinnedDataDists(dbDD);
    } // loop over dates
  }

  /**
   * Reads one count per past bin, working out each bin's day range exactly as
   * addDateColumnExpressions does, and stops after the first bin that reaches the largest day
   * difference.
   */
  private void addPastDateBinsToValueBins(int col, DateBinnedDDValue val, Object[] result, DateBin[] dateBins, Integer[] minAndMaxDateRanges) {

    // past bins
    if (minAndMaxDateRanges[1] != null && minAndMaxDateRanges[1] >= 0) {

      int maxDateRangeInt = minAndMaxDateRanges[1];

      int startDay = 0;
      int endDay = 0;
      for (DateBin dateBin : dateBins) {
        int size = dateBin.getSize();
        int number = dateBin.getNumber();

        // Example with bins of size 180 and a largest difference of 400: the ranges are 0-180,
        // 181-360 and 361-540, then the loop stops, so three columns are read.
        for (int j = 0; j < number; j++) {
          // Only the first bin spans size + 1 days, so day 0 itself is covered and later bins do
          // not overlap it.
          if (startDay == 0) {
            endDay = startDay + size;
          } else {
            endDay = startDay + size-1;
          }

          createNewDateBinCount(val, result[col++], startDay, endDay);
          startDay = endDay + 1;
          if (endDay >= maxDateRangeInt) {
            break;
          }
        }

        if (endDay >= maxDateRangeInt) {
          break;
        }

      }
    }
  }

  /**
   * Reads up to three future counts, for the next 30 days, the next 180 days and beyond, depending
   * on how far into the future the smallest difference reaches, and returns how many columns it
   * read. Example: a minimum of -100 reads two columns and returns 2, while a minimum of 0 or more
   * reads none.
   */
  private int addFutureDateBinsToValueBin(int col, DateBinnedDDValue val, Object[] result, Integer[] minAndMaxDateRanges) {
    // future bins
    if (minAndMaxDateRanges[0] != null && minAndMaxDateRanges[0] < 0) {
      // The stored ranges use negative days for the future, with Integer.MIN_VALUE as the open end
      // of the last bin.
      createNewDateBinCount(val, result[col], -1, -30);
      int minDateRangeInt = minAndMaxDateRanges[0];

      if (minDateRangeInt >= -30) {
        return 1;
      }
      createNewDateBinCount(val, result[col+1], -30, -180);

      if (minDateRangeInt >= -180) {
        return 2;
      }

      createNewDateBinCount(val, result[col + 2], -180, Integer.MIN_VALUE);
      return 3;
    }
    return 0;
  }

  /**
   * Creates one bin count attached to the value, in the value's own bundle; the result cell must
   * be an Integer or null.
   */
  private DateBinnedDDDateBin createNewDateBinCount(DateBinnedDDValue val, Object res, int startDays, int endDays) {
    DateBinnedDDDateBin db = DateBinnedDDDateBin.TYPE.newInstance(val.getBundle());
    db.setStartDays(startDays);
    db.setEndDays(endDays);
    db.setCount((Integer) res);
    db.setValue(val);
    val.addToDateBins(db);
    return db;
  }

  /**
   * Returns, per date column, the smallest and largest day difference between its values and the
   * current timestamp, computed by one query with a MIN and MAX pair per column and no row filter.
   */
  private Map<SourceColumn, Integer[]> getMinAndMaxNumberOfDays(final String table, List dateColumns) {

    // setup query to get all min and max values in one call
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT ");
    boolean first = true;
    for (Object dateColumnObj : dateColumns) {
      SourceColumn dateColumn = (SourceColumn) dateColumnObj;

      if (! first) {
       sb.append(", ");
      } else {
        first = false;
      }

        // The day-difference SQL comes from the database support layer; the bin code treats
        // negative results as future dates.
        DBSupport dbSupport = DataDistributionSupport.getDBSupport();
        sb.append("MIN(").append(dbSupport.getDiffInDaysSQL(dateColumn.getName(), dbSupport.getCurrentTimestampExpressionSQL())).append("), ")
            .append("MAX(").append(dbSupport.getDiffInDaysSQL(dateColumn.getName(), dbSupport.getCurrentTimestampExpressionSQL())).append(")");
    }
    sb.append(" FROM ").append(table);

    GWJdbcType[] jdbcTypes = new GWJdbcType[dateColumns.size() * 2];
    Arrays.fill(jdbcTypes, GWJdbcType.INTEGER);
    List<Object[]> list = instrumentedRead(jdbcTypes, sb.toString());

    Object[] objects = list.get(0);

    int ctr = 0;
    Map<SourceColumn, Integer[]> minAndMaxDateRangesBySourceColumn = new HashMap<>();
    for (Object dateColumnObj : dateColumns) {
      SourceColumn dateColumn = (SourceColumn) dateColumnObj;

      Integer[] minAndMax = new Integer[] {null, null};
      // Column i's minimum is at index 2i and its maximum at 2i + 1.
      minAndMax[0] = (Integer) objects[2*ctr];
      minAndMax[1] = (Integer) objects[(2*ctr)+1];
      minAndMaxDateRangesBySourceColumn.put(dateColumn, minAndMax);
      ctr++;
    }

    return minAndMaxDateRangesBySourceColumn;
  }

  /**
   * Adds one INTEGER for each future bin the SQL builder emits: one when the minimum is between
   * -30 and -1, two when it is between -180 and -31, and three when it is below -180.
   */
  private void addFutureDateRangesColumnNames(Integer[] minAndMaxDateRanges, List<GWJdbcType> returnTypes) {
    // future date scheduling ranges
    if (minAndMaxDateRanges[0] != null && minAndMaxDateRanges[0] < 0) {
      int minDateRangeInt = minAndMaxDateRanges[0];
      returnTypes.add(GWJdbcType.INTEGER); // due in the next 30 days
      if (minDateRangeInt >= -30) {
        return;
      }

      returnTypes.add(GWJdbcType.INTEGER); // due in the next 180 days
      if (minDateRangeInt >= -180) {
        return;
      }

      returnTypes.add(GWJdbcType.INTEGER); // due after that
    }
  }

  /**
   * Adds one INTEGER per past bin, walking the bins as addDateColumnExpressions does, so the type
   * list and the SQL columns stay the same length.
   */
  private void addPastDateRangesColumnNames(Integer[] minAndMaxDateRanges, DateBin[] dateBins, List<GWJdbcType> returnTypes) {
    if (minAndMaxDateRanges[1] != null && minAndMaxDateRanges[1] >= 0) {

      int maxDateRangeInt = minAndMaxDateRanges[1];

      int startDay = 0;
      int endDay = 0;
      for (DateBin dateBin : dateBins) {
        int size = dateBin.getSize();
        int number = dateBin.getNumber();

        for (int j = 0; j < number; j++) {
          if (startDay == 0) {
            endDay = startDay + size;
          } else {
            endDay = startDay + size-1;
          }
          startDay = endDay + 1;
          returnTypes.add(GWJdbcType.INTEGER);
          if (endDay >= maxDateRangeInt) {
            break;
          }
        }

        if (endDay >= maxDateRangeInt) {
          break;
        }

      }
    }
  }

  private DateBin[] createDefaultDateBins() {
    DateBin[] dateBins = new DateBin[4];
    dateBins[0] = new DateBin(180, 20) ;
    dateBins[1] = new DateBin(3600, 10);
    dateBins[2] = new DateBin(36000, 10);
    dateBins[3] = new DateBin(360000, 1);
    return dateBins;
  }

  /**
   * Builds a SUM over a searched CASE that yields 1 for a null date and 0 otherwise, so the column
   * counts rows that have no date.
   */
  private String getNullDateDistributionColumnExpression( SourceColumn dateColumn) {
    StringBuffer sb = new StringBuffer();

    List<Pair> searchThenPairs = new ArrayList<>();

    searchThenPairs.add(new Pair(dateColumn.getName() + " IS NULL ", "1"));

    DBSupport dbSupport = DataDistributionSupport.getDBSupport();
    String caseString = dbSupport.buildSearchedCaseExpression(searchThenPairs, "0");

    sb.append("SUM(").append(caseString).append(") ");

    return sb.toString();
  }

  private String getMinumumDateColumnExpression( SourceColumn dateColumn) {
    return "MIN(" + dateColumn.getName() + ") ";
  }

  private String getMaximumDateColumnExpression( SourceColumn dateColumn) {
    return "MAX(" + dateColumn.getName() + ") ";
  }

  /**
   * Builds a SUM(CASE ...) column that counts rows whose day difference lies in the range, aliased
   * by getDateDistributionColumnName. Future ranges arrive with start above end and are swapped,
   * so -1 to -30 becomes BETWEEN -30 AND -1; both bounds are inclusive.
   */
  public String getDateDistributionColumnExpression( SourceColumn dateColumn, int startDays, int endDays) {

    StringBuffer sb = new StringBuffer();
    DBSupport dbSupport = DataDistributionSupport.getDBSupport();
    String dateDiff = dbSupport.getDiffInDaysSQL(dateColumn.getName(), dbSupport.getCurrentTimestampExpressionSQL());

    //get sql CASE statement
    List<Pair> searchThenPairs = new ArrayList<>();
    String caseString;

    // BETWEEN gets the lower bound first
    if (startDays <= endDays) {
      searchThenPairs.add(new Pair(dateDiff + " BETWEEN " + startDays + " AND " + endDays, "1"));
      caseString = dbSupport.buildSearchedCaseExpression(searchThenPairs, "0");
    } else {
      searchThenPairs.add(new Pair(dateDiff + " BETWEEN " + endDays + " AND " + startDays, "1"));
      caseString = dbSupport.buildSearchedCaseExpression(searchThenPairs, "0");
    }

    sb.append("SUM(").append(caseString).append(") AS ").append(getDateDistributionColumnName(startDays, endDays));

    return sb.toString();
  }

  public String getQualifiedName(AbstractTable table, String columnName) {
    return getQualifiedName(table.getName(), columnName);
  }

  /**
   * Prefixes the column with the table name and a dot, as used in the date-binned SELECT, GROUP BY
   * and ORDER BY lists.
   */
  public static String getQualifiedName(String tableName, String columnName) {
    return tableName + "." + columnName;
  }

  /**
   * Joins the typelist table on its id and groups by typecode, after the optional additional
   * column, placing the bin columns in the order the return types expect.
   */
  private String getTypeKeyDateDistQueryWithAddlColumn(final String table, String addlColumn, DBTypeKeyColumn typeKeyColumn,
                                                       SourceColumn dateColumn, int initBinDays, DateBin[] dateBins, Integer[] minAndMaxDateRanges) {
    // counts rows per date bin, grouped by (addlColumn and) typecode of the joined typelist table
    StringBuffer sb = new StringBuffer();

    sb.append("SELECT ");
    if (addlColumn != null) {
      sb.append(getQualifiedName(table, addlColumn)).append(", ");
    }
    sb.append(getQualifiedName(typeKeyColumn.getTypeListTable(), "typecode"));

    sb.append(", ").append(getMinumumDateColumnExpression(dateColumn));
    sb.append(", ").append(getMaximumDateColumnExpression(dateColumn));
    sb.append(", ").append(getNullDateDistributionColumnExpression(dateColumn));
    addFutureDateColumnsExpressions(sb, dateColumn, minAndMaxDateRanges[0]);

    sb.append(", ").append(getDateDistributionColumnExpression(dateColumn, 0, initBinDays)); // custom start
    addDateColumnExpressions(dateBins, sb, dateColumn, minAndMaxDateRanges[1]);

    String joinType;

    // With a nullable type key, a LEFT OUTER JOIN keeps rows whose key is null, and they form a
    // group with a null typecode; an inner join would drop them.
    if (typeKeyColumn.isNullableInDatabase()) {
      joinType = " LEFT OUTER JOIN "; 
    } else {
      joinType = " INNER JOIN ";
    }
    
    sb.append(" FROM ").append(table)
            .append(joinType)
            .append(typeKeyColumn.getTypeListTable().getName())
            .append(" ON ")
            .append(getQualifiedName(table, typeKeyColumn.getName())).append(" = ").append(getQualifiedName(typeKeyColumn.getTypeListTable(), "id"))
            .append(" GROUP BY ");
    if (addlColumn != null) {
      sb.append(getQualifiedName(table, addlColumn)).append(", ");
    }
    sb.append(getQualifiedName(typeKeyColumn.getTypeListTable(), "typecode")).append(" ORDER BY ");
    if (addlColumn != null) {
      sb.append(getQualifiedName(table, addlColumn)).append(", ");
    }
    sb.append(getQualifiedName(typeKeyColumn.getTypeListTable(), "typecode"));

    return sb.toString();

  }

  /**
   * Uses the same column layout as the typekey query, but groups directly by the boolean column,
   * nulls included, and needs no join.
   */
  private String getBooleanDateDistQueryWithAddlColumn(final String table, String addlColumn, DBColumn mainColumn,
                                                       SourceColumn dateColumn, int initBinDays, DateBin[] dateBins, Integer[] minAndMaxDateRanges) {
    // counts rows per date bin, grouped by (addlColumn and) the boolean column

    StringBuffer sb = new StringBuffer();

    sb.append("SELECT ");
    if (addlColumn != null) {
      sb.append(getQualifiedName(table, addlColumn)).append(", ");
    }
    sb.append(getQualifiedName(table, mainColumn.getName()));

    sb.append(", ").append(getMinumumDateColumnExpression(dateColumn));
    sb.append(", ").append(getMaximumDateColumnExpression(dateColumn));
    sb.append(", ").append(getNullDateDistributionColumnExpression(dateColumn));
    addFutureDateColumnsExpressions(sb, dateColumn, minAndMaxDateRanges[0]);

    sb.append(", ").append(getDateDistributionColumnExpression(dateColumn, 0, initBinDays));
    addDateColumnExpressions(dateBins, sb, dateColumn, minAndMaxDateRanges[1]);

    sb.append(" FROM ").append(table).append(" GROUP BY ");
    if (addlColumn != null) {
      sb.append(getQualifiedName(table, addlColumn)).append(", ");
    }
    sb.append(getQualifiedName(table, mainColumn.getName())).append(" ORDER BY ");
    if (addlColumn != null) {
      sb.append(getQualifiedName(table, addlColumn)).append(", ");
    }
    sb.append(getQualifiedName(table, mainColumn.getName()));

    return sb.toString();

  }

  /**
   * Appends one counting column per past bin until a bin reaches maxDateRange, and does nothing
   * when maxDateRange is null or negative. The readers and the return-type builder must walk the
   * bins the same way.
   */
  private void addDateColumnExpressions(DateBin[] dateBins, StringBuffer sb, SourceColumn dateColumn, Integer maxDateRange) {
    if (maxDateRange != null && maxDateRange >= 0) {

      int startDay = 0;
      for (DateBin dateBin : dateBins) {
        int size = dateBin.getSize();
        int number = dateBin.getNumber();
        int endDay;

        for (int j = 0; j < number; j++) {
          if (startDay == 0) {
            endDay = startDay + size; // make sure day 0 itself is caught
            sb.append(", ").append(getDateDistributionColumnExpression(dateColumn, startDay, endDay));
          } else {
            endDay = startDay + size-1; // no overlap between bins
            sb.append(", ").append(getDateDistributionColumnExpression(dateColumn, startDay, endDay));
          }
          startDay = endDay + 1;
          // Returning here ends both loops, matching the two breaks in the readers.
          if (endDay >= maxDateRange) {
            return;
          }
        }

      }
    }
  }

  /**
   * Appends up to three future counting columns, chosen by how negative the smallest difference
   * is, using the same thresholds as the return-type and reading helpers.
   */
  private void addFutureDateColumnsExpressions(StringBuffer sb, SourceColumn dateColumn, Integer minDateRange) {
    // future date scheduling ranges
    if (minDateRange != null && minDateRange < 0) {
      sb.append(", ").append(getDateDistributionColumnExpression(dateColumn, -1, -30));
      if (minDateRange >= -30) {
        return;
      }

      sb.append(", ").append(getDateDistributionColumnExpression(dateColumn, -31, -180));
      if (minDateRange >= -180) {
        return;
      }

      // Integer.MIN_VALUE as the end makes this range open-ended; the swap in
      // getDateDistributionColumnExpression turns it into BETWEEN Integer.MIN_VALUE AND -180.
      sb.append(", ").append( getDateDistributionColumnExpression(dateColumn, -180, Integer.MIN_VALUE));
    }
  }

  /**
   * Builds the SUM column alias from the range. Examples: (0, 30) gives last30days, (181, 360)
   * gives last181to360days, (-1, -30) gives coming1to30days, and (-180, Integer.MIN_VALUE) gives
   * greaterThan180inTheFuture.
   */
  private String getDateDistributionColumnName(int startDays, int endDays) {

    // positive end days: past range; Integer.MIN_VALUE: open-ended future range; otherwise a future range
    if (endDays > 0) {
      if (startDays == 0) {
        return "last" + endDays + "days";
      } else {
        return "last" + startDays + "to" + endDays + "days";
      }
    } else if (endDays != Integer.MIN_VALUE) {
      return "coming" + -startDays + "to" + -endDays + "days";
    } else {
      return "greaterThan" + -startDays + "inTheFuture";
    }
  }
}
