package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A plan comprised of {@link VDollarTablesFullRowSource} entries and
 * any associated metadata information.
 */
public class VDollarTablesFullRowSourcePlan extends OracleQueryPlanBase {
  /**
   * The <i>child number</i> for this plan
   */
  private final Integer _childNumber;

  /**
   * Indicates whether the plan is reoptimizable or not
   */
  private String _isReoptimizable;

  /**
   * Indicates whether the plan is resolved adaptive plan or not
   */
  private String _isResolvedAdaptivePlan;
  private String _reason;

  private VDollarTablesFullRowSource _rootRowSource;
  /**
   * Keyed by row source ID, so getOrderedRowSources iterates in ascending ID order regardless of
   * arrival order. A repeated ID replaces the earlier map entry.
   */
  private final Map<Integer, VDollarTablesFullRowSource> _orderedRowSources = new TreeMap<Integer, VDollarTablesFullRowSource>();
  private Set<DBMSInstrumentationQueryResultColumnMetadata> _reasonsForChildCursorsMetadata;

  /**
   * Create an VDollarTablesFullRowSourcePlan entry for a given plan
   *
   * @param childNumber    the child number
   * @param planHashValue  The hash value of the plan
   * @param timestamp      The timestamp of the plan
   */
  public VDollarTablesFullRowSourcePlan(Integer childNumber, BigDecimal planHashValue, Date timestamp) {
    super(planHashValue, timestamp);
    _childNumber = childNumber;
  }

  /**
   * Returns the root row source for this plan
   *
   * @return the root rowsource of this plan
   */
  public VDollarTablesFullRowSource getRootRowSource() {
    return _rootRowSource;
  }

  /**
   * Returns the underlying row source entries of this plan in their natural ordering (according to row source ID)
   *
   * @return the row source entries; ordered by ID
   */
  public Collection<VDollarTablesFullRowSource> getOrderedRowSources() {
    return _orderedRowSources.values();
  }

  /**
   * Rows must arrive root first, and each parent before its children. Depth 0 becomes the root;
   * any other depth is routed through the root's addChild. A row whose parent is not yet in the
   * tree is left out of it but still stays in the ordered map. A null depth fails on unboxing.
   */
  public void addRowSource(VDollarTablesFullRowSource rowSource) {
    _orderedRowSources.put(rowSource.getRowSourceID(), rowSource);

    Integer depth = rowSource.getDepth();
    if(depth == 0) {
      // Only one depth-0 row per plan; checked only when assertions are enabled.
      assert(_rootRowSource == null);
      _rootRowSource = rowSource;
    }
    else {
      assert(_rootRowSource != null);
      _rootRowSource.addChild(rowSource);
    }
  }

  /**
   * Get the child number for this plan
   *
   * @return the child number
   */
  public Integer getChildNumber() {
    return _childNumber;
  }

  public Set<DBMSInstrumentationQueryResultColumnMetadata> getReasonsForChildCursorsMetadata() {
    return _reasonsForChildCursorsMetadata;
  }

  public void setReasonsForChildCursorsMetadata(Set<DBMSInstrumentationQueryResultColumnMetadata> reasonsForChildCursorsMetadata) {
    _reasonsForChildCursorsMetadata = reasonsForChildCursorsMetadata;
  }

  /**
   * Indicates whether the plan is reoptimizable.
   *
   * @return boolean indicating whether the plan is reoptimizable.
   */
  public Boolean isReoptimizable() {
    // Only the exact string "Y" counts as true; null or any other value gives false.
    return _isReoptimizable != null && _isReoptimizable.equals("Y");
  }

  public void setIsReoptimizable(String reoptimizable) {
    _isReoptimizable = reoptimizable;
  }

  /**
   * Indicates whether the plan is resolved adaptive plan or not
   *
   * @return boolean indicating whether the plan is resolved adaptive plan or not
   */
  public Boolean isResolvedAdaptivePlan() {
    return _isResolvedAdaptivePlan != null && _isResolvedAdaptivePlan.equals("Y");
  }

  public void setIsResolvedAdaptivePlan(String resolvedAdaptivePlan) {
    _isResolvedAdaptivePlan = resolvedAdaptivePlan;
  }

  /**
   * The reason recorded for this plan
   *
   * @return reason text
   */
  public String getReason() {
    return _reason;
  }

  public void setReason(String reason) {
    _reason = reason;
  }

  // Helper methods for access to specific row sources of the plan
  public VDollarTablesFullRowSource getFilteringSortOrderByStopKeyRowSource() {
    return _rootRowSource == null ? null : _rootRowSource.getFilteringSortOrderByStopKeyRowSource();
  }

  /**
   * Returns only a COUNT STOPKEY that filters rows, found by the root's pre-order search; null
   * when there is no root.
   */
  public VDollarTablesFullRowSource getCountStopKeyRowSource() {
    return _rootRowSource == null ? null : _rootRowSource.getFilteringCountStopKeyRowSource();
  }

  /**
   * Returns a list of all filtering row sources that represent a HASH UNIQUE operation.
   *
   * @return row sources
   */
  public List<VDollarTablesFullRowSource> getHashUniqueRowSources() {
    if( _rootRowSource == null ) {
      // This case returns an immutable empty list, unlike the fresh mutable list returned
      // otherwise, so callers should not add to the result.
      return Collections.emptyList();
    }
    List<VDollarTablesFullRowSource> rowSources = new ArrayList<VDollarTablesFullRowSource>();

    _rootRowSource.addFilteringHashUniqueRowSources( rowSources );
    return rowSources;
  }

  /**
   * Returns a list of the filtering row sources that represent a TABLE ACCESS BY INDEX ROWID operation.
   *
   * @return row sources
   */
  public List<VDollarTablesFullRowSource> getFilteringTableAccessByIndexRowidRowSources() {
    if( _rootRowSource == null ) {
      return Collections.emptyList();
    }
    List<VDollarTablesFullRowSource> list = new ArrayList<VDollarTablesFullRowSource>();

    _rootRowSource.getFilteringTableAccessByIndexRowidRowSources( list );
    return list;
  }
}
