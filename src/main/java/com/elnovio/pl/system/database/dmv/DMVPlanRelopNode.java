/*
 * Turns RelOp elements of an XML query plan into nodes that carry operator names, cost estimates,
 * selected attributes and warnings, with each node's depth taken from its parent. The static
 * factory picks a subclass from PhysicalOp, constructs it, and then calls
 * indentifyReferencedObjects. That second step runs outside the constructor because subclass
 * fields are initialized only after the superclass constructor returns. The base constructor calls
 * the overridable addAttributesOfInterest, and subclasses extend it to append operator-specific
 * pairs to the shared list. Only ReferencedObjectsRelopNode resolves tables and indexes through
 * MicrosoftDMVSupport and detects implicit conversions; the base class returns empty collections
 * and false.
 */
package com.elnovio.pl.system.database.dmv;

import com.elnovio.commons.collections.NameValuePair;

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

public class DMVPlanRelopNode {

  /**
   * Dispatches on PhysicalOp. "Clustered Index Seek" contains "Index " and "Table Scan" contains
   * "Table", so both become ReferencedObjectsRelopNode, while "Parallelism" and "Nested Loops"
   * must match exactly; anything else gets the base class. The parent's node id and depth are read
   * here, so parents must be built before their children. A missing PhysicalOp attribute gives a
   * null item and throws NullPointerException.
   */
  static DMVPlanRelopNode getPlanRelopNode(MicrosoftDMVSupport dmvSupport, Node xmlRelopNode, DMVPlanRelopNode parentNode) {
    NamedNodeMap attributes = xmlRelopNode.getAttributes();
    String physicalOp = attributes.getNamedItem("PhysicalOp").getNodeValue();
    DMVPlanRelopNode planRelopNode;
    Integer parentNodeId = parentNode == null ? null : parentNode.getNodeId();
    if (physicalOp.contains("Index ") || physicalOp.contains("Table")) {
      planRelopNode = new ReferencedObjectsRelopNode(dmvSupport, parentNodeId, parentNode, xmlRelopNode);
    } else if (physicalOp.equals("Parallelism")) {
      planRelopNode = new ParallelismPhysicalRelopNode(dmvSupport, parentNodeId, parentNode, xmlRelopNode);
    } else if (physicalOp.equals("Nested Loops")) {
      planRelopNode = new NestedLoopsPhysicalRelopNode(dmvSupport, parentNodeId, parentNode, xmlRelopNode);
    } else {
      planRelopNode = new DMVPlanRelopNode(dmvSupport, parentNodeId, parentNode, xmlRelopNode);
    }
    // Runs after construction has finished, so the subclass's collections already exist when this
    // fills them.
    planRelopNode.indentifyReferencedObjects(dmvSupport, xmlRelopNode);
    return planRelopNode;
  }

  private Integer _parentNodeId;

  private Integer _nodeId;

  /**
   * Depth is 0 for the root and the parent's depth plus one below it; it drives the indentation in
   * getIndentedPhysicalOperator.
   */
  private int _depth;

  private String _physicalOperator;

  private String _logicalOperator;

  private BigDecimal _estimatedTotalSubtreeCost;
  
  private BigDecimal _estimatedIO;
  
  private BigDecimal _estimatedCPU;
  
  private BigDecimal _estimatedRows;
  
  /**
   * Package-visible so subclasses can append to it. Base pairs are added first and subclass pairs
   * after them, all during construction.
   */
  List<NameValuePair> _attributesOfInterest = new ArrayList<NameValuePair>();

  /**
   * Keyed by warning type. Only ColumnsWithNoStatistics is collected, and its entries are
   * formatted column references.
   */
  private Map<String, List<String>> _warnings = new HashMap<>();

  /**
   * Set when a NoJoinPredicate attribute is present on the RelOp or on its Warnings element,
   * whatever its value.
   */
  private boolean _noJoinPredicateWarning;

  /**
   * An absent attribute gives null rather than zero, so a missing estimate stays distinct from a
   * zero one. BigDecimal accepts exponent forms, so "1.5E+02" parses to 150; non-numeric text
   * throws NumberFormatException.
   */
  private BigDecimal getAttributeValueAsBigDecimal(NamedNodeMap attributes, String attributeName) {
    Node attributeNode = attributes.getNamedItem(attributeName);
    if (attributeNode == null) {
      return null;
    }
    return new BigDecimal(attributeNode.getNodeValue());
  }
  
  private String getAttributeValueAsString(NamedNodeMap attributes, String attributeName) {
    Node attributeNode = attributes.getNamedItem(attributeName);
    if (attributeNode == null) {
      return null;
    }
    return attributeNode.getNodeValue();
  }

  /**
   * NodeId, PhysicalOp and LogicalOp are required here, and the estimates are optional.
   * addAttributesOfInterest is called from this constructor, so a subclass override runs before
   * that subclass's own field initializers.
   */
  private DMVPlanRelopNode(MicrosoftDMVSupport dmvSupport, Integer parentNodeId, DMVPlanRelopNode parentNode, Node xmlRelopNode) {
    _parentNodeId = parentNodeId;

    NamedNodeMap attributes = xmlRelopNode.getAttributes();
    _nodeId = Integer.parseInt(attributes.getNamedItem("NodeId").getNodeValue());
    _depth = parentNode == null ? 0 : parentNode.getDepth() + 1;
    _physicalOperator = attributes.getNamedItem("PhysicalOp").getNodeValue();
    _logicalOperator = attributes.getNamedItem("LogicalOp").getNodeValue();
    _estimatedTotalSubtreeCost = getAttributeValueAsBigDecimal(attributes, "EstimatedTotalSubtreeCost");
    _estimatedIO = getAttributeValueAsBigDecimal(attributes, "EstimateIO");
    _estimatedCPU = getAttributeValueAsBigDecimal(attributes, "EstimateCPU");
    _estimatedRows = getAttributeValueAsBigDecimal(attributes, "EstimateRows");

    addAttributesOfInterest(dmvSupport, xmlRelopNode);

    // Only direct Warnings children are inspected. Their attributes also go through
    // addAttributesOfInterest, so a NoJoinPredicate flag on Warnings sets _noJoinPredicateWarning.
    NodeList childNodes = xmlRelopNode.getChildNodes();
    for (int ctr = 0; ctr < childNodes.getLength(); ctr++) {
      Node node = childNodes.item(ctr);
      if (node.getNodeName().equals("Warnings")) {
        addAttributesOfInterest(dmvSupport, node);
        NodeList warningChildren = node.getChildNodes();
        for (int wCtr = 0; wCtr < warningChildren.getLength(); wCtr++) {
          Node warningChild = warningChildren.item(wCtr);
          if (warningChild.getNodeName().equals("ColumnsWithNoStatistics")) {
            // The list is created by the first ColumnsWithNoStatistics element and shared by any
            // later ones. The key therefore exists even when that element has no ColumnReference
            // children.
            List<String> warnings = _warnings.get("ColumnsWithNoStatistics");
            if (warnings == null) {
              warnings = new ArrayList<String>();
              _warnings.put("ColumnsWithNoStatistics", warnings);
            }
            NodeList noStatsChildren = warningChild.getChildNodes();
            for (int noStatsCtr = 0; noStatsCtr < noStatsChildren.getLength(); noStatsCtr++) {
              Node noStatsChild = noStatsChildren.item(noStatsCtr);
              if (noStatsChild.getNodeName().equals("ColumnReference")) {
                String columnReferenceString = getColumnReferenceString(noStatsChild);
                warnings.add(columnReferenceString);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Each part that is present is followed by a dot, the column included. Database "[db]", Schema
   * "[dbo]", Table "[T]", Column "[c]" and Alias "[a]" give "[db].[dbo].[T].[c]., alias: [a]".
   * Missing parts are skipped, and a reference with none of these attributes yields an empty
   * string.
   */
  private String getColumnReferenceString(Node columnReferenceNode) {
    StringBuilder sb = new StringBuilder();
    NamedNodeMap attributes = columnReferenceNode.getAttributes();
    String dbName = getAttributeValueAsString(attributes, "Database");
    if (dbName != null) {
      sb.append(dbName).append(".");
    }
    String schemaName = getAttributeValueAsString(attributes, "Schema");
    if (schemaName != null) {
      sb.append(schemaName).append(".");
    }
    String tableName = getAttributeValueAsString(attributes, "Table");
    if (tableName != null) {
      sb.append(tableName).append(".");
    }
    String columnName = getAttributeValueAsString(attributes, "Column");
    if (columnName != null) {
      sb.append(columnName).append(".");
    }
    String aliasName = getAttributeValueAsString(attributes, "Alias");
    if (aliasName != null) {
      sb.append(", alias: ").append(aliasName);
    }
    return sb.toString();
  }
  
  @SuppressWarnings("UnusedParameters")
  void addAttributesOfInterest(MicrosoftDMVSupport dmvSupport, Node xmlRelopNode) {
    NamedNodeMap attributes = xmlRelopNode.getAttributes();
    BigDecimal tableCardinality = getAttributeValueAsBigDecimal(attributes, "TableCardinality");
    if (tableCardinality != null) {
      _attributesOfInterest.add(new NameValuePair("TableCardinality", tableCardinality));
    }
    String parallel = getAttributeValueAsString(attributes, "Parallel");
    if (parallel != null) {
      _attributesOfInterest.add(new NameValuePair("Parallel", parallel));
    }
    String noJoinPredicate = getAttributeValueAsString(attributes, "NoJoinPredicate");
    if (noJoinPredicate != null) {
      _attributesOfInterest.add(new NameValuePair("NoJoinPredicate", noJoinPredicate));
      _noJoinPredicateWarning = true;
    }
  }

  public boolean isNoJoinPredicateWarning() {
    return _noJoinPredicateWarning;
  }

  /**
   * Does nothing here; ReferencedObjectsRelopNode overrides it to collect the objects its operator
   * touches.
   */
  void indentifyReferencedObjects(MicrosoftDMVSupport dmvSupport, Node xmlRelopNode) {
  }

  public Set<DMVObjectUsage> getReferencedObjectsWithinDatabase() {
    return Collections.emptySet();
  }

  public List<NameValuePair> getAttributesOfInterest() {
    return _attributesOfInterest;
  }

  public Integer getParentNodeId() {
    return _parentNodeId;
  }

  public Integer getNodeId() {
    return _nodeId;
  }

  public int getDepth() {
    return _depth;
  }

  public boolean hasImplicitConversion() {
    return false;
  }

  /**
   * Adds three spaces per level, so a "Sort" at depth 2 becomes six spaces followed by "Sort".
   */
  public String getIndentedPhysicalOperator() {
    if (_depth == 0) {
      return _physicalOperator;
    }
    StringBuilder sb = new StringBuilder();
    for (int depth = 0; depth < _depth; depth++) {
      sb.append("   ");
    }
    sb.append(_physicalOperator);
    return sb.toString();
  }

  public String getPhysicalOperator() {
    return _physicalOperator;
  }

  public String getLogicalOperator() {
    return _logicalOperator;
  }

  public BigDecimal getEstimatedTotalSubtreeCost() {
    return _estimatedTotalSubtreeCost;
  }

  public BigDecimal getEstimatedIO() {
    return _estimatedIO;
  }

  public BigDecimal getEstimatedCPU() {
    return _estimatedCPU;
  }

  public BigDecimal getEstimatedRows() {
    return _estimatedRows;
  }
  
  public List<String> getReferencedObjectNames() {
    return Collections.emptyList();
  }

  /**
   * Returns the live map, so callers see and can change this node's warnings.
   */
  public Map<String, List<String>> getWarnings() {
    return _warnings;
  }
  
  /**
   * Adds prefetch and optimization attributes read from the direct NestedLoops child elements.
   */
  private static class NestedLoopsPhysicalRelopNode extends DMVPlanRelopNode {

    private XPathExpression _nestedLoopsXPathExpression = null;

    private NestedLoopsPhysicalRelopNode(MicrosoftDMVSupport dmvSupport, Integer parentNodeId, DMVPlanRelopNode parentNode, Node xmlRelopNode) {
      super(dmvSupport, parentNodeId, parentNode, xmlRelopNode);
    }

    @Override
    void addAttributesOfInterest(MicrosoftDMVSupport dmvSupport, Node xmlRelopNode) {
      super.addAttributesOfInterest(dmvSupport, xmlRelopNode);

      // Any failure in the XPath helpers is rethrown unchecked, which aborts creation of the node.
      try {
        if (_nestedLoopsXPathExpression == null) {
          _nestedLoopsXPathExpression = dmvSupport.getInstrumentationContext().getXPathExpression("./NestedLoops");
        }
        NodeList nodeList = dmvSupport.getInstrumentationContext().getNodeList(_nestedLoopsXPathExpression, xmlRelopNode, "./NestedLoops",
            "Finds NestedLoop nodes in order to get specific attributes related to prefetch and optimized");
        for (int i = 0; i < nodeList.getLength(); i++) { 
          Node node = nodeList.item(i);
          if (node == null) {
            return;
          }
          NamedNodeMap objectAttributes = node.getAttributes();
          Node prefetchTypeItem = objectAttributes.getNamedItem("WithOrderedPrefetch");
          if (prefetchTypeItem != null) {
            _attributesOfInterest.add(new NameValuePair("WithOrderedPrefetch", prefetchTypeItem.getNodeValue()));
          }
          prefetchTypeItem = objectAttributes.getNamedItem("WithUnorderedPrefetch");
          if (prefetchTypeItem != null) {
            _attributesOfInterest.add(new NameValuePair("WithUnorderedPrefetch", prefetchTypeItem.getNodeValue()));
          }
          // Optimized is recorded only when it is not "0", so "1" is kept and "0" is dropped; the
          // prefetch attributes are recorded with whatever value they carry.
          Node optimizedItem = objectAttributes.getNamedItem("Optimized");
          if (optimizedItem != null) {
            String value = optimizedItem.getNodeValue();
            if (!value.equals("0")) {
              _attributesOfInterest.add(new NameValuePair("Optimized", value));
            }
          }
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Records the PartitioningType of the first direct Parallelism child, when one exists.
   */
  private static class ParallelismPhysicalRelopNode extends DMVPlanRelopNode {
    
    private XPathExpression _parallelismXPathExpression = null;

    private ParallelismPhysicalRelopNode(MicrosoftDMVSupport dmvSupport, Integer parentNodeId, DMVPlanRelopNode parentNode, Node xmlRelopNode) {
      super(dmvSupport, parentNodeId, parentNode, xmlRelopNode);
    }

    @Override
    void addAttributesOfInterest(MicrosoftDMVSupport dmvSupport, Node xmlRelopNode) {
      super.addAttributesOfInterest(dmvSupport, xmlRelopNode);

      try {
        if (_parallelismXPathExpression == null) {
          _parallelismXPathExpression = dmvSupport.getInstrumentationContext().getXPathExpression("./Parallelism");
        }
        NodeList nodeList = dmvSupport.getInstrumentationContext().getNodeList(_parallelismXPathExpression, xmlRelopNode, "./Parallelism",
            "Finds Parallelism node, if any, in order to get partitioning type");
        // Only the first match is read. item(0) on an empty NodeList returns null, which skips the
        // lookup.
        Node node = nodeList.item(0);
        if (node != null) {
          NamedNodeMap objectAttributes = node.getAttributes();
          Node partioningTypeItem = objectAttributes.getNamedItem("PartitioningType");
          if (partioningTypeItem != null) {
            _attributesOfInterest.add(new NameValuePair("PartitioningType", partioningTypeItem.getNodeValue()));
          }
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Used for index and table operators. It records the names of referenced objects, the
   * DMVObjectUsage entries they resolve to, and whether any scalar expression below this operator
   * contains an implicit conversion.
   */
  private static class ReferencedObjectsRelopNode extends DMVPlanRelopNode {

    private List<String> _referencedObjectNames = new ArrayList<String>();

    private Set<DMVObjectUsage> _referencedObjects = new HashSet<DMVObjectUsage>();

    private boolean _implicitConversion;

    private XPathExpression _scalarOperatorXPathExpression = null;
    private XPathExpression _objectPathExpression = null;

    ReferencedObjectsRelopNode(MicrosoftDMVSupport dmvSupport, Integer parentNodeId, DMVPlanRelopNode parentNode, Node xmlRelopNode) {
      super(dmvSupport, parentNodeId, parentNode, xmlRelopNode);
      // This list is created after the superclass constructor returns, and the factory calls
      // indentifyReferencedObjects later, so the names that method adds are kept.
      _referencedObjectNames = new ArrayList<String>();

      findImplicitConversions(dmvSupport, xmlRelopNode);
    }

    @Override
    public List<String> getReferencedObjectNames() {
      return _referencedObjectNames;
    }

    @Override
    void addAttributesOfInterest(MicrosoftDMVSupport dmvSupport, Node xmlRelopNode) {
      super.addAttributesOfInterest(dmvSupport, xmlRelopNode);

      NodeList nodeList = xmlRelopNode.getChildNodes();
      for (int ctr = 0; ctr < nodeList.getLength(); ctr++) {
        Node child = nodeList.item(ctr);
        // An IndexScan child contributes Lookup only when it is "1", and ScanDirection only when
        // it is not FORWARD, for example "BACKWARD".
        if (child.getNodeName().equals("IndexScan")) {
          Node lookup = child.getAttributes().getNamedItem("Lookup");
          if (lookup != null && lookup.getNodeValue().equals("1")) {
            _attributesOfInterest.add(new NameValuePair("Lookup", "1"));
          }

          Node scanDirection = child.getAttributes().getNamedItem("ScanDirection");
          if (scanDirection != null && !scanDirection.getNodeValue().equals("FORWARD")) {
            _attributesOfInterest.add(new NameValuePair("ScanDirection", scanDirection.getNodeValue()));
          }
        }
      }
    }

    /**
     * ".//ScalarOperator" searches all descendants, nested RelOp elements included, so a
     * CONVERT_IMPLICIT anywhere in this operator's subtree marks the node.
     */
    private void findImplicitConversions(MicrosoftDMVSupport dmvSupport, Node xmlRelopNode) {
      try {
        if (_scalarOperatorXPathExpression == null) {
          _scalarOperatorXPathExpression = dmvSupport.getInstrumentationContext().getXPathExpression(".//ScalarOperator");
        }
        NodeList nodeList = dmvSupport.getInstrumentationContext().getNodeList(_scalarOperatorXPathExpression, xmlRelopNode, ".//ScalarOperator",
            "Finds ScalarOperator nodes in order to determine if there were any implicit conversions");
        for (int i = 0; i < nodeList.getLength(); i++) { 
          Node node = nodeList.item(i);
          if (node == null) {
            return;
          }
          NamedNodeMap objectAttributes = node.getAttributes();
          Node scalarStringItem = objectAttributes.getNamedItem("ScalarString");
          if (scalarStringItem != null) {
            String value = scalarStringItem.getNodeValue();
            // Once set, the flag stays true; later operators without the marker do not clear it.
            if (value.contains("CONVERT_IMPLICIT")) {
              _implicitConversion = true;
            }
          }
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public boolean hasImplicitConversion() {
      return _implicitConversion;
    }

    @Override
    public Set<DMVObjectUsage> getReferencedObjectsWithinDatabase() {
      return _referencedObjects;
    }

    /**
     * ".//Object" also matches objects that belong to nested operators, so a match is kept only
     * when its nearest RelOp ancestor is this element.
     */
    @Override
    void indentifyReferencedObjects(MicrosoftDMVSupport dmvSupport, Node xmlRelopNode) {
      try {
        if (_objectPathExpression == null) {
          _objectPathExpression = dmvSupport.getInstrumentationContext().getXPathExpression(".//Object");
        }
        NodeList nodeList = dmvSupport.getInstrumentationContext().getNodeList(_objectPathExpression, xmlRelopNode, ".//Object",
            "Finds Object nodes in order to get all objects referenced by this Relop");
        for (int i = 0; i < nodeList.getLength(); i++) { 
          Node node = nodeList.item(i);
          if (node == null) {
            return;
          }
          if (xmlRelopNode.equals(getFirstRelOpAncestorParentNode(node))) {
            NamedNodeMap objectAttributes = node.getAttributes();
            String indexName = null;
            Node tableItem = objectAttributes.getNamedItem("Table");
            if (tableItem != null) {
              StringBuilder sb = new StringBuilder();
              String tableName = tableItem.getNodeValue();
              // Strips the surrounding brackets: "[Orders]" becomes "Orders", and with Index
              // "[IX_Date]" the recorded name is "Orders.IX_Date".
              tableName = tableName.substring(1, tableName.length() - 1);
              sb.append(tableName);
              Node indexItem = objectAttributes.getNamedItem("Index");
              if (indexItem != null) {
                indexName = indexItem.getNodeValue();
                indexName = indexName.substring(1, indexName.length() - 1);
                sb.append(".").append(indexName);
              }
              _referencedObjectNames.add(sb.toString());
              // When this returns null the name is still listed but no usage is linked; the set
              // drops duplicate usages.
              DMVObjectUsage objectUsage = dmvSupport.getOrMakeDatabaseObject(tableName, indexName);
              if (objectUsage != null) {
                _referencedObjects.add(objectUsage);
              }
              // Reported once for each matched Table object, so an operator that touches two
              // tables reports its operator name twice.
              dmvSupport.addPhysicalOperatorNameWithObjectAccess(getPhysicalOperator());
            } else {
              // An object without a Table attribute is kept only when its database is tempdb and
              // it has an Index, so Index "[#T]" becomes "tempdb..#T". Such objects are never
              // passed to getOrMakeDatabaseObject, and all other objects without a Table are
              // ignored.
              Node databaseItem = objectAttributes.getNamedItem("Database");
              if (databaseItem != null && databaseItem.getNodeValue().equals("[tempdb]")) {
                Node indexItem = objectAttributes.getNamedItem("Index");
                if (indexItem != null) {
                  indexName = indexItem.getNodeValue();
                  indexName = indexName.substring(1, indexName.length() - 1);

                  StringBuilder sb = new StringBuilder();
                  sb.append("tempdb..").append(indexName);
                  _referencedObjectNames.add(sb.toString());
                }
              }
            }
          }
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Walks up from the given node to its nearest RelOp ancestor.
   */
  private static Node getFirstRelOpAncestorParentNode(Node node) {
    // The node must have a RelOp ancestor. The callers here pass descendants of a RelOp, so the
    // walk stops at that RelOp at the latest.
    Node parent = node.getParentNode();
    while (!parent.getNodeName().equals("RelOp")) {
      parent = parent.getParentNode();
    }
    return parent;
  }
}
