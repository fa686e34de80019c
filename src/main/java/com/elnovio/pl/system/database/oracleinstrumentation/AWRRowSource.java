package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of a plan tree. Children are attached by matching their parent ID against node IDs, and
 * are kept in insertion order.
 */
public class AWRRowSource
{

  /**
   * A null parentID marks a row source with no parent. Such a row source must not be passed to
   * addRowSource.
   */
  public AWRRowSource (
    int id,
    String operation,
    String options,
    String objectNode,
    BigDecimal objectNumber,
    String objectOwner,
    String objectName,
    String objectAlias,
    String objectType,
    String optimizer,
    Integer parentID,
    int depth,
    BigDecimal position,
    int searchColumns,
    BigDecimal cost,
    BigDecimal cardinality,
    BigDecimal bytes,
    String otherTag,
    String partitionStart,
    String partitionStop,
    BigDecimal partitionID,
    String other,
    String distribution,
    BigDecimal cpuCost,
    BigDecimal ioCost,
    BigDecimal tempSpace,
    String accessPredicates,
    String filterPredicates,
    String projection,
    BigDecimal time,
    String qblockName,
    String remarks
  )
  {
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

  /* BEGIN ACCESSOR METHODS */

  public int getId ()
  {
    return _id;
  }

  public String getOperation ()
  {
    return _operation;
  }

  public String getOptions ()
  {
    return _options;
  }

  public String getObjectNode ()
  {
    return _objectNode;
  }

  public BigDecimal getObjectNumber ()
  {
    return _objectNumber;
  }

  public String getObjectOwner ()
  {
    return _objectOwner;
  }

  public String getObjectName ()
  {
    return _objectName;
  }

  public String getObjectAlias ()
  {
    return _objectAlias;
  }

  public String getObjectType ()
  {
    return _objectType;
  }

  public String getOptimizer ()
  {
    return _optimizer;
  }

  public Integer getParentID ()
  {
    return _parentID;
  }

  public int getDepth ()
  {
    return _depth;
  }

  public BigDecimal getPosition ()
  {
    return _position;
  }

  public int getSearchColumns ()
  {
    return _searchColumns;
  }

  public BigDecimal getCost ()
  {
    return _cost;
  }

  public BigDecimal getCardinality ()
  {
    return _cardinality;
  }

  public BigDecimal getBytes ()
  {
    return _bytes;
  }

  public String getOtherTag ()
  {
    return _otherTag;
  }

  public String getPartitionStart ()
  {
    return _partitionStart;
  }

  public String getPartitionStop ()
  {
    return _partitionStop;
  }

  public BigDecimal getPartitionID ()
  {
    return _partitionID;
  }

  public String getOther ()
  {
    return _other;
  }

  public String getDistribution ()
  {
    return _distribution;
  }

  public BigDecimal getCpuCost ()
  {
    return _cpuCost;
  }

  public BigDecimal getIoCost ()
  {
    return _ioCost;
  }

  public BigDecimal getTempSpace ()
  {
    return _tempSpace;
  }

  public String getAccessPredicates ()
  {
    return _accessPredicates;
  }

  public String getFilterPredicates ()
  {
    return _filterPredicates;
  }

  public String getProjection ()
  {
    return _projection;
  }

  public BigDecimal getTime ()
  {
    return _time;
  }

  public String getQblockName ()
  {
    return _qblockName;
  }

  public String getRemarks ()
  {
    return _remarks;
  }

  /* END ACCESSOR METHODS */

  /* BEGIN METHODS */

  /*
   * Adds the row source to the tree of row source objects at this level or below.
   *
   * @param rowSource The row source to add to the tree 
   * @return True if the row source was added, false otherwise
   */
  public boolean addRowSource (AWRRowSource rowSource)
  {
    // The Integer parent ID is unboxed for the comparison, so a null parent ID throws
    // NullPointerException here. This node is checked before its descendants, so with duplicate
    // IDs the first one met depth-first wins.
    if (_id == rowSource.getParentID())
    {
      _children.add(rowSource);
      return true;
    }

    // keep looking for the proper parent
    for (AWRRowSource child : _children)
    {
      // A depth-first search that stops at the first subtree that accepts the row source.
      if (child.addRowSource(rowSource))
      {
        return true;
      }
    }

    // False means no node in this subtree carries the parent ID. Parents therefore have to be
    // added before their children, or the child is not placed.
    return false;
  }

  /*
   * Set the query plan for this row source to the provided query plan.
   *
   * @param awrQueryPlan The query plan this row source is for
   */
  public void setAWRQueryPlan (AWRQueryPlan awrQueryPlan)
  {
    // Set on this node only; children keep whatever plan they were given themselves.
    _awrQueryPlan = awrQueryPlan;
  }

  public AWRQueryPlan getAwrQueryPlan ()
  {
    return _awrQueryPlan;
  }

  /*
   * Construct and return an HTML string for the operation and options for this row source,
   * indented by its depth.
   */
  public String getHTMLStringForOperationAndOptions ()
  {
    StringBuilder sb = new StringBuilder();

    // Two non-breaking spaces per depth level, so depth 3 gives six before the operation name.
    for (int ctr = 0; ctr < _depth; ctr++)
    {
      sb.append("&nbsp;");
      sb.append("&nbsp;");
    }
    sb.append(_operation);

    // A null options value adds nothing, not even the separating space.
    if (_options != null)
    {
      sb.append(" ").append(_options);
    }

    return sb.toString();
  }

  /*
   * Returns whether or not the provided operation is present in the tree.
   *
   * @param operation The Oracle row source operation of interest
   */
  public boolean isRowSource (String operation)
  {
    // Matching ignores case and checks this node before its children, returning on the first hit.
    if (_operation.equalsIgnoreCase(operation))
    {
      return true;
    }

    for (AWRRowSource child : _children)
    {
      if (child.isRowSource(operation))
      {
        return true;
      }
    }

    return false;
  }

  /*
   * Finds row sources for the operation provided to be used by calling methods.
   *
   * @param operation The Oracle row source operation of interest
   * @param rowSources A container for the row sources that match
   */
  public void findMatchingRowSources (String operation, List<AWRRowSource> rowSources)
  {
    // Pre-order: a node is added before its descendants. The list is only appended to, never
    // cleared, so results accumulate in whatever the caller passes in.
    if (_operation.equalsIgnoreCase(operation))
    {
      rowSources.add(this);
    }

    for (AWRRowSource child : _children)
    {
      child.findMatchingRowSources(operation, rowSources);
    }
  }

  /* END METHODS */

  /* INSTANCE MEMBERS */

  private final int _id;
  private final String _operation;
  private final String _options;
  private final String _objectNode;
  private final BigDecimal _objectNumber;
  private final String _objectOwner;
  private final String _objectName;
  private final String _objectAlias;
  private final String _objectType;
  private final String _optimizer;
  private final Integer _parentID;
  private final int _depth;
  private final BigDecimal _position;
  private final int _searchColumns;
  private final BigDecimal _cost;
  private final BigDecimal _cardinality;
  private final BigDecimal _bytes;
  private final String _otherTag;
  private final String _partitionStart;
  private final String _partitionStop;
  private final BigDecimal _partitionID;
  private final String _other;
  private final String _distribution;
  private final BigDecimal _cpuCost;
  private final BigDecimal _ioCost;
  private final BigDecimal _tempSpace;
  private final String _accessPredicates;
  private final String _filterPredicates;
  private final String _projection;
  private final BigDecimal _time;
  private final String _qblockName;
  private final String _remarks;
  private AWRQueryPlan _awrQueryPlan;
  private final List<AWRRowSource> _children = new ArrayList<AWRRowSource>();
}
