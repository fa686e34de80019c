/*
 * Turns one RelOp element of an XML execution plan into a node object. The object holds the node's
 * ids, depth, physical and logical operators, cost and row estimates, a list of name/value
 * attributes worth showing, and warnings. The static factory getPlanRelopNode picks a nested
 * subclass from the PhysicalOp attribute. The shared constructor reads the common attributes and
 * calls the overridable addAttributesOfInterest, through which each subclass adds
 * operator-specific pairs such as hash keys, sort columns, join columns or index scan flags. After
 * construction the factory calls indentifyReferencedObjects, which only the table/index subclass
 * uses to collect the table and index names it touches. Callers build a tree by passing the
 * already built parent, which supplies the parent id and depth, and set actual thread and row
 * counts later through setters.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDXPathUtil;

import gw.pl.util.ExceptionUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPathExpression;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents a single node in an execution plan buit from an XML-based execution plan. 
 */
public class DMVPlanRelopNode
{
  /**
   * Null for the root node, because the factory passes null when there is no parent.
   */
  private Integer _parentNodeId;
  private Integer _nodeId;
  /**
   * Zero at the root and one more than the parent's depth below it; getIndentedPhysicalOperator
   * uses it to indent.
   */
  private int _depth;
  private String _physicalOperator;
  private String _logicalOperator;
  /**
   * These four estimates stay null when the matching attribute is absent from the RelOp element.
   */
  private BigDecimal _estimatedTotalSubtreeCost;
  private BigDecimal _estimatedIO;
  private BigDecimal _estimatedCPU;
  private BigDecimal _estimatedRows;
  /**
   * Package-visible so the nested subclasses can append to it directly; it keeps insertion order
   * and may hold the same key more than once, for example one HashKeysProbe pair per Hash element.
   */
  List<Pair<String, String>> _attributesOfInterest = new ArrayList<Pair<String, String>>();
  /**
   * Keyed by warning element name; the constructor fills only ColumnsWithNoStatistics, with one
   * formatted column string per ColumnReference child.
   */
  private Map<String, List<String>> _warnings = new HashMap<String, List<String>>();
  /**
   * Set when any element passed to addAttributesOfInterest carries a NoJoinPredicate attribute,
   * whatever its value.
   */
  private boolean _noJoinPredicateWarning;
  /**
   * Becomes true as soon as either actual-value setter is called, so callers can tell a recorded
   * zero from a count that was never set.
   */
  private boolean _hasActualInfo;
  private int _actualNumThreads;
  private long _actualRows;

  /**
   * Builds the node for one RelOp element; parentNode is null for the root. The substring test
   * runs first, so any operator containing "Index " (with the trailing space) or "Table", such as
   * a clustered index seek or a table scan, becomes a ReferencedObjectsRelopNode. The other
   * recognised operator names need an exact match, and anything else gets the plain base class.
   */
  static DMVPlanRelopNode getPlanRelopNode(Node xmlRelopNode, DMVPlanRelopNode parentNode)
  {
    DMVPlanRelopNode planRelopNode = null;

    NamedNodeMap attributes = xmlRelopNode.getAttributes();
    // getNamedItem returns null when PhysicalOp is missing, so the element must carry that
    // attribute for this call to succeed.
    String physicalOp = attributes.getNamedItem("PhysicalOp").getNodeValue();
    Integer parentNodeId = parentNode == null ? null : parentNode.getNodeId();
    if (physicalOp.contains("Index ") || physicalOp.contains("Table"))
    {
      planRelopNode = new ReferencedObjectsRelopNode(parentNodeId, parentNode, xmlRelopNode);
    }
    else if (physicalOp.equals("Parallelism"))
    {
      planRelopNode = new ParallelismPhysicalRelopNode(parentNodeId, parentNode, xmlRelopNode);
    }
    else if (physicalOp.equals("Nested Loops"))
    {
      planRelopNode = new NestedLoopsPhysicalRelopNode(parentNodeId, parentNode, xmlRelopNode);
    }
    else if (physicalOp.equals("Hash Match"))
    {
      planRelopNode = new HashMatchPhysicalRelopNode(parentNodeId, parentNode, xmlRelopNode);
    }
    else if (physicalOp.equals("Merge Join"))
    {
      planRelopNode = new MergeJoinPhysicalRelopNode(parentNodeId, parentNode, xmlRelopNode);
    }
    else if (physicalOp.equals("Sort"))
    {
      planRelopNode = new SortPhysicalRelopNode(parentNodeId, parentNode, xmlRelopNode);
    }
    else if (physicalOp.equals("Stream Aggregate"))
    {
      planRelopNode = new StreamAggregatePhysicalRelopNode(parentNodeId, parentNode, xmlRelopNode);
    }
    else
    {
      planRelopNode = new DMVPlanRelopNode(parentNodeId, parentNode, xmlRelopNode);
    }
    // Runs only after the constructor has finished, so subclass fields set in their declarations
    // or constructors already exist when the override fills them.
    planRelopNode.indentifyReferencedObjects(xmlRelopNode);
    return planRelopNode;
  }
  
  /**
   * Returns null for a missing attribute; a value that is present but not numeric makes the
   * BigDecimal constructor throw NumberFormatException.
   */
  private BigDecimal getAttributeValueAsBigDecimal(NamedNodeMap attributes, String attributeName)
  {
    Node attributeNode = attributes.getNamedItem(attributeName);
    if (attributeNode == null)
      return null;
    return new BigDecimal(attributeNode.getNodeValue());
  }
  
  /**
   * Returns null rather than an empty string when the attribute is absent, which lets callers skip
   * the pair entirely.
   */
  private String getAttributeValueAsString(NamedNodeMap attributes, String attributeName)
  {
    Node attributeNode = attributes.getNamedItem(attributeName);
    if (attributeNode == null)
      return null;
    return attributeNode.getNodeValue();
  }
  
  
  /**
   * Reads NodeId, PhysicalOp and LogicalOp unconditionally, so the element must carry all three;
   * the four estimates are optional. Because addAttributesOfInterest is overridable and called
   * here, subclass overrides run before the subclass's own field initialisers and constructor
   * body, and they work only with base fields, which are already initialised at this point.
   */
  private DMVPlanRelopNode(Integer parentNodeId, DMVPlanRelopNode parentNode, Node xmlRelopNode)
  {
    _parentNodeId = parentNodeId;
    NamedNodeMap attributes = xmlRelopNode.getAttributes();
    _nodeId = Integer.parseInt(attributes.getNamedItem("NodeId").getNodeValue());
    // Depth comes from the already built parent, so a parent must be constructed before its
    // children.
    _depth = parentNode == null ? 0 : parentNode.getDepth() + 1;
    _physicalOperator = attributes.getNamedItem("PhysicalOp").getNodeValue();
    _logicalOperator = attributes.getNamedItem("LogicalOp").getNodeValue();
    _estimatedTotalSubtreeCost = getAttributeValueAsBigDecimal(attributes, "EstimatedTotalSubtreeCost");
    _estimatedIO = getAttributeValueAsBigDecimal(attributes, "EstimateIO");
    _estimatedCPU = getAttributeValueAsBigDecimal(attributes, "EstimateCPU");
    _estimatedRows = getAttributeValueAsBigDecimal(attributes, "EstimateRows");
    // Called first on the RelOp element itself; the loop below calls it again for each Warnings
    // child.
    addAttributesOfInterest(xmlRelopNode);
    
    NodeList childNodes = xmlRelopNode.getChildNodes();
    for (int ctr = 0; ctr < childNodes.getLength(); ctr++)
    {
      Node node = childNodes.item(ctr);
      // Only direct children are examined, so Warnings elements that belong to nested RelOp
      // elements are not collected for this node.
      if (node.getNodeName().equals("Warnings"))
      {
        // A Warnings element can carry attributes such as NoJoinPredicate. The subclass override
        // also runs here with the Warnings element as context, so its relative XPath searches
        // below Warnings.
        addAttributesOfInterest(node);
        
        NodeList warningChildren = node.getChildNodes();
        for (int wCtr = 0; wCtr < warningChildren.getLength(); wCtr++)
        {
          Node warningChild = warningChildren.item(wCtr);
          
          if (warningChild.getNodeName().equals("ColumnsWithNoStatistics"))
          {
            // Reuses the list if an earlier Warnings element already created it, so several such
            // warnings merge under one key.
            List<String> warnings = _warnings.get("ColumnsWithNoStatistics");
            if (warnings == null)
            {
              warnings = new ArrayList<String>();
              _warnings.put("ColumnsWithNoStatistics", warnings);
            }
              
            NodeList noStatsChildren = warningChild.getChildNodes();
            for (int noStatsCtr = 0; noStatsCtr < noStatsChildren.getLength(); noStatsCtr++)
            {
              Node noStatsChild = noStatsChildren.item(noStatsCtr);
              // Checking the element name skips whitespace text nodes and any other children.
              if (noStatsChild.getNodeName().equals("ColumnReference"))
              {
                warnings.add(getColumnReferenceString(noStatsChild));
              }
            }
          }
        }
      }
    }
  }

  /**
   * Joins whichever of Database, Schema, Table and Column are present with dots, then appends the
   * alias. For example, Database "[D]", Schema "[S]", Table "[T]", Column "C" and Alias "[A]" give
   * "[D].[S].[T].C, alias: [A]". Column alone gives "C", and no attributes give an empty string.
   * Bracketed values are kept unchanged.
   */
  String getColumnReferenceString(Node columnReferenceNode)
  {
    StringBuilder sb = new StringBuilder();
    NamedNodeMap attributes = columnReferenceNode.getAttributes();
    String dbName = getAttributeValueAsString(attributes, "Database");
    if (dbName != null)
      sb.append(dbName).append(".");
    String schemaName = getAttributeValueAsString(attributes, "Schema");
    if (schemaName != null)
      sb.append(schemaName).append(".");
    String tableName = getAttributeValueAsString(attributes, "Table");
    if (tableName != null)
      sb.append(tableName).append(".");
    String columnName = getAttributeValueAsString(attributes, "Column");
    if (columnName != null)
      sb.append(columnName);
    String aliasName = getAttributeValueAsString(attributes, "Alias");
    if (aliasName != null)
      sb.append(", alias: ").append(aliasName);
    return sb.toString();
  }
  
  /**
   * Base version shared by every subclass: each override calls it first and then adds its own
   * pairs. TableCardinality is written with toPlainString, so a large count never appears in
   * exponent notation.
   */
  void addAttributesOfInterest(Node xmlRelopNode)
  {
    NamedNodeMap attributes = xmlRelopNode.getAttributes();
    BigDecimal tableCardinality = getAttributeValueAsBigDecimal(attributes, "TableCardinality");
    if (tableCardinality != null)
      _attributesOfInterest.add(new Pair<String, String>("TableCardinality", tableCardinality.toPlainString()));
    String parallel = getAttributeValueAsString(attributes, "Parallel");
    if (parallel != null)
      _attributesOfInterest.add(new Pair<String, String>("Parallel", parallel));
    String noJoinPredicate = getAttributeValueAsString(attributes, "NoJoinPredicate");
    if (noJoinPredicate != null)
    {
      _attributesOfInterest.add(new Pair<String, String>("NoJoinPredicate", noJoinPredicate));
      // Only presence matters, and the flag is never cleared when a later element lacks the
      // attribute.
      _noJoinPredicateWarning = true;
    }
  }
  
  public boolean isNoJoinPredicateWarning()
  {
    return _noJoinPredicateWarning;
  }
  
  /**
   * Hook called by the factory after construction; the base class records no referenced objects.
   */
  void indentifyReferencedObjects(Node xmlRelopNode)
  {
    
  }
  
  /**
   * Base nodes reference no objects, so this method and getReferencedObjectNames return immutable
   * empty collections; only the table/index subclass returns its own mutable ones.
   */
  public Set<Pair<String, String>> getReferencedObjectPairsWithinDatabase()
  {
    return Collections.emptySet();
  }
  
  /**
   * Returns the node's own list, not a copy, so changes made by callers show up in the node.
   */
  public List<Pair<String, String>> getAttributesOfInterest()
  {
    return _attributesOfInterest;
  }
  
  public Integer getParentNodeId()
  {
    return _parentNodeId;
  }

  public Integer getNodeId()
  {
    return _nodeId;
  }

  public int getDepth()
  {
    return _depth;
  }
  
  /**
   * Only the table/index subclass overrides this; every other operator reports false.
   */
  public boolean hasImplicitConversion()
  {
    return false;
  }

  /**
   * Adds three spaces per level, so a node at depth 2 with operator "Sort" yields six spaces
   * followed by "Sort".
   */
  public String getIndentedPhysicalOperator()
  {
    if (_depth == 0)  // Don't put any whitespace in front of the root node 
      return _physicalOperator;
    StringBuilder sb = new StringBuilder();
    for (int depth = 0; depth < _depth; depth++)
    {
      sb.append("   ");  // Represents depth;
    }
    sb.append(_physicalOperator);
    return sb.toString();
  }

  public String getPhysicalOperator()
  {
    return _physicalOperator;
  }

  public String getLogicalOperator()
  {
    return _logicalOperator;
  }

  public BigDecimal getEstimatedTotalSubtreeCost()
  {
    return _estimatedTotalSubtreeCost;
  }

  public BigDecimal getEstimatedIO()
  {
    return _estimatedIO;
  }

  public BigDecimal getEstimatedCPU()
  {
    return _estimatedCPU;
  }
  
  public BigDecimal getEstimatedRows()
  {
    return _estimatedRows;
  }

  public List<String> getReferencedObjectNames()
  {
    return Collections.emptyList();
  }

  /**
   * Returns the node's own map; it is empty when no ColumnsWithNoStatistics warning was found.
   */
  public Map<String, List<String>> getWarnings()
  {
    return _warnings;
  }

  public boolean hasActualInfo()
  {
    return _hasActualInfo;
  }
  
  public int getActualNumThreads()
  {
    return _actualNumThreads;
  }
  
  /**
   * Either setter marks the node as having actual values, even when only one of the two counts is
   * supplied; the other keeps its default of zero.
   */
  public void setActualNumThreads(int actualNumThreads)
  {
    _hasActualInfo = true;
    _actualNumThreads = actualNumThreads;
  }
  
  public long getActualRows()
  {
    return _actualRows;
  }
  
  public void setActualRows(long actualRows)
  {
    _hasActualInfo = true;
    _actualRows = actualRows;
  }
  
  /**
   * Records the probe and build hash key columns from the Hash children of a Hash Match operator.
   */
  private static class HashMatchPhysicalRelopNode extends DMVPlanRelopNode
  {
    private XPathExpression _hashXPathExpression = null;
    
    private HashMatchPhysicalRelopNode(Integer parentNodeId, DMVPlanRelopNode parentNode, Node xmlRelopNode)
    {
      super(parentNodeId, parentNode, xmlRelopNode);
    }
    
    @Override
    void addAttributesOfInterest(Node xmlRelopNode)
    {
      super.addAttributesOfInterest(xmlRelopNode);
      try
      {
        if (_hashXPathExpression == null)
        {
          // The relative path "./Hash" selects only direct Hash children of the context element,
          // not the Hash elements of nested operators.
          _hashXPathExpression = PDXPathUtil.getXPathExpression("./Hash");
        }
        NodeList nodeList = PDXPathUtil.getNodeList(_hashXPathExpression, xmlRelopNode, "./Hash",
          "Finds Hash nodes in order to get specific attributes related to prefetch and optimized");
        
        for (int i = 0; i < nodeList.getLength(); i++)
        {
          Node node = nodeList.item(i);
          NodeList childNodes = node.getChildNodes();
          for (int childNumber = 0; childNumber < childNodes.getLength(); childNumber++)
          {
            Node child = childNodes.item(childNumber);
            if (child.getNodeName().equals("HashKeysProbe"))
            {
              NodeList columnReferences = child.getChildNodes();
              List<String> columnReferenceStrings = new ArrayList<String>();
              for (int crCtr = 0; crCtr < columnReferences.getLength(); crCtr++)
              {
                Node columnReference = columnReferences.item(crCtr);
                // Only element nodes are formatted, so whitespace text between ColumnReference
                // elements is skipped.
                if (columnReference.getNodeType() == Node.ELEMENT_NODE)
                  columnReferenceStrings.add(getColumnReferenceString(columnReference));
              }
              // A single column is stored as its plain string; zero or several use List.toString,
              // so two columns become "[a, b]" and none becomes "[]".
              Object value = columnReferenceStrings.size() == 1 ? columnReferenceStrings.get(0) : columnReferenceStrings.toString();
              _attributesOfInterest.add(new Pair<String, String>("HashKeysProbe", value.toString()));
            }
            else if (child.getNodeName().equals("HashKeysBuild"))
            {
              NodeList columnReferences = child.getChildNodes();
              List<String> columnReferenceStrings = new ArrayList<String>();
              for (int crCtr = 0; crCtr < columnReferences.getLength(); crCtr++)
              {
                Node columnReference = columnReferences.item(crCtr);
                if (columnReference.getNodeType() == Node.ELEMENT_NODE)
                  columnReferenceStrings.add(getColumnReferenceString(columnReference));
              }
              Object value = columnReferenceStrings.size() == 1 ? columnReferenceStrings.get(0) : columnReferenceStrings.toString();
              _attributesOfInterest.add(new Pair<String, String>("HashKeysBuild", value.toString()));
            }
          }
        }
      } catch (Exception e)
      {
        // Rethrows the unchecked exception returned by ExceptionUtil, so the override keeps the
        // base signature without a throws clause; the other overrides below do the same.
        throw ExceptionUtil.convertToRuntimeException(e);
      }
    }
  }
  
  /**
   * Public, so callers can call containsGroupBy after a cast. It records the grouping columns and
   * the defined-value details of a Stream Aggregate operator.
   */
  public static class StreamAggregatePhysicalRelopNode extends DMVPlanRelopNode
  {
    private XPathExpression _streamAggregateXPathExpression = null;
    /**
     * Has no declared initialiser, so a true value written while the super constructor runs the
     * override survives construction.
     */
    private boolean _containsGroupBy;
    
    private StreamAggregatePhysicalRelopNode(Integer parentNodeId, DMVPlanRelopNode parentNode, Node xmlRelopNode)
    {
      super(parentNodeId, parentNode, xmlRelopNode);
    }
    
    @Override
    void addAttributesOfInterest(Node xmlRelopNode)
    {
      super.addAttributesOfInterest(xmlRelopNode);
      try
      {
        if (_streamAggregateXPathExpression == null)
        {
          _streamAggregateXPathExpression = PDXPathUtil.getXPathExpression("./StreamAggregate");
        }
        NodeList nodeList = PDXPathUtil.getNodeList(_streamAggregateXPathExpression, xmlRelopNode, "./StreamAggregate",
          "Finds StreamAggregate nodes in order to get grouping columns");
        
        for (int i = 0; i < nodeList.getLength(); i++)
        {
          Node node = nodeList.item(i);
          if (node == null)
          {
            return;
          }
          if (i > 0)
          {        // Only the first StreamAggregate node is examined
            return;
          }
          NodeList childNodes = node.getChildNodes();
          for (int childCtr = 0; childCtr < childNodes.getLength(); childCtr++)
          {
            Node childNode = childNodes.item(childCtr);
            String nodeName = childNode.getNodeName();
            // Each GroupBy child yields one GroupByColumns pair and marks the node as grouping.
            if (nodeName.equals("GroupBy"))
            {
              NodeList columnReferences = childNode.getChildNodes();
              List<String> columnReferenceStrings = new ArrayList<String>();
              for (int crCtr = 0; crCtr < columnReferences.getLength(); crCtr++)
              {
                Node columnReference = columnReferences.item(crCtr);
                columnReferenceStrings.add(getColumnReferenceString(columnReference));
              }
              // With one grouping column the pair holds that column's string; otherwise it holds
              // the bracketed list form.
              Object value = columnReferenceStrings.size() == 1 ? columnReferenceStrings.get(0) : columnReferenceStrings.toString();
              _attributesOfInterest.add(new Pair<String, String>("GroupByColumns", value.toString()));
              
              _containsGroupBy = true;
            }
            else if (nodeName.equals("DefinedValues"))
            {
              // The three lists gather entries across every DefinedValue child and are reported as
              // at most three pairs.
              List<String> columnReferenceStrings = new ArrayList<String>();
              List<String> scalarOperatorAttributeStrings = new ArrayList<String>();
              List<String> aggregateAttributeStrings = new ArrayList<String>();
              
              NodeList gchildNodes = childNode.getChildNodes();
              for (int gCtr = 0; gCtr < gchildNodes.getLength(); gCtr++)
              {
                Node gchildNode = gchildNodes.item(gCtr);
                String gnodeName = gchildNode.getNodeName();
                if (gnodeName.equals("DefinedValue"))
                {
                  NodeList nl = gchildNode.getChildNodes();
                  for (int nlCtr = 0; nlCtr < nl.getLength(); nlCtr++)
                  {
                    Node nlNode = nl.item(nlCtr);
                    String nlNodeName = nlNode.getNodeName();
                    if (nlNodeName.equals("ColumnReference"))
                    {
                      columnReferenceStrings.add(getColumnReferenceString(nlNode));
                    }
                    else if (nlNodeName.equals("ScalarOperator"))
                    {
                      // Each ScalarOperator attribute is recorded as "(name, value)", for example
                      // "(ScalarString, X)".
                      NamedNodeMap attributes = nlNode.getAttributes();
                      for (int aCtr = 0; aCtr < attributes.getLength(); aCtr++)
                      {
                        Node aNode = attributes.item(aCtr);
                        scalarOperatorAttributeStrings.add("(" + aNode.getNodeName() + ", " + aNode.getNodeValue() + ")");
                      }
                      
                      NodeList anl = nlNode.getChildNodes();
                      for (int anlCtr = 0; anlCtr < anl.getLength(); anlCtr++)
                      {
                        Node anlNode = anl.item(anlCtr);
                        // Only direct Aggregate children of the ScalarOperator are read;
                        // aggregates nested deeper in the expression are not.
                        if (anlNode.getNodeName().equals("Aggregate"))
                        {
                          NamedNodeMap anlAttributes = anlNode.getAttributes();
                          for (int aCtr = 0; aCtr < anlAttributes.getLength(); aCtr++)
                          {
                            Node aNode = anlAttributes.item(aCtr);
                            aggregateAttributeStrings.add("(" + aNode.getNodeName() + ", " + aNode.getNodeValue() + ")");
                          }
                        }
                      }
                    }
                  }
                }
              }
              
              // Unlike the GroupBy branch, empty lists add no pair here.
              if (columnReferenceStrings.size() > 0)
              {
                Object value = columnReferenceStrings.size() == 1 ? columnReferenceStrings.get(0) : columnReferenceStrings.toString();
                _attributesOfInterest.add(new Pair<String, String>("ColumnReferences", value.toString()));
              }
              if (scalarOperatorAttributeStrings.size() > 0)
              {
                Object value = scalarOperatorAttributeStrings.size() == 1 ? scalarOperatorAttributeStrings.get(0) : scalarOperatorAttributeStrings.toString();
                _attributesOfInterest.add(new Pair<String, String>("ScalarOperatorAttributes", value.toString()));
              }
              if (aggregateAttributeStrings.size() > 0)
              {
                Object value = aggregateAttributeStrings.size() == 1 ? aggregateAttributeStrings.get(0) : aggregateAttributeStrings.toString();
                _attributesOfInterest.add(new Pair<String, String>("AggregateAttributes", value.toString()));
              }
            }
          }
        }
      } catch (Exception e)
      {
        throw ExceptionUtil.convertToRuntimeException(e);
      }
    }
    
    public boolean containsGroupBy()
    {
      return _containsGroupBy;
    }
  }
  
  /**
   * Records the Distinct flag and the ordering columns from the first Sort child of a Sort
   * operator.
   */
  private static class SortPhysicalRelopNode extends DMVPlanRelopNode
  {
    private XPathExpression _sortXPathExpression = null;
    
    private SortPhysicalRelopNode(Integer parentNodeId, DMVPlanRelopNode parentNode, Node xmlRelopNode)
    {
      super(parentNodeId, parentNode, xmlRelopNode);
    }
    
    @Override
    void addAttributesOfInterest(Node xmlRelopNode)
    {
      super.addAttributesOfInterest(xmlRelopNode);
      try
      {
        if (_sortXPathExpression == null)
        {
          _sortXPathExpression = PDXPathUtil.getXPathExpression("./Sort");
        }
        NodeList nodeList = PDXPathUtil.getNodeList(_sortXPathExpression, xmlRelopNode, "./Sort",
          "Finds Sort nodes in order to get sort columns and specific attributes");
        
        for (int i = 0; i < nodeList.getLength(); i++)
        {
          Node node = nodeList.item(i);
          if (node == null)
          {
            return;
          }
          if (i > 0)
          {        // Only the first Sort node is examined
            return;
          }
          NamedNodeMap objectAttributes = node.getAttributes();
          
          // Recorded with whatever value the attribute carries.
          Node distinctItem = objectAttributes.getNamedItem("Distinct");
          if (distinctItem != null)
          {
            _attributesOfInterest.add(new Pair<String, String>("Distinct", distinctItem.getNodeValue()));
          }
          
          NodeList childNodes = node.getChildNodes();
          for (int childCtr = 0; childCtr < childNodes.getLength(); childCtr++)
          {
            Node childNode = childNodes.item(childCtr);
            if (childNode.getNodeName().equals("OrderBy"))
            {
              List<String> columnReferenceStrings = new ArrayList<String>();
              NodeList grandchildNodes = childNode.getChildNodes();
              for (int grandchildCtr = 0; grandchildCtr < grandchildNodes.getLength(); grandchildCtr++)
              {
                Node grandchildNode = grandchildNodes.item(grandchildCtr);
                // Columns from all OrderByColumn children are flattened into one list, so a
                // two-column sort gives a single OrderByColumns pair such as "[a, b]". Only the
                // columns are read; attributes of OrderByColumn are not recorded.
                if (grandchildNode.getNodeName().equals("OrderByColumn"))
                {
                  NodeList columnReferences = grandchildNode.getChildNodes();
                  for (int crCtr = 0; crCtr < columnReferences.getLength(); crCtr++)
                  {
                    Node columnReference = columnReferences.item(crCtr);
                    columnReferenceStrings.add(getColumnReferenceString(columnReference));
                  }
                }
              }
              Object value = columnReferenceStrings.size() == 1 ? columnReferenceStrings.get(0) : columnReferenceStrings.toString();
              _attributesOfInterest.add(new Pair<String, String>("OrderByColumns", value.toString()));
            }
          }
        }
      } catch (Exception e)
      {
        throw ExceptionUtil.convertToRuntimeException(e);
      }
    }
  }
  
  /**
   * Records the ManyToMany flag and each side's join columns from the first Merge child of a Merge
   * Join operator.
   */
  private static class MergeJoinPhysicalRelopNode extends DMVPlanRelopNode
  {
    private XPathExpression _mergeXPathExpression = null;
    
    private MergeJoinPhysicalRelopNode(Integer parentNodeId, DMVPlanRelopNode parentNode, Node xmlRelopNode)
    {
      super(parentNodeId, parentNode, xmlRelopNode);
    }
    
    @Override
    void addAttributesOfInterest(Node xmlRelopNode)
    {
      super.addAttributesOfInterest(xmlRelopNode);
      try
      {
        if (_mergeXPathExpression == null)
        {
          _mergeXPathExpression = PDXPathUtil.getXPathExpression("./Merge");
        }
        NodeList nodeList = PDXPathUtil.getNodeList(_mergeXPathExpression, xmlRelopNode, "./Merge",
          "Finds Merge nodes in order to get join columns and specific attributes");
        
        for (int i = 0; i < nodeList.getLength(); i++)
        {
          Node node = nodeList.item(i);
          if (node == null)
          {
            return;
          }
          if (i > 0)
          {        // Only the first Merge node is examined
            return;
          }
          NamedNodeMap objectAttributes = node.getAttributes();
          
          Node manyToManyItem = objectAttributes.getNamedItem("ManyToMany");
          if (manyToManyItem != null)
          {
            _attributesOfInterest.add(new Pair<String, String>("ManyToMany", manyToManyItem.getNodeValue()));
          }
          
          NodeList childNodes = node.getChildNodes();
          for (int childCtr = 0; childCtr < childNodes.getLength(); childCtr++)
          {
            Node childNode = childNodes.item(childCtr);
            // One loop handles both sides, and the flag chooses the key, so each side gets its own
            // pair.
            boolean innerSide = childNode.getNodeName().equals("InnerSideJoinColumns");
            boolean outerSide = childNode.getNodeName().equals("OuterSideJoinColumns");
            if (innerSide || outerSide)
            {
              NodeList columnReferences = childNode.getChildNodes();
              List<String> columnReferenceStrings = new ArrayList<String>();
              for (int crCtr = 0; crCtr < columnReferences.getLength(); crCtr++)
              {
                Node columnReference = columnReferences.item(crCtr);
                columnReferenceStrings.add(getColumnReferenceString(columnReference));
              }
              Object value = columnReferenceStrings.size() == 1 ? columnReferenceStrings.get(0) : columnReferenceStrings.toString();
              _attributesOfInterest.add(new Pair<String, String>(innerSide ? "InnerSideJoinColumns" : "OuterSideJoinColumns", value.toString()));
            }
          }
        }
      } catch (Exception e)
      {
        throw ExceptionUtil.convertToRuntimeException(e);
      }
    }
  }
  
  /**
   * Records the prefetch and optimized flags from every NestedLoops child; unlike the sort, merge
   * and stream aggregate handlers, this loop does not stop after the first match.
   */
  private static class NestedLoopsPhysicalRelopNode extends DMVPlanRelopNode
  {
    private XPathExpression _nestedLoopsXPathExpression = null;
    
    private NestedLoopsPhysicalRelopNode(Integer parentNodeId, DMVPlanRelopNode parentNode, Node xmlRelopNode)
    {
      super(parentNodeId, parentNode, xmlRelopNode);
    }
    
    @Override
    void addAttributesOfInterest(Node xmlRelopNode)
    {
      super.addAttributesOfInterest(xmlRelopNode);
      try
      {
        if (_nestedLoopsXPathExpression == null)
        {
          _nestedLoopsXPathExpression = PDXPathUtil.getXPathExpression("./NestedLoops");
        }
        NodeList nodeList = PDXPathUtil.getNodeList(_nestedLoopsXPathExpression, xmlRelopNode, "./NestedLoops",
          "Finds NestedLoop nodes in order to get specific attributes related to prefetch and optimized");
        
        for (int i = 0; i < nodeList.getLength(); i++)
        {
          Node node = nodeList.item(i);
          if (node == null)
          {
            return;
          }
          NamedNodeMap objectAttributes = node.getAttributes();
          
          Node prefetchTypeItem = objectAttributes.getNamedItem("WithOrderedPrefetch");
          if (prefetchTypeItem != null)
          {
            _attributesOfInterest.add(new Pair<String, String>("WithOrderedPrefetch", prefetchTypeItem.getNodeValue()));
          }
          // Reuses the variable for the second prefetch attribute; both attributes may be recorded
          // for the same element.
          prefetchTypeItem = objectAttributes.getNamedItem("WithUnorderedPrefetch");
          if (prefetchTypeItem != null)
          {
            _attributesOfInterest.add(new Pair<String, String>("WithUnorderedPrefetch", prefetchTypeItem.getNodeValue()));
          }
          Node optimizedItem = objectAttributes.getNamedItem("Optimized");
          if (optimizedItem != null)
          {
            String value = optimizedItem.getNodeValue();
            // A value of "0" is dropped, so only a non-zero Optimized setting appears in the list.
            if (!value.equals("0"))
            {
              _attributesOfInterest.add(new Pair<String, String>("Optimized", value));
            }
          }
        }
        
      } catch (Exception e)
      {
        throw ExceptionUtil.convertToRuntimeException(e);
      }
    }
  }
  
  /**
   * Records the partitioning type of a Parallelism operator.
   */
  private static class ParallelismPhysicalRelopNode extends DMVPlanRelopNode
  {
    private XPathExpression _parallelismXPathExpression = null;
    
    private ParallelismPhysicalRelopNode(Integer parentNodeId, DMVPlanRelopNode parentNode, Node xmlRelopNode)
    {
      super(parentNodeId, parentNode, xmlRelopNode);
    }
    
    @Override
    void addAttributesOfInterest(Node xmlRelopNode)
    {
      super.addAttributesOfInterest(xmlRelopNode);
      try
      {
        if (_parallelismXPathExpression == null)
        {
          _parallelismXPathExpression = PDXPathUtil.getXPathExpression("./Parallelism");
        }
        NodeList nodeList = PDXPathUtil.getNodeList(_parallelismXPathExpression, xmlRelopNode, "./Parallelism",
          "Finds Parallelism node, if any, in order to get partitioning type");
        
        // NodeList.item returns null for an index past the end, so an operator without a
        // Parallelism child adds nothing instead of failing.
        Node node = nodeList.item(0);
        if (node != null)
        {
          NamedNodeMap objectAttributes = node.getAttributes();
          Node partioningTypeItem = objectAttributes.getNamedItem("PartitioningType");
          if (partioningTypeItem != null)
          {
            _attributesOfInterest.add(new Pair<String, String>("PartitioningType", partioningTypeItem.getNodeValue()));
          }
        }
      } catch (Exception e)
      {
        throw ExceptionUtil.convertToRuntimeException(e);
      }
    }
  }
  
  /**
   * Used for every operator whose name mentions an index or a table. It records index scan flags,
   * whether any scalar expression below it contains CONVERT_IMPLICIT, and the tables and indexes
   * the operator touches.
   */
  private static class ReferencedObjectsRelopNode extends DMVPlanRelopNode
  {
    /**
     * These declared initialisers run after the super constructor. The fields are first used by
     * findImplicitConversions and by the factory's later indentifyReferencedObjects call, both of
     * which come after that point.
     */
    private List<String> _referencedObjectNames = new ArrayList<String>();
    /**
     * Table and index names without brackets, with a null index when the Object has no Index
     * attribute; tempdb objects without a table are added only to the name list.
     */
    private Set<Pair<String,String>> _referenceObjectPairs = new HashSet<Pair<String,String>>();
    private boolean _implicitConversion;

    private XPathExpression _scalarOperatorXPathExpression = null;
    private XPathExpression _objectPathExpression = null;

    ReferencedObjectsRelopNode(Integer parentNodeId, DMVPlanRelopNode parentNode, Node xmlRelopNode)
    {
      super(parentNodeId, parentNode, xmlRelopNode);
      _referencedObjectNames = new ArrayList<String>();
      // Runs in the subclass constructor, after the super constructor and the field initialisers
      // have finished.
      findImplicitConversions(xmlRelopNode);
    }

    @Override
    public List<String> getReferencedObjectNames()
    {
      return _referencedObjectNames;
    }

    @Override
    void addAttributesOfInterest(Node xmlRelopNode)
    {
      // Only values other than the defaults are recorded: Lookup and Ordered only when "1", and
      // ScanDirection only when it is not FORWARD. A plain forward, unordered scan therefore adds
      // no pairs here.
      super.addAttributesOfInterest(xmlRelopNode);
      NodeList nodeList = xmlRelopNode.getChildNodes();
      for (int ctr = 0; ctr < nodeList.getLength(); ctr++)
      {
        Node child = nodeList.item(ctr);

        if (child.getNodeName().equals("IndexScan"))
        {
          NamedNodeMap attributes = child.getAttributes();
          Node lookup = attributes.getNamedItem("Lookup");
          if ((lookup != null) && lookup.getNodeValue().equals("1"))
          {
            _attributesOfInterest.add(new Pair<String, String>("Lookup", "1"));
          }

          Node scanDirection = attributes.getNamedItem("ScanDirection");
          if (scanDirection != null && !scanDirection.getNodeValue().equals("FORWARD"))
          {
            _attributesOfInterest.add(new Pair<String, String>("ScanDirection", scanDirection.getNodeValue()));
          }

          Node ordered = attributes.getNamedItem("Ordered");
          if (ordered != null && ordered.getNodeValue().equals("1"))
          {
            _attributesOfInterest.add(new Pair<String, String>("Ordered", "1"));
          }
        }
      }
    }

    private void findImplicitConversions(Node xmlRelopNode)
    {
      try
      {
        if (_scalarOperatorXPathExpression == null)
        {
          // ".//ScalarOperator" matches at any depth below this RelOp, including expressions
          // inside nested child RelOp elements; the object search below, in contrast, filters by
          // the owning RelOp.
          _scalarOperatorXPathExpression = PDXPathUtil.getXPathExpression(".//ScalarOperator");
        }
        NodeList nodeList = PDXPathUtil.getNodeList(_scalarOperatorXPathExpression, xmlRelopNode, ".//ScalarOperator",
          "Finds ScalarOperator nodes in order to determine if there were any implicit conversions");
        
        for (int i = 0; i < nodeList.getLength(); i++)
        {
          Node node = nodeList.item(i);
          if (node == null)
          {
            return;
          }
          NamedNodeMap objectAttributes = node.getAttributes();
          Node scalarStringItem = objectAttributes.getNamedItem("ScalarString");
          if (scalarStringItem != null)
          {
            String value = scalarStringItem.getNodeValue();
            // One match anywhere is enough, and later elements never reset the flag.
            if (value.contains("CONVERT_IMPLICIT"))
            {
              _implicitConversion = true;
            }
          }
        }
      } catch (Exception e)
      {
        throw ExceptionUtil.convertToRuntimeException(e);
      }
    }

    @Override
    public boolean hasImplicitConversion()
    {
      return _implicitConversion;
    }

    @Override
    public Set<Pair<String, String>> getReferencedObjectPairsWithinDatabase()
    {
      return _referenceObjectPairs;
    }

    /**
     * Collects the Object elements that belong to this operator, both as display names and as
     * table/index pairs.
     */
    @Override
    void indentifyReferencedObjects(Node xmlRelopNode)
    {
      try
      {
        if (_objectPathExpression == null)
        {
          _objectPathExpression = PDXPathUtil.getXPathExpression(".//Object");
        }
        NodeList nodeList = PDXPathUtil.getNodeList(_objectPathExpression, xmlRelopNode, ".//Object",
          "Finds Object nodes in order to get all objects referenced by this Relop");
        
        for (int i = 0; i < nodeList.getLength(); i++)
        {
          Node node = nodeList.item(i);
          if (node == null)
          {
            return;
          }
          
          // ".//Object" also reaches objects of nested operators; comparing the nearest RelOp
          // ancestor with this element keeps only the objects that belong to this operator.
          if (xmlRelopNode.equals(getFirstRelOpAncestorParentNode(node)))
          {
            NamedNodeMap objectAttributes = node.getAttributes();
            String indexName = null;
            Node tableItem = objectAttributes.getNamedItem("Table");
            if (tableItem != null)
            {
              StringBuilder sb = new StringBuilder();
              String tableName = tableItem.getNodeValue();
              // Drops the first and last characters, so "[Orders]" becomes "Orders"; the value
              // must be bracketed and at least two characters long.
              tableName = tableName.substring(1, tableName.length() - 1);  // Strip off "[" and "]"
              sb.append(tableName);
              Node indexItem = objectAttributes.getNamedItem("Index");
              if (indexItem != null)
              {
                indexName = indexItem.getNodeValue();
                indexName = indexName.substring(1, indexName.length() - 1);  // Strip off "[" and "]"
                sb.append(".").append(indexName);
              }
              // The display name is "table" or "table.index", for example "Orders.IX_Date" after
              // both brackets are removed.
              _referencedObjectNames.add(sb.toString());
              _referenceObjectPairs.add(new Pair<String,String>(tableName, indexName));
            }
            else
            {
              // Objects without a Table attribute are kept only when they are in tempdb and name
              // an index. They then appear as "tempdb..index" in the name list but not in the pair
              // set.
              Node databaseItem = objectAttributes.getNamedItem("Database");
              if (databaseItem != null && databaseItem.getNodeValue().equals("[tempdb]"))
              {
                Node indexItem = objectAttributes.getNamedItem("Index");
                if (indexItem != null)
                {
                  indexName = indexItem.getNodeValue();
                  indexName = indexName.substring(1, indexName.length() - 1);  // Strip off "[" and "]"
                  StringBuilder sb = new StringBuilder();
                  sb.append("tempdb..").append(indexName);
                  _referencedObjectNames.add(sb.toString());
                }
              }
            }
          }
        }
      } catch (Exception e)
      {
        throw ExceptionUtil.convertToRuntimeException(e);
      }
    }
  }
  
  /**
   * Walks up from the given node to the nearest enclosing element named RelOp. The node must have
   * such an ancestor for the loop to end with a result.
   */
  private static Node getFirstRelOpAncestorParentNode(Node node)
  {
    Node parent = node.getParentNode();
    while (!parent.getNodeName().equals("RelOp"))
    {
      parent = parent.getParentNode();
    }
    return parent;
  }
}
