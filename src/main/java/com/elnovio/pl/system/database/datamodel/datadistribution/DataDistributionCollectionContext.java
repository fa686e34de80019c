package com.elnovio.pl.system.database.datamodel.datadistribution;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBTable;

import entity.DatabaseDataDist;
import entity.TableDataDist;

import gw.entity.ITypeList;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.mutable.MutableLong;

import typekey.DataDistributionType;

/**
 * This context object is designed to carry around all sorts of data for the various DataDistributionCollectors. Having
 * the access to all this information makes it easier to keep and extend the the Collectors.
 *
 */
public class DataDistributionCollectionContext
{
    /**
     * Type lists to distribute the enumerations for.
     */
    private ITypeList[] _typeLists;

    /**
     * Any custom data requests for the system.
     */
    private Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> _customRequests;

    /**
     * The parameter data from the data distribution run configuration.
     */
    private DataDistRunParms _runParms;

    /**
     * Any foreign key column names to skip when distributing data.
     */
    private Set<String> _fkColumnsToSkip;

    /**
     * The data distribution entity for the current staging run.
     */
    private DatabaseDataDist _dbDataDist;

    /**
     * The dictionary of TableDataDist works for the run, keyed by table name.
     */
    private Map<String, TableDataDist> _tddsByName;

    /**
     * The list of tables to distribute the data for.
     */
    private LinkedList<DBTable> _tablesForWork;

    /**
     * A flag designating if the system should include staging table distributions in this run.
     */
    private boolean _doStagingTableDistributions;

    /**
     * The row counts of all tables in the system, keyed by lower-case table name.
     */
    private Map<String, MutableLong> _cachedRowCounts = new HashMap<String, MutableLong>();

    /**
     * The gathered number of foreign keys by data distribution run, table, and column, keyed by table name and then
     * keyed by data distribution id.
     */
    private Map<String, Map<Integer, Long[]>> _fkCountsByTableAndSubtype = new ConcurrentHashMap<String, Map<Integer, Long[]>>();

    /**
     * The gathered number of versioned beans by data distribution run and table, keyed by table name and then keyed by
     * data distribution id and then keyed by the version of the bean in the table.
     */
    private Map<String, Map<Integer, Map<Integer, Long>>> _beanVersionCountsByTableAndSubtype = new ConcurrentHashMap<String, Map<Integer, Map<Integer, Long>>>();

    /**
     * The gathered typecode distributions by data distribution run, table, and column, keyed by table and column name,
     * keyed by data distribution id, and then keyed by the value of the typecode in the distribution.
     */
    private Map<Pair<String, String>, Map<Integer, Map<String, Long>>> _typecodeCountsByTableColumnAndSubtype = new ConcurrentHashMap<Pair<String, String>, Map<Integer, Map<String, Long>>>();

    /**
     * The gathered date ranges by data distribution run, table, and column, keyed first by table and column and then
     * by data distribution id.
     */
    private Map<String, Map<Integer, Date[]>> _dateRangesByTableColumnAndSubtype = new ConcurrentHashMap<String, Map<Integer, Date[]>>();

    /**
     * The gathered number of arrays with at least one element, by data distribution run, table, and column, keyed by
     * table and column name, keyed by data distribution id, and then keyed by the length of the array.
     */
    private Map<Pair<String, String>, Map<Integer, Map<Long, Long>>> _nonEmptyArrayCountsByTableArrayAndSubtype = new ConcurrentHashMap<Pair<String, String>, Map<Integer, Map<Long, Long>>>();

    /**
     * The gathered non-null columns for nullable columns (index 0 -> non-null; index 1 -> null), keyed by table name and
     * data distribution id.
     */
    private Map<Pair<String, Integer>, Long[]> _nonNullableColumnCountsByTableAndSubType = new ConcurrentHashMap<Pair<String, Integer>, Long[]>();

    /**
     * The total number of rows in data distribution, and how many of them are for rows that are loadable, and how many
     * of them are for rows that are retired. In the value array, index 0 -> total rows; index 1 -> loadable rows; index
     * 2 -> retired rows.
     */
    private Map<Pair<String, Integer>, Long[]> _rowRetiredLoadableRowCountsByTable = new ConcurrentHashMap<Pair<String, Integer>, Long[]>();

    /**
     * Constructor.
     *
     * @param typeLists                        The enumerations to distribute
     * @param customRequests                   The custom distribution requests
     * @param runParms                         The parameter data for the load job
     * @param fkColumnsToSkip                  Any foreign key columns to skip
     * @param dbDataDist                       The parent data distribution entity
     * @param tddsByName                       The list of TableDataDist objects in the data distribution entity, keyed by
     *                                         table name
     * @param tablesForWork                    The list of tables for the system to collect the distributions for
     * @param doStagingTableDistributions      A flag indicating if the system should calculate staging table
     *                                         distributions
     * @param dbTables                         All database tables in the database
     */
    public DataDistributionCollectionContext(ITypeList[] typeLists, Map<AbstractTable,
            Map<DataDistributionType, List<CustomDataDistributionRequest>>> customRequests, DataDistRunParms runParms,
                                             Set<String> fkColumnsToSkip, DatabaseDataDist dbDataDist,
                                             Map<String, TableDataDist> tddsByName, LinkedList<DBTable> tablesForWork,
                                             boolean doStagingTableDistributions, DBTable[] dbTables)
    {
        // All constructor arguments are stored by reference, not copied, so later changes a caller
        // makes to these collections or arrays show through the getters.
        _typeLists = typeLists;
        _customRequests = customRequests;
        _runParms = runParms;
        _fkColumnsToSkip = fkColumnsToSkip;
        _dbDataDist = dbDataDist;
        _tddsByName = tddsByName;
        _tablesForWork = tablesForWork;
        _doStagingTableDistributions = doStagingTableDistributions;

        // Every table in dbTables gets an entry here, so the key set of the row-count map is fixed
        // for the whole run.
        for (DBTable dbTable : dbTables)
        {
            // Keys are lower-case names, so lookups must lower-case the table name first. Each
            // count starts at Long.MIN_VALUE, a value no real row count can have, so it cannot be
            // mistaken for a gathered count, zero included.
            _cachedRowCounts.put(dbTable.getLowerCaseName(), new MutableLong(Long.MIN_VALUE));
        }
        // After wrapping, put and remove throw UnsupportedOperationException. The MutableLong
        // values stay mutable, so a count is recorded by setting the existing value in place.
        _cachedRowCounts = Collections.unmodifiableMap(_cachedRowCounts);
    }

    /**
     * Gets the typeLists.
     *
     * @return the typeLists
     */
    public ITypeList[] getTypeLists()
    {
        // The array itself is returned; replacing an element changes what every later caller sees.
        return _typeLists;
    }

    /**
     * Gets the customRequests.
     *
     * @return the customRequests
     */
    public Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> getCustomRequests()
    {
        return _customRequests;
    }

    /**
     * Gets the runParms.
     *
     * @return the runParms
     */
    public DataDistRunParms getRunParms()
    {
        return _runParms;
    }

    /**
     * Gets the fkColumnsToSkip.
     *
     * @return the fkColumnsToSkip
     */
    public Set<String> getFkColumnsToSkip()
    {
        return _fkColumnsToSkip;
    }

    /**
     * Gets the dbDataDist.
     *
     * @return the dbDataDist
     */
    public DatabaseDataDist getDbDataDist()
    {
        return _dbDataDist;
    }

    /**
     * Gets the tddsByName.
     *
     * @return the tddsByName
     */
    public Map<String, TableDataDist> getTddsByName()
    {
        // Returned as the same map passed to the constructor, so entries added here are seen by
        // whoever built it.
        return _tddsByName;
    }

    /**
     * Gets the tablesForWork.
     *
     * @return the tablesForWork
     */
    public LinkedList<DBTable> getTablesForWork()
    {
        // The list itself is returned, so any removal by a caller shrinks the work list held here
        // for every other user of this context.
        return _tablesForWork;
    }

    /**
     * Gets the doStagingTableDistributions.
     *
     * @return the doStagingTableDistributions
     */
    public boolean isDoStagingTableDistributions()
    {
        return _doStagingTableDistributions;
    }

    /**
     * Gets the cachedRowCounts.
     *
     * @return the cachedRowCounts
     */
    public Map<String, MutableLong> getCachedRowCounts()
    {
        // Asking for a lower-case name that was not in dbTables returns null, and the entry cannot
        // be added afterwards.
        return _cachedRowCounts;
    }

    /**
     * Gets the fkCountsByTableAndSubtype.
     *
     * @return the fkCountsByTableAndSubtype
     */
    public Map<String, Map<Integer, Long[]>> getFkCountsByTableAndSubtype()
    {
        // This and the other gathered-result maps below are ConcurrentHashMaps, returned live
        // rather than copied. Callers add entries directly, and null keys or values throw
        // NullPointerException. Only the outer map is thread-safe; the inner maps and arrays that
        // callers store get no locking from this class.
        return _fkCountsByTableAndSubtype;
    }

    /**
     * Gets the beanVersionCountsByTableAndSubtype.
     *
     * @return the beanVersionCountsByTableAndSubtype
     */
    public Map<String, Map<Integer, Map<Integer, Long>>> getBeanVersionCountsByTableAndSubtype()
    {
        return _beanVersionCountsByTableAndSubtype;
    }

    /**
     * Gets the typecodeCountsByTableColumnAndSubtype.
     *
     * @return the typecodeCountsByTableColumnAndSubtype
     */
    public Map<Pair<String, String>, Map<Integer, Map<String, Long>>> getTypecodeCountsByTableColumnAndSubtype()
    {
        return _typecodeCountsByTableColumnAndSubtype;
    }

    /**
     * Gets the dateRangesByTableColumnAndSubtype.
     *
     * @return the dateRangesByTableColumnAndSubtype
     */
    public Map<String, Map<Integer, Date[]>> getDateRangesByTableColumnAndSubtype()
    {
        return _dateRangesByTableColumnAndSubtype;
    }

    /**
     * Gets the nonEmptyArrayCountsByTableArrayAndSubtype.
     *
     * @return the nonEmptyArrayCountsByTableArrayAndSubtype
     */
    public Map<Pair<String, String>, Map<Integer, Map<Long, Long>>> getNonEmptyArrayCountsByTableArrayAndSubtype()
    {
        return _nonEmptyArrayCountsByTableArrayAndSubtype;
    }

    /**
     * Gets the nonNullableColumnCountsByTableAndSubType.
     *
     * @return the nonNullableColumnCountsByTableAndSubType
     */
    public Map<Pair<String, Integer>, Long[]> getNonNullableColumnCountsByTableAndSubType()
    {
        return _nonNullableColumnCountsByTableAndSubType;
    }

    /**
     * Gets the rowRetiredLoadableRowCountsByTable.
     *
     * @return the rowRetiredLoadableRowCountsByTable
     */
    public Map<Pair<String, Integer>, Long[]> getRowRetiredLoadableRowCountsByTable()
    {
        return _rowRetiredLoadableRowCountsByTable;
    }
}
