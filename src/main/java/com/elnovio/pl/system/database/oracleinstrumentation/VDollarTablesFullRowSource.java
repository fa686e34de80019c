package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.pl.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents an Oracle row source of an execution plan, together with its row source statistics and its child row
 * sources.
 */
public class VDollarTablesFullRowSource {
  // from v$sql_plan and v$sql_plan_statistics_all
  private final Integer _rowSourceID;
  private final Integer _parentID;
  private final String _operation;
  private final String _options;
  private final Integer _depth;
  private final String _objectName;
  private final Integer _searchColumns;
  private final String _accessPredicates;
  private final String _filterPredicates;
  private final BigDecimal _cardinality;
  private final BigDecimal _cost;
  private final BigDecimal _bytes;
  private final BigDecimal _cpuCost;
  private final BigDecimal _ioCost;
  private final BigDecimal _estimatedTime;

  private final BigDecimal _executions;

  // from rowsource_execution_statistics and v$sql_plan_statistics_all
  private final BigDecimal _starts;
  private final BigDecimal _lastStarts;
  private final BigDecimal _rsElapsedTime;
  private final BigDecimal _rsLastElapsedTime;
  private final String _projection;
  private final BigDecimal _rsOutputRows;
  private final BigDecimal _rsLastOutputRows;
  private final BigDecimal _rsCRBufferGets;
  private final BigDecimal _rsLastCRBufferGets;
  private final BigDecimal _rsCUBufferGets;
  private final BigDecimal _rsLastCUBufferGets;
  private final BigDecimal _rsReads;
  private final BigDecimal _rsLastReads;
  private final BigDecimal _rsWrites;
  private final BigDecimal _rsLastWrites;
  private final BigDecimal _rsMaxTempsegSize;
  private final BigDecimal _rsLastTempsegSize;
  private final BigDecimal _rsTotalExecutions;
  private final BigDecimal _rsOptimalExecutions;
  private final BigDecimal _rsOnePassExecutions;
  private final BigDecimal _rsMultipassesExecutions;

  /**
   * Children in the order they were attached. getRightMostChildRowSource takes the last one, so
   * insertion order decides which child the filtering checks compare against.
   */
  private final List<VDollarTablesFullRowSource> _children = new ArrayList<>();
  /**
   * Set only by addChild on the row source it attaches. Stays null for the root and for any row
   * never placed in a tree.
   */
  private VDollarTablesFullRowSource _parentRowSource;
  // Indicates whether the rowsouce represents an ORDER BY STOPKEY operation
  private boolean _foundSortOrderByStopkey = false;
  // Indicates whether the rowsource represents a TABLE ACCESS BY INDEX ROWID operation
  private boolean _foundTableAccessByIndexRowid = false;
  // Indicates whether the rowsource represents a COUNT STOPKEY operation
  private boolean _foundCountStopkey = false;
  // Indicates whether the rowsource represents a HASH UNIQUE operation
  private boolean _foundHashUnique = false;

  private static final String BY_INDEX_ROWID = "BY INDEX ROWID";
  private static final String COUNT = "COUNT";
  private static final String HASH = "HASH";
  private static final String ORDER_BY_STOPKEY = "ORDER BY STOPKEY";
  private static final String SORT = "SORT";
  private static final String STOPKEY = "STOPKEY";
  private static final String TABLE_ACCESS = "TABLE ACCESS";
  private static final String UNIQUE = "UNIQUE";

  private static final BigDecimal DECIMAL_100 = new BigDecimal(100);

  /**
   * Create an entry for a given row source
   *
   * @param rowSourceID             the source information; (aka. id)
   * @param parentID                the parent (aka. parent_id)
   * @param operation               the operation (aka. operation)
   * @param options                 (aka. options)
   * @param depth                   (aka. depth)
   * @param objectName              (aka. object_name)
   * @param searchColumns           (aka. search_columns)
   * @param accessPredicates        (aka. access_predicates)
   * @param filterPredicates        (aka. filter_predicates)
   * @param cardinality             (aka. Cardinality or Rows which report the number of rows returned by each operation)
   * @param cost                    (aka. cost)
   * @param bytes                   (aka. bytes)
   * @param cpuCost                 (aka. cpu_cost)
   * @param ioCost                  (aka. io_cost)
   * @param estimatedTime           (aka. time)
   * @param executions              (aka. executions)
   * @param starts                  (aka. starts)
   * @param lastStarts              (aka. last_starts)
   * @param rsElapsedTime           (aka. elapsed_time - the elapsed time for the operation to execute)
   * @param rsLastElapsedTime       (aka. last_elapsed_time - the last elapsed time)
   * @param rsOutputRows            (aka. output_rows - the number of rows returned for the operation); null is treated as zero
   * @param rsLastOutputRows        (aka. last_output_rows)
   * @param rsCRBufferGets          the consistent reads for the query block manifested by this row source
   * @param rsLastCRBufferGets      (aka. last_cr_buffer_gets - last execution cr buffer gets count)
   * @param rsCUBufferGets          (aka. cu_buffer_gets)
   * @param rsLastCUBufferGets      (aka. last_cu_buffer_gets)
   * @param rsReads                 the number of buffers read from disk
   * @param rsLastReads             (aka. last_reads - the reads done for the last execution)
   * @param rsWrites                (aka. writes - the number of buffers written to disk for the query block)
   * @param rsLastWrites            (aka. last_writes)
   * @param projection              (aka. projection - expressions (linked by column position) that are used during operations)
   * @param rsMaxTempsegSize        (aka. temp_space - maximum number of temporary space allocated during this execution)
   * @param rsLastTempsegSize       (aka. last_temp_space)
   * @param rsTotalExecutions       (aka. total_executions - number of executions for this operation in the cursor)
   * @param rsOptimalExecutions     (aka. optimal_executions - number of times where the operation ran in optimal mode)
   * @param rsOnePassExecutions     (aka. onepass_executions - number of times where the operation ran in onepass mode)
   * @param rsMultipassesExecutions (aka. multipass_executions - number of times where the operation ran in multipass mode)
   */
  public VDollarTablesFullRowSource( Integer rowSourceID, Integer parentID, String operation, String options,
                                     Integer depth, String objectName, Integer searchColumns, String accessPredicates,
                                     String filterPredicates, BigDecimal cardinality, BigDecimal cost, BigDecimal bytes,
                                     BigDecimal cpuCost, BigDecimal ioCost, BigDecimal estimatedTime, BigDecimal executions,
                                     BigDecimal starts, BigDecimal lastStarts, BigDecimal rsElapsedTime,
                                     BigDecimal rsLastElapsedTime, BigDecimal rsOutputRows, BigDecimal rsLastOutputRows,
                                     BigDecimal rsCRBufferGets, BigDecimal rsLastCRBufferGets, BigDecimal rsCUBufferGets,
                                     BigDecimal rsLastCUBufferGets, BigDecimal rsReads, BigDecimal rsLastReads,
                                     BigDecimal rsWrites, BigDecimal rsLastWrites, String projection,
                                     BigDecimal rsMaxTempsegSize, BigDecimal rsLastTempsegSize, BigDecimal rsTotalExecutions,
                                     BigDecimal rsOptimalExecutions, BigDecimal rsOnePassExecutions,
                                     BigDecimal rsMultipassesExecutions ) {
    _rowSourceID = rowSourceID;
    _parentID = parentID;

    _operation = operation;
    _options = options;
    _depth = depth;
    _objectName = objectName;
    _searchColumns = searchColumns;
    _accessPredicates = accessPredicates;
    _filterPredicates = filterPredicates;
    _cardinality = cardinality;
    _cost = cost;
    _bytes = bytes;
    _cpuCost = cpuCost;
    _ioCost = ioCost;
    _estimatedTime = estimatedTime;
    _executions = executions;

    _starts = starts;
    _lastStarts = lastStarts;
    _rsElapsedTime = rsElapsedTime;
    _rsLastElapsedTime = rsLastElapsedTime;
    _projection = projection;
    // A missing output-row count becomes zero, so getFilterPercentage and filtersRows can read
    // this field on any node without a null check. The per-start and per-execution output-row
    // figures then come out as zero rather than missing.
    _rsOutputRows = (rsOutputRows != null) ? rsOutputRows : BigDecimal.ZERO;
    _rsLastOutputRows = rsLastOutputRows;
    _rsCRBufferGets = rsCRBufferGets;
    _rsLastCRBufferGets = rsLastCRBufferGets;
    _rsCUBufferGets = rsCUBufferGets;
    _rsLastCUBufferGets = rsLastCUBufferGets;
    _rsReads = rsReads;
    _rsLastReads = rsLastReads;
    _rsWrites = rsWrites;
    _rsLastWrites = rsLastWrites;
    _rsMaxTempsegSize = rsMaxTempsegSize;
    _rsLastTempsegSize = rsLastTempsegSize;
    _rsTotalExecutions = rsTotalExecutions;
    _rsOptimalExecutions = rsOptimalExecutions;
    _rsOnePassExecutions = rsOnePassExecutions;
    _rsMultipassesExecutions = rsMultipassesExecutions;

    // At most one flag is set. The match is exact and case-sensitive on both operation and
    // options, and the else-if chain stops at the first matching operation. A null operation or
    // null options leaves all four flags false.
    if( operation != null && options != null ) {
      if( operation.equals( SORT ) ) {
        if( options.equals( ORDER_BY_STOPKEY ) ) {
          _foundSortOrderByStopkey = true;
        }
      }
      else if( operation.equals( TABLE_ACCESS ) && options.equals( BY_INDEX_ROWID ) ) {
        _foundTableAccessByIndexRowid = true;
      }
      else if( operation.equals( COUNT ) && options.equals( STOPKEY ) ) {
        _foundCountStopkey = true;
      }
      else if( operation.equals( HASH ) && options.equals( UNIQUE ) ) {
        _foundHashUnique = true;
      }
    }
  }

  /**
   * Returns the source ID for this row source
   *
   * @return the source ID
   */
  public Integer getRowSourceID() {
    return _rowSourceID;
  }

  /**
   * Returns the parent ID for this row source
   *
   * @return the parent ID
   */
  public Integer getParentID() {
    return _parentID;
  }

  /**
   * Returns the operation type for this row source
   *
   * @return the operation
   */
  public String getOperation() {
    return _operation;
  }

  /**
   * Returns the option type for this row source
   *
   * @return the option
   */
  public String getOptions() {
    return _options;
  }

  /**
   * get th current nested level depth of the row source entry
   *
   * @return nested level depth
   */
  public Integer getDepth() {
    return _depth;
  }

  public String getObjectName() {
    return _objectName;
  }

  public Integer getSearchColumns() {
    return _searchColumns;
  }

  public String getAccessPredicates() {
    return _accessPredicates;
  }

  public String getFilterPredicates() {
    return _filterPredicates;
  }

  public BigDecimal getCardinality() {
    return _cardinality;
  }

  public BigDecimal getCost() {
    return _cost;
  }

  public BigDecimal getBytes() {
    return _bytes;
  }

  public BigDecimal getCpuCost() {
    return _cpuCost;
  }

  public BigDecimal getIoCost() {
    return _ioCost;
  }

  public BigDecimal getEstimatedTime() {
    return _estimatedTime;
  }

  public BigDecimal getExecutions() {
    return _executions;
  }

  public BigDecimal getStarts() {
    return _starts;
  }

  public BigDecimal getLastStarts() {
    return _lastStarts;
  }

  public BigDecimal getRsElapsedTime() {
    return _rsElapsedTime;
  }

  public BigDecimal getRsLastElapsedTime() {
    return _rsLastElapsedTime;
  }

  public BigDecimal getRsOutputRows() {
    return _rsOutputRows;
  }

  public BigDecimal getRsOutputRowsPerStart() {
    return getPerStartStatistic( _rsOutputRows );
  }

  public BigDecimal getRsOutputRowsPerExecution() {
    return getPerExecutionStatistic( _rsOutputRows );
  }

  public BigDecimal getRsLastOutputRows() {
    return _rsLastOutputRows;
  }

  public BigDecimal getRsCRBufferGets() {
    return _rsCRBufferGets;
  }

  public BigDecimal getRsCRBufferGetsPerStart() {
    return getPerStartStatistic( _rsCRBufferGets );
  }

  public BigDecimal getRsCRBufferGetsPerExecution() {
    return getPerExecutionStatistic( _rsCRBufferGets );
  }

  public BigDecimal getRsLastCRBufferGets() {
    return _rsLastCRBufferGets;
  }

  public BigDecimal getRsCUBufferGets() {
    return _rsCUBufferGets;
  }

  public BigDecimal getRsCUBufferGetsPerStart() {
    return getPerStartStatistic( _rsCUBufferGets );
  }

  public BigDecimal getRsCUBufferGetsPerExecution() {
    return getPerExecutionStatistic( _rsCUBufferGets );
  }

  public BigDecimal getRsLastCUBufferGets() {
    return _rsLastCUBufferGets;
  }

  public BigDecimal getRsReads() {
    return _rsReads;
  }

  public BigDecimal getRsReadsPerStart() {
    return getPerStartStatistic( _rsReads );
  }

  public BigDecimal getRsReadsPerExecution() {
    return getPerExecutionStatistic( _rsReads );
  }

  public BigDecimal getRatioOfCRBufferGetsToPhysicalReads() {
    // Consistent gets per physical read, two decimals, half-even: 1000 gets over 3 reads gives
    // 333.33. With no reads, or either value missing, the raw gets count is returned unchanged,
    // and that count may itself be null.
    if( _rsReads != null && _rsCRBufferGets != null && !BigDecimalUtil.isZero(_rsReads)) {
      return _rsCRBufferGets.divide( _rsReads, 2, RoundingMode.HALF_EVEN );
    }
    return _rsCRBufferGets;
  }

  public BigDecimal getRsLastReads() {
    return _rsLastReads;
  }

  public BigDecimal getRatioOfLastCRBufferGetsToPhyiscalReads() {
    // Same ratio for the last execution only, with the same fallback to the last gets count.
    if( _rsLastReads != null && _rsLastCRBufferGets != null && !BigDecimalUtil.isZero(_rsLastReads)) {
      return _rsLastCRBufferGets.divide( _rsLastReads, 2, RoundingMode.HALF_EVEN );
    }
    return _rsLastCRBufferGets;
  }

  public BigDecimal getRsWrites() {
    return _rsWrites;
  }

  public BigDecimal getRsWritesPerStart() {
    return getPerStartStatistic( _rsWrites );
  }

  public BigDecimal getRsWritesPerExecution() {
    return getPerExecutionStatistic( _rsWrites );
  }

  public BigDecimal getRsLastWrites() {
    return _rsLastWrites;
  }

  public BigDecimal getRsMaxTempsegSize() {
    return _rsMaxTempsegSize;
  }

  public BigDecimal getRsLastTempsegSize() {
    return _rsLastTempsegSize;
  }

  public BigDecimal getRsTotalExecutions() {
    return _rsTotalExecutions;
  }

  public BigDecimal getRsOptimalExecutions() {
    return _rsOptimalExecutions;
  }

  public BigDecimal getRsOnePassExecutions() {
    return _rsOnePassExecutions;
  }

  public BigDecimal getRsMultipassesExecutions() {
    return _rsMultipassesExecutions;
  }

  /**
   * Get a string representation of the IDs of all children rows
   *
   * @return the ID of the only child, a list of the IDs of the children, or null if there are no children
   */
  public String getIDsOfChildrenAsString() {
    // Three shapes of result: null with no children, the bare ID such as "7" with one child, and
    // List.toString form such as "[3, 5]" with more.
    if( _children.size() == 0 ) {
      return null;
    }
    else if( _children.size() == 1 ) {
      Integer childID = _children.get( 0 ).getRowSourceID();
      return childID.toString();
    }

    List<Integer> ids = new ArrayList<>();
    for( VDollarTablesFullRowSource child : _children ) {
      ids.add( child.getRowSourceID() );
    }
    return ids.toString();
  }

  /**
   * Add a child row source.  If the row source to add is not a direct child but rather is a child of one the direct
   * children currently of this row source, then we recursively add that row source to the correct parent row source.
   *
   * @param rowSource The row source to add.
   */
  public void addChild( VDollarTablesFullRowSource rowSource ) {
    // Parents must already be in the tree. This walks down from the receiver and attaches the row
    // under the node whose ID equals the row's parent ID. A row whose parent is not yet attached
    // is silently not added anywhere.
    Integer parentID = rowSource.getParentID();
    // Checked only when assertions are enabled; with them off, a null parent ID fails on the
    // equals call below.
    assert parentID != null;

    if( parentID.equals( _rowSourceID ) ) {
      _children.add( rowSource );
      rowSource.setParentRowSource( this );
      return;
    }
    else if( rowSource.getDepth().equals( _depth ) ) {
      return;
    }

    // Every child is tried; with unique row source IDs only the branch holding the parent attaches
    // the row.
    for( VDollarTablesFullRowSource child : _children ) {
      child.addChild( rowSource );
    }
  }

  /**
   * Get the children row sources.
   *
   * @return The row sources.
   */
  public List<VDollarTablesFullRowSource> getChildren() {
    return _children;
  }

  /**
   * Set the parent row source for this row source.
   *
   * @param parentRowSource The parent row source for this row source.
   */
  private void setParentRowSource( VDollarTablesFullRowSource parentRowSource ) {
    _parentRowSource = parentRowSource;
  }

  /**
   * Get the parent row source for this row source.
   *
   * @return The parent row source for this row source.
   */
  public VDollarTablesFullRowSource getParentRowSource() {
    return _parentRowSource;
  }

  /**
   * get the operation and option of the current row source and append indentation to show the nested level
   *
   * @param html whether to indent with HTML non-breaking spaces instead of plain spaces
   * @return indented operation and option in the form OPERATION OPTION
   */
  public String getIndentedOperationAndOptions( boolean html ) {
    String indent = html ? "&nbsp;" : " ";
    StringBuilder sb = new StringBuilder();
    // Two indent units per depth level: depth 2 in plain mode gives four spaces before the text,
    // as in "    SORT ORDER BY STOPKEY". A null or non-positive depth gives no indent.
    if( _depth != null && _depth > 0 ) {
      for( int ctr = 0; ctr < _depth; ++ctr ) {
        sb.append( indent );
        sb.append( indent );
      }
    }
    // A null operation is appended as the text "null".
    sb.append( _operation );
    if( _options != null ) {
      sb.append( indent ).append( _options );
    }
    return sb.toString();
  }

  /**
   * Returns the first row source in the hierarchy that represents an ORDER BY STOPKEY, or null if no such row source is
   * found.
   *
   * @return the ORDER BY STOPKEY row source, if found, and it actually filters rows as detected by looking at the right
   * most child row source output rows and that of the parent, if not, the rowsource is not considered filtering, null is returned.
   */
  public VDollarTablesFullRowSource getFilteringSortOrderByStopKeyRowSource() {
    // Depth-first and pre-order: this node is checked before its children, and children left to
    // right. The first filtering match wins, and nothing below it is visited.
    if( _foundSortOrderByStopkey && filtersRows() ) {
      return this;
    }
    // look deeper recursively until the rowsource detected or until we run out of children
    for( VDollarTablesFullRowSource child : _children ) {
      VDollarTablesFullRowSource sortOrderByStopKeyRowSource = child.getFilteringSortOrderByStopKeyRowSource();
      if( sortOrderByStopKeyRowSource != null ) {
        return sortOrderByStopKeyRowSource;
      }
    }
    return null;
  }

  /**
   * Returns the first row source in the hierarchy that represents a COUNT STOPKEY, or null if no such row source is
   * found.
   *
   * @return the COUNT STOPKEY row source, if found, and it actually filters rows as detected by looking at the right
   * most child row source output rows and that of the parent, if not, the rowsource is not considered filtering, null is returned.
   */
  public VDollarTablesFullRowSource getFilteringCountStopKeyRowSource() {
    // Same pre-order search as the ORDER BY STOPKEY lookup, returning only a row source that
    // filters rows.
    if( _foundCountStopkey && filtersRows() ) {
      return this;
    }
    // look deeper recursively until the rowsource detected or until we run out of children
    for( VDollarTablesFullRowSource child : _children ) {
      VDollarTablesFullRowSource countStopKeyRowSource = child.getFilteringCountStopKeyRowSource();
      if( countStopKeyRowSource != null ) {
        return countStopKeyRowSource;
      }
    }
    return null;
  }

  /**
   * Collects all row sources in the hierarchy that represent a HASH UNIQUE operation.
   *
   * @param rowSources A place to collect the HASH UNIQUE row sources. The collected rows source are considered filtering,
   *                   in that they reduce the number of rows being produced based on the data of the parent and its
   *                   right most child's output rows, thus they actually are accomplishing something by being there.
   */
  public void addFilteringHashUniqueRowSources( List<VDollarTablesFullRowSource> rowSources ) {
    // Children are searched even when this node matched, so nested HASH UNIQUE row sources are all
    // collected.
    if( _foundHashUnique && filtersRows() ) {
      rowSources.add( this );
    }
    for( VDollarTablesFullRowSource child : this.getChildren() ) {
      child.addFilteringHashUniqueRowSources( rowSources );
    }
  }

  /**
   * Collects the filtering row sources that represent a TABLE ACCESS BY INDEX ROWID operation. The children of a
   * collected row source are not searched.
   *
   * @param foundRowSources A place to collect the TABLE ACCESS BY INDEX ROWID row sources.
   */
  public void getFilteringTableAccessByIndexRowidRowSources( List<VDollarTablesFullRowSource> foundRowSources ) {
    // A match ends the descent on this branch. A non-matching or non-filtering node passes the
    // search on to all its children.
    if( _foundTableAccessByIndexRowid && filtersRows() ) {
      foundRowSources.add( this );
    }
    else {
      for( VDollarTablesFullRowSource child : this.getChildren() ) {
        child.getFilteringTableAccessByIndexRowidRowSources( foundRowSources );
      }
    }
  }

  /**
   * Check if the row source have any access or filter predicates
   *
   * @return true if the row source has access predicates or filter predicates
   */
  public boolean hasPredicates() {
    return _accessPredicates != null || _filterPredicates != null;
  }

  /**
   * return a list containing all predicates for this row source
   *
   * @return a list of the different predicates
   */
  public List<String> getPredicateStrings() {
    List<String> predicateStrings = new ArrayList<>();
    if( _accessPredicates != null ) {
      predicateStrings.add( "predicate: " + _accessPredicates );
    }
    if( _filterPredicates != null ) {
      predicateStrings.add( "filter: " + _filterPredicates );
    }
    return predicateStrings;
  }

  /**
   * Returns the right-most child row source.
   *
   * @return the row source, or null if there are no children
   */
  public VDollarTablesFullRowSource getRightMostChildRowSource() {
    if( _children.size() == 0 ) {
      return null;
    }
    // Note: children of the current row source, if any, are always in order and by construction the left-most child row source appears
    // first in the list.
    return _children.get( _children.size() - 1 );
  }

  /**
   * Returns the filter ratio for the row source. It is the percentage of the difference between the parent's output rows and that of its right most child.
   * For example, If the parent reports 23 rows returned, and the child reports 23391, this will return 99.90
   *
   * @return the percentage, or 0 if unknown.
   */
  public BigDecimal getFilterPercentage() {
    // The right-most child is the input compared against; with no children there is nothing to
    // filter from.
    VDollarTablesFullRowSource rightMostChildRowSource = getRightMostChildRowSource();
    if( rightMostChildRowSource == null ) {
      return BigDecimal.ZERO;
    }
    // We may not always get the child row source statistics for sub row sources, if that's the case, simply bail out and return 0.
    BigDecimal childOutputRows = rightMostChildRowSource.getRsOutputRows();
    // Guards the division below. A zero child count, whatever its scale, which is also what a
    // missing count defaults to, returns 0.
    if( BigDecimalUtil.isZero( childOutputRows ) ) {
      return BigDecimal.ZERO;
    }
    // The child produced rows but this node produced none, so all input was removed; reported as
    // 100 without dividing.
    if( BigDecimalUtil.isZero( _rsOutputRows ) ) {
      return DECIMAL_100;
    }
    // Worked example: child 23391, parent 23, delta 23368. 23368/23391 is 0.9990 at scale 4; times
    // 100 and rescaled to 2 places gives 99.90.
    BigDecimal delta = childOutputRows.subtract( _rsOutputRows );

    try {
      BigDecimal filterRatio = delta.divide( childOutputRows, 4, RoundingMode.HALF_EVEN ).multiply( DECIMAL_100 ).setScale( 2,
        RoundingMode.HALF_EVEN );
      // A parent that outputs more rows than its child gives a negative delta, which is clamped to
      // 0.
      if( filterRatio.compareTo( BigDecimal.ZERO ) < 0 ) {
        filterRatio = BigDecimal.ZERO;
      }
      return filterRatio;
    }
    catch( Exception e ) {
      PLLoggerCategory.SERVER_RUNLEVEL.info( "Caught exception calculating filter ratio for detailed row source plans: " +
        "_rsOutputRows = " + _rsOutputRows + ", delta = " + delta + ", childOutputRows = " + childOutputRows + ", exception = " + e.getMessage() );
      e.printStackTrace();
      return BigDecimal.ZERO;
    }
  }

  /**
   * Returns whether this row source actually filters rows from its right most child, that is, whether it outputs fewer
   * rows than that child.
   *
   * @return true if the row source outputs fewer rows than its right most child
   */
  private boolean filtersRows() {
    // Only strictly fewer rows than the right-most child counts as filtering. Equal counts, or no
    // children at all, do not.
    VDollarTablesFullRowSource child = getRightMostChildRowSource();
    if( child == null ) {
      return false;
    }
    BigDecimal rowsOut = this._rsOutputRows;
    BigDecimal rowsIn = child.getRsOutputRows();
    if( rowsIn == null ) {
      return false;
    }
    if( rowsOut == null ) {
      return true;
    }
    return rowsIn.compareTo( rowsOut ) > 0;
  }

  /**
   * Returns the projection information for the row source, which is simply a set of expressions that are used during row source operation.
   * For example, an expression for UPDATE LASTACCESSTIME=:1
   *
   * @return the projection
   */
  public String getProjection() {
    return _projection;
  }

  /**
   * Normalizes a statistic by the number of starts of the row source.
   *
   * @param statistic the statistic to normalize
   * @return the statistic per start, or zero if the statistic or the number of starts is missing or zero
   */
  private BigDecimal getPerStartStatistic( BigDecimal statistic ) {
    // Per-start average to three decimals, half-even: 10 gets over 3 starts gives 3.333. A missing
    // statistic, missing starts or zero starts yields 0 instead of a division failure.
    if( _starts == null || statistic == null ) {
      return BigDecimal.ZERO;
    }

    return !BigDecimalUtil.isZero( _starts ) ? statistic.divide( _starts, 3, RoundingMode.HALF_EVEN ) : BigDecimal.ZERO;
  }

  /**
   * Normalizes a statistic by the number of executions.
   *
   * @param statistic the statistic to normalize
   * @return the statistic per execution, or zero if the statistic or the number of executions is missing or zero
   */
  private BigDecimal getPerExecutionStatistic( BigDecimal statistic ) {
    // Divides by the executions column, not by the total-executions statistic. For example, 7
    // reads over 2 executions gives 3.500.
    if( _executions == null || statistic == null ) {
      return BigDecimal.ZERO;
    }

    return !BigDecimalUtil.isZero( _executions ) ? statistic.divide( _executions, 3, RoundingMode.HALF_EVEN ) : BigDecimal.ZERO;
  }

}
