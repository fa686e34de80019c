/*
 * Holds one operation of a query execution plan, with its cost, cardinality, predicates and
 * partition columns, and links such operations into a tree. Rows are attached through addRowSource
 * on the root, which searches depth first for the node whose id equals the new row's parent id, so
 * a parent must be added before its children. After building, orderChildren sorts one node's
 * children by position. The isRowSource methods search a node and all its descendants for a
 * matching operation, and the HTML label uses the depth to indent the operation.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AWRRowSource {

  private int _id;

  private String _operation;
  private String _options;
  private String _objectNode;
  private BigDecimal _objectNumber;
  private String _objectOwner;
  private String _objectName;
  private String _objectAlias;
  private String _objectType;
  private String _optimizer;
  /**
   * Id of the parent operation; addRowSource compares it with each node's id to find where this
   * row belongs.
   */
  private Integer _parentID;
  private int _depth;
  /**
   * Sibling order used by orderChildren; it may be null, and such rows sort ahead of numbered
   * siblings.
   */
  private Long _position;
  private int _searchColumns;
  private BigDecimal _cost;
  private BigDecimal _cardinality;
  private BigDecimal _bytes;
  private String _otherTag;
  private String _partitionStart;
  private String _partitionStop;
  private BigDecimal _partitionID;
  private String _other;
  private String _distribution;
  private BigDecimal _cpuCost;
  private BigDecimal _ioCost;
  private BigDecimal _tempSpace;
  private String _accessPredicates;
  private String _filterPredicates;
  private String _projection;
  private BigDecimal _time;
  private String _qblockName;
  private String _remarks;

  private AWRQueryPlan _awrQueryPlan;
  /**
   * Direct children in the order they were attached, until orderChildren replaces the list with a
   * sorted copy.
   */
  private List<AWRRowSource> _children = new ArrayList<>();
  private boolean _childrenOrdered = false;
  /**
   * Set by the parent's addRowSource when this row is attached, so a node can walk upwards.
   */
  private AWRRowSource _parentRowSource;

  public AWRRowSource(final int id, final String operation, final String options, final String objectNode, final BigDecimal objectNumber, final String objectOwner, final String objectName, final String objectAlias, final String objectType, final String optimizer, final Integer parentID, final int depth, final Long position, final int searchColumns, final BigDecimal cost, final BigDecimal cardinality, final BigDecimal bytes, final String otherTag, final String partitionStart, final String partitionStop, final BigDecimal partitionID, final String other, final String distribution, final BigDecimal cpuCost, final BigDecimal ioCost, final BigDecimal tempSpace, final String accessPredicates, final String filterPredicates, final String projection, final BigDecimal time, final String qblockName, final String remarks) {
    _id = id;
    _operation = operation;
    _options = options;
    _objectNode = objectNode;
    _objectNumber = objectNumber;
    _objectOwner = objectOwner;
    _objectName = objectName;
    _objectAlias = objectAlias;
    _objectType = objectType;
    _optimizer = optimizer;
    _parentID = parentID;
    _depth = depth;
    _position = position;
    _searchColumns = searchColumns;
    _cost = cost;
    _cardinality = cardinality;
    _bytes = bytes;
    _otherTag = otherTag;
    _partitionStart = partitionStart;
    _partitionStop = partitionStop;
    _partitionID = partitionID;
    _other = other;
    _distribution = distribution;
    _cpuCost = cpuCost;
    _ioCost = ioCost;
    _tempSpace = tempSpace;
    _accessPredicates = accessPredicates;
    _filterPredicates = filterPredicates;
    _projection = projection;
    _time = time;
    _qblockName = qblockName;
    _remarks = remarks;
  }

  public int getId() {
    return _id;
  }

  public String getOperation() {
    return _operation;
  }

  public String getOptions() {
    return _options;
  }

  public String getObjectNode() {
    return _objectNode;
  }

  public BigDecimal getObjectNumber() {
    return _objectNumber;
  }

  public String getObjectOwner() {
    return _objectOwner;
  }

  public String getObjectName() {
    return _objectName;
  }

  public String getObjectAlias() {
    return _objectAlias;
  }

  public String getObjectType() {
    return _objectType;
  }

  public String getOptimizer() {
    return _optimizer;
  }

  public Integer getParentID() {
    return _parentID;
  }

  public int getDepth() {
    return _depth;
  }

  public Long getPosition() {
    return _position;
  }

  public int getSearchColumns() {
    return _searchColumns;
  }

  public BigDecimal getCost() {
    return _cost;
  }

  public BigDecimal getCardinality() {
    return _cardinality;
  }

  public BigDecimal getBytes() {
    return _bytes;
  }

  public String getOtherTag() {
    return _otherTag;
  }

  public String getPartitionStart() {
    return _partitionStart;
  }

  public String getPartitionStop() {
    return _partitionStop;
  }

  public BigDecimal getPartitionID() {
    return _partitionID;
  }

  public String getOther() {
    return _other;
  }

  public String getDistribution() {
    return _distribution;
  }

  public BigDecimal getCpuCost() {
    return _cpuCost;
  }

  public BigDecimal getIoCost() {
    return _ioCost;
  }

  public BigDecimal getTempSpace() {
    return _tempSpace;
  }

  public String getAccessPredicates() {
    return _accessPredicates;
  }

  public String getFilterPredicates() {
    return _filterPredicates;
  }

  public String getProjection() {
    return _projection;
  }

  public BigDecimal getTime() {
    return _time;
  }

  public String getQblockName() {
    return _qblockName;
  }

  public String getRemarks() {
    return _remarks;
  }

  /**
   * Returns true once the row is attached somewhere in this subtree. It first checks whether this
   * node is the parent, then tries each child in turn and stops at the first success. False means
   * no node here has the parent id, for example when the parent row has not been added yet, and
   * the row is then left unattached.
   */
  public boolean addRowSource(final AWRRowSource rowSource) {
    if (_id == rowSource.getParentID()) {
      _children.add(rowSource);
      rowSource.setParentRowSource(this);
      return true;
    }
    for (final AWRRowSource child : _children) {
      if (child.addRowSource(rowSource)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Sorts only this node's direct children by position, not the grandchildren, so it must be
   * called on every node whose children need ordering.
   */
  public void orderChildren() {
    // The flag is set even when the early return below skips the sort, because zero or one child
    // is already in order.
    _childrenOrdered = true;
    if (_children.size() < 2) {
      return;
    }
    // A TreeMap iterates keys in ascending order, and each key maps to a list so siblings sharing
    // a position keep their insertion order. For positions 2, null, 1, 2 the result is null, 1, 2,
    // 2.
    Map<Long, List<AWRRowSource>> treeMap = new TreeMap<>();
    for (final AWRRowSource child : _children) {
      if (child.getPosition() == null) {  // put null position at the front of the map
        // A child whose real position is -1 would share this group with the null positions.
        treeMap.computeIfAbsent(-1L, k -> new ArrayList<>()).add(child);
        continue;
      }
      treeMap.computeIfAbsent(child.getPosition(), k -> new ArrayList<>()).add(child);
    }
    // A new list is built from the groups rather than sorting in place.
    _children = new ArrayList<>();
    for (final List<AWRRowSource> group : treeMap.values()) {
      _children.addAll(group);
    }
  }

  public void setAWRQueryPlan(final AWRQueryPlan awrQueryPlan) {
    _awrQueryPlan = awrQueryPlan;
  }

  public AWRQueryPlan getAwrQueryPlan() {
    return _awrQueryPlan;
  }

  public void setParentRowSource(final AWRRowSource parentRowSource) {
    _parentRowSource = parentRowSource;
  }

  public AWRRowSource getParentRowSource() {
    return _parentRowSource;
  }

  /**
   * Indents by two non-breaking spaces per depth level. For example, depth 3 gives six "&nbsp;"
   * before the operation. The options follow after one space only when present.
   */
  public String getHTMLStringForOperationAndOptions() {
    final StringBuilder sb = new StringBuilder();
    for (int ctr = 0; ctr < _depth; ctr++) {
      sb.append("&nbsp;");
      sb.append("&nbsp;");
    }
    sb.append(_operation);
    if (_options != null) {
      sb.append(" ").append(_options);
    }
    return sb.toString();
  }

  /**
   * True if this node or any descendant has the given operation and options, both compared
   * ignoring case. A node whose options are null never matches here, even when the options
   * argument is null.
   */
  public boolean isRowSource(final String operation, final String options) {
    if (_operation.equalsIgnoreCase(operation) && _options != null && _options.equalsIgnoreCase(options)) {
      return true;
    }
    final List<AWRRowSource> _children = this._children;
    for (final AWRRowSource child : _children) {
      if (child.isRowSource(operation, options)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Like the two-argument form but compares the operation only, so a node matches whatever its
   * options are.
   */
  public boolean isRowSource(final String operation) {
    if (_operation.equalsIgnoreCase(operation)) {
      return true;
    }
    final List<AWRRowSource> _children = this._children;
    for (final AWRRowSource child : _children) {
      if (child.isRowSource(operation)) {
        return true;
      }
    }
    return false;
  }

}
