/*
 * Holds one cached query plan: the execution counters kept by the superclass, plus the plan's XML
 * document and the analysis data built from it. constructDMVPlan stores the raw values only.
 * finishInstantiation then reads the cost estimates, turns each RelOp element into a
 * DMVPlanRelopNode grouped by logical and physical operator, checks for a snapshot cursor, and
 * registers the attached query in dmvSupport's maps keyed by query hash and query plan hash.
 * setDMVQuery attaches the query and parses its sniffed parameters. buildMissingIndexGroupInfo can
 * only resolve tables that addReferencedDatabaseObject has already recorded. Equality and hashing
 * depend on the plan handle alone.
 */
package com.elnovio.pl.system.database.dmv;

import com.google.common.collect.ImmutableSet;
import com.elnovio.util.xml.DOMWriter;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.xpath.XPathExpression;

import net.sf.cotta.TFile;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DMVPlan extends DMVPlanStats {

  /**
   * Raw plan text exactly as passed in and returned by getQueryPlanXML; all analysis works on
   * _document instead.
   */
  private String _queryPlanXML;
  /**
   * Parsed plan; when null, finishInstantiation skips all plan analysis, so the relop collections
   * stay empty and the estimate getters fall back to zero or _statementSubTreeCost.
   */
  private Document _document;
  /**
   * Hash bytes kept raw until finishInstantiation wraps them into _queryHashHandle and
   * _queryPlanHashHandle.
   */
  private byte[] _queryHash;
  private byte[] _queryPlanHash;

  /**
   * Sole basis for equals, hashCode, toString and the HTML anchor.
   */
  private DMVHandle _planHandle;
  private DMVQuery _dmvQuery;
  private int _planGenerationNum;

  /**
   * Sorted by DMVObjectUsage's natural ordering; a scan reference takes a usage out of this set,
   * but a later non-scan reference for the same usage puts it back.
   */
  private final TreeSet<DMVObjectUsage> _referencedObjectUsages = new TreeSet<DMVObjectUsage>();
  private final TreeSet<DMVObjectUsage> _scannedObjectUsages = new TreeSet<DMVObjectUsage>();
  /**
   * Filled by addReferencedDatabaseObject; buildMissingIndexGroupInfo looks tables up here using
   * the Table attribute with its first and last characters removed, so keys must be in that form
   * to match.
   */
  private final Map<String, DMVTableUsage> _tableUsagesByName = new HashMap<String, DMVTableUsage>();
  private TFile _dmvShowPlanFile = null;
  private TFile _dmvPrettyPrintedPlanXMLFile = null;
  /**
   * Stays null until parsePlanForParameters finds a non-empty ParameterList or the setter is
   * called.
   */
  private DMVBindVariableValue[] _bindVariablesValues = null;
  private DMVHandle _queryHashHandle;
  private DMVHandle _queryPlanHashHandle;

  /**
   * Cost read from the StmtSimple element; getStatementSubTreeCost uses it only when no RelOp
   * nodes were built.
   */
  private BigDecimal _statementSubTreeCost;
  /**
   * TreeMap so attributes come back sorted by attribute name.
   */
  private Map<String, String> _statementXXXAttributes = new TreeMap<String, String>();
  private Set<DMVReasonForFlagging> _reasonsForFlagging = new TreeSet<DMVReasonForFlagging>();
  private boolean _createsSnapshot;

  /**
   * RelOp nodes in document order, so index 0 is the outermost operator; getEstimatedRowCount and
   * getStatementSubTreeCost rely on that.
   */
  private List<DMVPlanRelopNode> _planRelopNodes = new ArrayList<DMVPlanRelopNode>();
  private Map<String, List<DMVPlanRelopNode>> _planRelopNodesByLogicalOperator = new HashMap<String, List<DMVPlanRelopNode>>();
  private Map<String, List<DMVPlanRelopNode>> _planRelopNodesByPhysicalOperator = new HashMap<String, List<DMVPlanRelopNode>>();
  /**
   * Keyed by physical operator name; an entry exists only when at least one node of that operator
   * referenced objects, and its set is the union across those nodes.
   */
  private Map<String, Set<DMVObjectUsage>> _objectUsagesByPhysicalOperatorNames = new TreeMap<String, Set<DMVObjectUsage>>();
  private final List<DMVMissingIndexGroup> _missingIndexGroups = new ArrayList<DMVMissingIndexGroup>();

  /**
   * These two attributes start with "Statement" but are kept out of _statementXXXAttributes.
   */
  private static final Set<String> STATEMENT_ATTRIBUTES_TO_IGNORE = ImmutableSet.of("StatementText", "StatementType");
  /**
   * Each XPath expression is compiled on first use by its method and then reused for the life of
   * this plan.
   */
  private XPathExpression _missingIndexGroupXPathExpression = null;
  private XPathExpression _relopXPathExpression = null;
  private XPathExpression _cursorPlanXPlXPathExpression = null;
  private XPathExpression _stmtSimpleXPathExpression = null;
  private XPathExpression _parameterListXPathExpression = null;


  /**
   * Builds a plan holding only raw values; the analysis collections stay empty until
   * finishInstantiation runs.
   */
  public static DMVPlan constructDMVPlan(MicrosoftDMVSupport dmvSupport, byte[] planHandle, long executionCount, long totalWorkerTime, long lastWorkerTime, long minWorkerTime, long maxWorkerTime, long totalElapsedTime, long lastElapsedTime, long minElapsedTime, long maxElapsedTime, long totalPhysicalReads, long lastPhysicalReads, long minPhysicalReads, long maxPhysicalReads, long totalLogicalReads, long lastLogicalReads, long minLogicalReads, long maxLogicalReads, long totalLogicalWrites, long lastLogicalWrites, long minLogicalWrites, long maxLogicalWrites, Timestamp creationTime, Timestamp lastExecutionTime, String queryPlanXML, Document document, byte[] queryHash, byte[] queryPlanHash, int planGenerationNum) {
    return new DMVPlan(planHandle, executionCount, totalWorkerTime, lastWorkerTime, minWorkerTime, maxWorkerTime, totalElapsedTime, lastElapsedTime, minElapsedTime, maxElapsedTime, totalPhysicalReads, lastPhysicalReads, minPhysicalReads, maxPhysicalReads, totalLogicalReads, lastLogicalReads, minLogicalReads, maxLogicalReads, totalLogicalWrites, lastLogicalWrites, minLogicalWrites, maxLogicalWrites, creationTime, lastExecutionTime, queryPlanXML, document, queryHash, queryPlanHash, planGenerationNum);
  }

  /**
   * Counters and timestamps go to DMVPlanStats; the plan handle bytes are wrapped at once because
   * identity depends on them.
   */
  private DMVPlan(byte[] planHandle, long executionCount, long totalWorkerTime, long lastWorkerTime, long minWorkerTime, long maxWorkerTime, long totalElapsedTime, long lastElapsedTime, long minElapsedTime, long maxElapsedTime, long totalPhysicalReads, long lastPhysicalReads, long minPhysicalReads, long maxPhysicalReads, long totalLogicalReads, long lastLogicalReads, long minLogicalReads, long maxLogicalReads, long totalLogicalWrites, long lastLogicalWrites, long minLogicalWrites, long maxLogicalWrites, Timestamp creationTime, Timestamp lastExecutionTime, String queryPlanXML, Document document, byte[] queryHash, byte[] queryPlanHash, int planGenerationNum) {
    super(executionCount, totalWorkerTime, lastWorkerTime, minWorkerTime, maxWorkerTime, totalElapsedTime, lastElapsedTime, minElapsedTime, maxElapsedTime, totalPhysicalReads, lastPhysicalReads, minPhysicalReads, maxPhysicalReads, totalLogicalReads, lastLogicalReads, minLogicalReads, maxLogicalReads, totalLogicalWrites, lastLogicalWrites, minLogicalWrites, maxLogicalWrites, creationTime, lastExecutionTime);

    _planHandle = buildPlanHandle(planHandle);

    _queryPlanXML = queryPlanXML;
    _document = document;
    _queryHash = queryHash;
    _queryPlanHash = queryPlanHash;
    _planGenerationNum = planGenerationNum;
  }

  /**
   * Analysis runs only when a document exists; the hash handles and the registration below happen
   * either way.
   */
  void finishInstantiation(final MicrosoftDMVSupport dmvSupport) {
    if (_document != null) {
      getPlanEstimates(dmvSupport);
      buildPlanRelopNodes(dmvSupport);
      determineIfSnapshotCreated(dmvSupport);
    }

    // Built here rather than in the constructor; a null hash array is still wrapped into a handle.
    _queryHashHandle = buildPlanHandle(_queryHash);
    _queryPlanHashHandle = buildPlanHandle(_queryPlanHash);

    // Get-or-create on the map returned by dmvSupport, so plans that share a query hash add their
    // queries to one shared set; whatever _dmvQuery holds at this point is what gets registered.
    Map<DMVHandle, Set<DMVQuery>> topQueriesByQueryHashHandle = dmvSupport.getTopQueriesByQueryHashHandle();
    Set<DMVQuery> queries = topQueriesByQueryHashHandle.get(_queryHashHandle);
    if (queries == null) {
      queries = new HashSet<DMVQuery>();
      topQueriesByQueryHashHandle.put(_queryHashHandle, queries);
    }
    queries.add(_dmvQuery);
    // Same get-or-create pattern, keyed by the query plan hash handle.
    Map<DMVHandle, Set<DMVQuery>> topQueriesByQueryPlanHashHandle = dmvSupport.getTopQueriesByQueryPlanHashHandle();
    queries = topQueriesByQueryPlanHashHandle.get(_queryPlanHashHandle);
    if (queries == null) {
      queries = new HashSet<DMVQuery>();
      topQueriesByQueryPlanHashHandle.put(_queryPlanHashHandle, queries);
    }
    queries.add(_dmvQuery);

  }

  //--------------------------------------------------------------------------
  // Plan analysis
  //--------------------------------------------------------------------------
  private void buildPlanRelopNodes(MicrosoftDMVSupport dmvSupport) {
    // Maps each RelOp's NodeId to its built node so later children can find their parent; this
    // works because //RelOp yields document order, where a parent precedes its descendants.
    Map<Integer, DMVPlanRelopNode> relopNodesByID = new HashMap<Integer, DMVPlanRelopNode>();

    NodeList nodeList = getRelopNodeIterator(dmvSupport);
    try {
      for (int i = 0; i < nodeList.getLength(); i++) {
        Node node = nodeList.item(i);
        // A null item ends the whole method, leaving the nodes built so far in place.
        if (node == null) {
          return;
        }

        // The parent RelOp is taken to be two levels up (RelOp, operator element, RelOp); when
        // that element has no NodeId the node is treated as having no parent.
        Node grandParentNode = node.getParentNode().getParentNode();
        Node parentAttributeNode = grandParentNode.getAttributes().getNamedItem("NodeId");
        Integer parentNodeId = parentAttributeNode == null
                ? null
                : Integer.valueOf(Integer.parseInt(parentAttributeNode.getNodeValue()));
        NamedNodeMap attributes = node.getAttributes();
        // A missing NodeId raises a NullPointerException and a non-numeric one a
        // NumberFormatException; both are wrapped by the catch below.
        Integer nodeId = Integer.parseInt(attributes.getNamedItem("NodeId").getNodeValue());
        // If the parent id has not been seen yet, the map returns null and the node is built
        // without a parent.
        DMVPlanRelopNode relopNode = DMVPlanRelopNode.getPlanRelopNode(dmvSupport, node, parentNodeId == null
                ? null
                : relopNodesByID.get(parentNodeId));
        _planRelopNodes.add(relopNode);

        // Get-or-create grouping; containsLogicalOp and containsPhysicalOp test only whether a key
        // is present.
        String logicalOperator = relopNode.getLogicalOperator();
        List<DMVPlanRelopNode> logicalOperators = _planRelopNodesByLogicalOperator.get(logicalOperator);
        if (logicalOperators == null) {
          logicalOperators = new ArrayList<DMVPlanRelopNode>();
          _planRelopNodesByLogicalOperator.put(logicalOperator, logicalOperators);
        }
        logicalOperators.add(relopNode);

        String physicalOperator = relopNode.getPhysicalOperator();
        List<DMVPlanRelopNode> physicalOperators = _planRelopNodesByPhysicalOperator.get(physicalOperator);
        if (physicalOperators == null) {
          physicalOperators = new ArrayList<DMVPlanRelopNode>();
          _planRelopNodesByPhysicalOperator.put(physicalOperator, physicalOperators);
        }
        physicalOperators.add(relopNode);

        // Only nodes that reference objects add to the per-operator map, so operators with no
        // objects get no entry.
        Set<DMVObjectUsage> objectsUsagesFromRelOp = relopNode.getReferencedObjectsWithinDatabase();
        if (objectsUsagesFromRelOp.size() > 0) {
          Set<DMVObjectUsage> set = _objectUsagesByPhysicalOperatorNames.get(relopNode.getPhysicalOperator());
          if (set == null) {
            set = new TreeSet<DMVObjectUsage>();
            _objectUsagesByPhysicalOperatorNames.put(relopNode.getPhysicalOperator(), set);
          }
          set.addAll(objectsUsagesFromRelOp);
        }

        // Registered after building so that only later RelOps, its descendants, can resolve it as
        // a parent.
        relopNodesByID.put(nodeId, relopNode);
      }
    } catch (Exception e) {
      // Any failure is rethrown unchecked; nodes added before the failure stay in the collections.
      throw new RuntimeException(e);
    }
  }

  /**
   * Run after addReferencedDatabaseObject calls, since indexes on tables missing from
   * _tableUsagesByName are dropped. Each MissingIndexGroup element yields one DMVMissingIndexGroup
   * with its Impact and resolved indexes, each linked back to this plan.
   */
  void buildMissingIndexGroupInfo(MicrosoftDMVSupport dmvSupport) {
    NodeList missingIndexGroupNodes = getMissingIndexGroupIterator(dmvSupport);
    try {
      for (int i = 0; i < missingIndexGroupNodes.getLength(); i++) {
        Node missingIndexGroupNode = missingIndexGroupNodes.item(i);
        if (missingIndexGroupNode == null) {
          return;
        }

        // Impact must be present and numeric; for example "85.3" becomes BigDecimal 85.3, while
        // anything else fails and is wrapped below.
        String impactAsString = missingIndexGroupNode.getAttributes().getNamedItem("Impact").getNodeValue();
        BigDecimal impact = new BigDecimal(impactAsString);
        List<DMVMissingIndex> missingIndexes = new ArrayList<DMVMissingIndex>();
        // Child lists include whitespace text nodes, hence the element-type filter here and in the
        // inner loops.
        NodeList missingIndexNodes = missingIndexGroupNode.getChildNodes();
        for (int indexCtr = 0; indexCtr < missingIndexNodes.getLength(); indexCtr++) {
          Node missingIndexNode = missingIndexNodes.item(indexCtr);
          if (missingIndexNode.getNodeType() != Node.ELEMENT_NODE) {
            continue;
          }
          assert missingIndexNode.getNodeName().equals("MissingIndex");

          String tableName = missingIndexNode.getAttributes().getNamedItem("Table").getNodeValue();
          // Drops the first and last characters, so "[Orders]" becomes "Orders"; a value shorter
          // than two characters throws StringIndexOutOfBoundsException, which is wrapped below.
          tableName = tableName.substring(1, tableName.length() - 1);
          DMVTableUsage tableUsage = _tableUsagesByName.get(tableName);
          if (tableUsage != null) {
            List<DMVMissingIndexColumn> equalityKeyColumns = new ArrayList<DMVMissingIndexColumn>();
            List<DMVMissingIndexColumn> inequalityKeyColumns = new ArrayList<DMVMissingIndexColumn>();
            List<DMVMissingIndexColumn> includeColumns = new ArrayList<DMVMissingIndexColumn>();
            for (int colGroupCtr = 0; colGroupCtr < missingIndexNode.getChildNodes().getLength(); colGroupCtr++) {
              Node columnGroupNode = missingIndexNode.getChildNodes().item(colGroupCtr);
              if (columnGroupNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
              }
              // Each column group's Usage decides which of the three lists its columns join; with
              // assertions disabled, an unrecognised value leaves indexColumns null and the first
              // column under it throws.
              String missingIndexTypeString = columnGroupNode.getAttributes().getNamedItem("Usage").getNodeValue();
              List<DMVMissingIndexColumn> indexColumns = null;
              if (missingIndexTypeString.equals("EQUALITY")) {
                indexColumns = equalityKeyColumns;
              } else if (missingIndexTypeString.equals("INEQUALITY")) {
                indexColumns = inequalityKeyColumns;
              } else if (missingIndexTypeString.equals("INCLUDE")) {
                indexColumns = includeColumns;
              } else {
                assert false;
              }
              for (int colCtr = 0; colCtr < columnGroupNode.getChildNodes().getLength(); colCtr++) {
                Node columnNode = columnGroupNode.getChildNodes().item(colCtr);
                if (columnNode.getNodeType() != Node.ELEMENT_NODE) {
                  continue;
                }
                String columnName = columnNode.getAttributes().getNamedItem("Name").getNodeValue();
                // Column names are stripped the same way as table names before tableUsage resolves
                // them.
                columnName = columnName.substring(1, columnName.length() - 1);
                DMVMissingIndexColumn indexColumn = tableUsage.getMissingIndexColumn(columnName);
                indexColumns.add(indexColumn);
              }
            }
            // tableUsage supplies the index object for this column combination, and addPlan
            // records this plan against it.
            DMVMissingIndex missingIndex = tableUsage.getMissingIndex(equalityKeyColumns, inequalityKeyColumns, includeColumns);
            missingIndex.addPlan(this);
            missingIndexes.add(missingIndex);
          }
        }
        // A group is added even when none of its tables resolved, so its list can be empty and
        // hasPotentiallyMissingIndexes still returns true.
        DMVMissingIndexGroup missingIndexGroup = new DMVMissingIndexGroup(impact, missingIndexes);
        _missingIndexGroups.add(missingIndexGroup);
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Live list; changes made by callers affect this plan.
   */
  public List<DMVMissingIndexGroup> getMissingIndexGroups() {
    return _missingIndexGroups;
  }

  //--------------------------------------------------------------------------
  // Plan data
  //--------------------------------------------------------------------------
  public String getPrettyPrintedXML() {
    // Re-serialises the document on every call.
    return DOMWriter.documentToPrettyString(_document);
  }

  /**
   * These getters return the live collections, not copies.
   */
  public List<DMVPlanRelopNode> getPlanRelopNodes() {
    return _planRelopNodes;
  }

  public Map<String, List<DMVPlanRelopNode>> getPlanRelopNodesByLogicalOperator() {
    return _planRelopNodesByLogicalOperator;
  }

  public Map<String, List<DMVPlanRelopNode>> getPlanRelopNodesByPhysicalOperator() {
    return _planRelopNodesByPhysicalOperator;
  }

  public boolean hasPotentiallyMissingIndexes() {
    return _missingIndexGroups.size() > 0;
  }

  public Map<String, Set<DMVObjectUsage>> getObjectUsagesByPhysicalOperatorNames() {
    return _objectUsagesByPhysicalOperatorNames;
  }

  /**
   * Looks only at the first CursorPlan element; the flag becomes true only for a case-sensitive
   * "SnapShot" CursorActualType, and otherwise keeps its default false.
   */
  private void determineIfSnapshotCreated(MicrosoftDMVSupport dmvSupport) {

    if (_cursorPlanXPlXPathExpression == null) {
      _cursorPlanXPlXPathExpression = dmvSupport.getInstrumentationContext().getXPathExpression("//CursorPlan");
    }
    Node cursorPlanNode = dmvSupport.getInstrumentationContext().getNode(_cursorPlanXPlXPathExpression, _document, "//CursorPlan", "Finds CursorPlan node, if any, in order to determine if a SnapShot was created");
    if (cursorPlanNode == null) {
      return;
    }
    Node cursorActualTypeItem = cursorPlanNode.getAttributes().getNamedItem("CursorActualType");
    if (cursorActualTypeItem == null) {
      return;
    }
    _createsSnapshot = cursorActualTypeItem.getNodeValue().equals("SnapShot");

  }

  private NodeList getRelopNodeIterator(MicrosoftDMVSupport dmvSupport) {
    if (_relopXPathExpression == null) {
      _relopXPathExpression = dmvSupport.getInstrumentationContext().getXPathExpression("//RelOp");
    }

    // All RelOp elements at any depth, in document order.
    return dmvSupport.getInstrumentationContext().getNodeList(_relopXPathExpression, _document, "//RelOp", "Finds RelOp nodes in query plan");
  }

  private NodeList getMissingIndexGroupIterator(MicrosoftDMVSupport dmvSupport) {

    if (_missingIndexGroupXPathExpression == null) {
      _missingIndexGroupXPathExpression = dmvSupport.getInstrumentationContext().getXPathExpression("//MissingIndexGroup");
    }

    return dmvSupport.getInstrumentationContext().getNodeList(_missingIndexGroupXPathExpression, _document, "//MissingIndexGroup", "Finds MissingIndexGroup nodes in query plan");
  }

  /**
   * Uses the first StmtSimple that carries StatementSubTreeCost. For attributes
   * StatementText="...", StatementId="1" and StatementSubTreeCost="0.5", the map gets
   * StatementId=1 and StatementSubTreeCost=0.5, and the cost field 0.5.
   */
  private void getPlanEstimates(MicrosoftDMVSupport dmvSupport) {

    if (_stmtSimpleXPathExpression == null) {
      _stmtSimpleXPathExpression = dmvSupport.getInstrumentationContext().getXPathExpression("//StmtSimple[@StatementSubTreeCost]");
    }
    Node nodeWithEstimates = dmvSupport.getInstrumentationContext().getNode(_stmtSimpleXPathExpression, _document, "//StmtSimple[@StatementSubTreeCost]", "Finds cost estimates for a query plan");

    if (nodeWithEstimates != null) {
      NamedNodeMap namedNodeMap = nodeWithEstimates.getAttributes();
      Node sstcNode = namedNodeMap.getNamedItem("StatementSubTreeCost");
      // The XPath predicate guarantees the attribute exists; a non-numeric value throws
      // NumberFormatException uncaught here, out of finishInstantiation.
      _statementSubTreeCost = new BigDecimal(sstcNode.getNodeValue());

      for (int ctr = 0; ctr < namedNodeMap.getLength(); ctr++) {
        Node node = namedNodeMap.item(ctr);
        String attributeName = node.getNodeName();
        if (attributeName.startsWith("Statement") && !STATEMENT_ATTRIBUTES_TO_IGNORE.contains(attributeName)) {
          String value = node.getNodeValue();
          _statementXXXAttributes.put(attributeName, value);
        }
      }
    }
  }

  /**
   * Needs both the document and the query's SQL text, so it runs from setDMVQuery after the query
   * is assigned.
   */
  private void parsePlanForParameters(MicrosoftDMVSupport dmvSupport)
  {
    if( _document == null || _dmvQuery == null )
    {
      return; //return right away if there isn't a document or query
    }

    //now let's check the query to see if we have any parameters
    //at all...
    String sqlText = _dmvQuery.getSqlText();
    // Cheap pre-check: SQL text with no '@' skips the XPath lookup entirely and leaves bind values
    // unchanged.
    if( sqlText.indexOf('@') != -1 )
    {
      // Evaluated against the whole document, so the first ParameterList anywhere in the plan is
      // used.
      String xpathExForObjects = ".//ParameterList";
      if (_parameterListXPathExpression == null) {
        _parameterListXPathExpression = dmvSupport.getInstrumentationContext().getXPathExpression(xpathExForObjects);
      }

      Node paramListNode = dmvSupport.getInstrumentationContext().getNode(_parameterListXPathExpression, _document, xpathExForObjects, "Finds the sniffed parameters for a query plan");

      try
      {
          if (paramListNode == null)
          {
              return; //nothing to be processed!
          }
          // Text children have null attribute maps and are skipped by the check below.
          NodeList colRefNodes = paramListNode.getChildNodes();
          if( colRefNodes == null || colRefNodes.getLength() == 0 )
          {
              return; //no sniffed parameters..
          }
          int numParams = colRefNodes.getLength();
          List<DMVBindVariableValue> bindVarList = new ArrayList<DMVBindVariableValue>();
          for( int i = 0; i < numParams; ++i )
          {
              Node colRefNode = colRefNodes.item(i);
              NamedNodeMap attribMap = colRefNode.getAttributes();
              if( attribMap != null )
              {
                  Node colValue = attribMap.getNamedItem("Column");
                  Node compValue = attribMap.getNamedItem("ParameterCompiledValue");
                  // Both Column and ParameterCompiledValue are required; a child missing either is
                  // ignored.
                  if (colValue != null && compValue != null)
                  {
                      bindVarList.add(new DMVBindVariableValue(colValue.getNodeValue(), compValue.getNodeValue()));
                  }
              }
          }
          // Sorted by DMVBindVariableValue's natural ordering; if no child qualifies, an empty
          // array, not null, is stored.
          Collections.sort(bindVarList);
          DMVBindVariableValue[] dmvBindVariableValues = bindVarList.toArray(new DMVBindVariableValue[bindVarList.size()]);
          setBindVariablesValues(dmvBindVariableValues);
      }
      catch (Exception e)
      {
          throw new RuntimeException(e);
      }
    }

  }

  public boolean isCreatesSnapshot() {
    return _createsSnapshot;
  }

  public boolean containsLogicalOp(String logicalOp) {
    return _planRelopNodesByLogicalOperator.containsKey(logicalOp);
  }

  public boolean containsPhysicalOp(String physicalOp) {
    return _planRelopNodesByPhysicalOperator.containsKey(physicalOp);
  }

  /**
   * Sums the estimate over every node, nested ones included; zero when no nodes were built.
   */
  @Override
  public BigDecimal getTotalEstimatedCPUCost() {
    BigDecimal estimate = BigDecimal.ZERO;
    for (DMVPlanRelopNode relopNode : _planRelopNodes) {
      estimate = estimate.add(relopNode.getEstimatedCPU());
    }
    return estimate;
  }
  @Override
  public BigDecimal getTotalEstimatedIOCost() {
    BigDecimal estimate = BigDecimal.ZERO;
    for (DMVPlanRelopNode relopNode : _planRelopNodes) {
      estimate = estimate.add(relopNode.getEstimatedIO());
    }
    return estimate;
  }

  /**
   * The first node is the outermost operator, so its row estimate stands for the whole statement;
   * zero when there are no nodes.
   */
  @Override
  public BigDecimal getEstimatedRowCount() {
    if (_planRelopNodes.size() == 0) {
      return BigDecimal.ZERO;
    }
    return _planRelopNodes.get(0).getEstimatedRows();
  }

  /**
   * True if any node uses physicalOp under a different logical operator; a node with physical P
   * and logical L makes (P, X) true but (P, L) false.
   */
  public boolean containsPhysicalOpWithoutLogicalOp(String physicalOp, String logicalOp) {
    for (DMVPlanRelopNode relopNode : _planRelopNodes) {
      if (relopNode.getPhysicalOperator().equals(physicalOp) && !relopNode.getLogicalOperator().equals(logicalOp)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Prefers the outermost RelOp's subtree cost; otherwise the StmtSimple value, which is null when
   * there was no document or no matching element.
   */
  @Override
  public BigDecimal getStatementSubTreeCost() {
    DMVPlanRelopNode topNode = _planRelopNodes.size() > 0 ? _planRelopNodes.get(0) : null;
    return topNode != null ? topNode.getEstimatedTotalSubtreeCost() : _statementSubTreeCost;
  }

  public Map<String, String> getStatementXXXAttributes() {
    return _statementXXXAttributes;
  }

  public Node getDocument() {
    return _document;
  }

  /**
   * Drops the first two characters of the handle's text, so a handle reading 0x05AB gives the
   * anchor plan05AB.
   */
  public String getPlanAnchor() {
    if (_planHandle == null) {
      return null;
    }
    return "plan" + _planHandle.toString().substring(2);
  }

  public String getPlanLink() {
    if (_dmvQuery == null) {
      return null;
    }
    // Points at the anchor inside the page returned by the query's getQueryLink(0).
    return _dmvQuery.getQueryLink(0) + "#" + getPlanAnchor();
  }

  public String getQueryPlanXML() {
    return _queryPlanXML;
  }

  /**
   * Wraps the bytes as given, null included.
   */
  private DMVHandle buildPlanHandle(byte[] planHandle) {
    return new DMVHandle(planHandle);
  }

  public DMVHandle getPlanHandle() {
    return _planHandle;
  }

  public DMVHandle getQueryHashHandle() {
    return _queryHashHandle;
  }

  public DMVHandle getQueryPlanHashHandle() {
    return _queryPlanHashHandle;
  }

  public DMVQuery getDMVQuery() {
    return _dmvQuery;
  }

  /**
   * The query must be assigned before parsing because parsePlanForParameters reads its SQL text.
   */
  public void setDMVQuery(final MicrosoftDMVSupport dmvSupport, DMVQuery query) {
    this._dmvQuery = query;
    parsePlanForParameters(dmvSupport); //now it's safe to parse for parameters.
  }

  /**
   * Records the table usage by name for missing-index lookup, then files the usage as scanned or
   * referenced.
   */
  public void addReferencedDatabaseObject(DMVPlanObjectReference planObjectReference) {
    DMVObjectUsage referencedObjectUsage = planObjectReference.getDmvDatabaseObject();
    _tableUsagesByName.put(referencedObjectUsage.getTableName(), referencedObjectUsage.getTableUsage());

    if (planObjectReference.isScanOperation()) {
      _scannedObjectUsages.add(referencedObjectUsage);
      _referencedObjectUsages.remove(referencedObjectUsage);
    } else {
      _referencedObjectUsages.add(referencedObjectUsage);
    }
  }

  public Set<DMVObjectUsage> getReferencedDatabaseObjects() {
    return _referencedObjectUsages;
  }

  public Set<DMVObjectUsage> getScannedDatabseObjects() {
    return _scannedObjectUsages;
  }

  /**
   * Fresh HashSet union, so changes to it do not affect this plan and the sorted order is lost.
   */
  public Set<DMVObjectUsage> getReferencedAndScannedDatabaseObjects() {
    Set<DMVObjectUsage> set = new HashSet<DMVObjectUsage>();
    set.addAll(_referencedObjectUsages);
    set.addAll(_scannedObjectUsages);
    return set;
  }

  public Map<String,DMVTableUsage> getTableUsagesByName() {
    return _tableUsagesByName;
  }

  public TFile getDmvShowPlanFile() {
    return _dmvShowPlanFile;
  }

  public void setDmvShowPlanFile(TFile dmvShowPlanFile) {
    _dmvShowPlanFile = dmvShowPlanFile;
  }

  public TFile getDmvPrettyPrintedPlanXMLFile() {
    return _dmvPrettyPrintedPlanXMLFile;
  }

  public void setDmvPrettyPrintedPlanXMLFile(TFile dmvPrettyPrintedPlanXMLFile) {
    _dmvPrettyPrintedPlanXMLFile = dmvPrettyPrintedPlanXMLFile;
  }

  public DMVBindVariableValue[] getBindVariablesValues() {
    return _bindVariablesValues;
  }

  public void setBindVariablesValues(DMVBindVariableValue[] bindVariablesValues) {
    _bindVariablesValues = bindVariablesValues;
  }

  public Set<DMVReasonForFlagging> getReasonsForFlagging() {
    return _reasonsForFlagging;
  }

  public String getReasonsForFlaggingAbbreviations() {
    return getReasonsForFlaggingAbbreviations(_reasonsForFlagging);
  }
  /**
   * Returns "" for an empty set; otherwise the distinct abbreviations, sorted, in TreeSet's "[A,
   * B]" format, with duplicates collapsed.
   */
  public static String getReasonsForFlaggingAbbreviations(Set<DMVReasonForFlagging> reasonsForFlagging) {
    if (reasonsForFlagging.size() == 0) {
      return "";
    }
    Set<String> abbreviations = new TreeSet<String>();
    for (DMVReasonForFlagging reason : reasonsForFlagging) {
      abbreviations.add(reason.getDisplayAbbreviation());
    }
    return abbreviations.toString();
  }
  public void addReasonForFlagging(DMVReasonForFlagging reasonForFlagging) {
    _reasonsForFlagging.add(reasonForFlagging);
  }

  /**
   * Orders plans from the largest total elapsed time to the smallest; a new instance is returned
   * on each call.
   */
  public static Comparator<DMVPlan> getTotalElapsedTimeDescComparator() {
    return new TotalElapsedTimeDescComparator();
  }

  public int getPlanGenerationNum() {
    return _planGenerationNum;
  }

  private static class TotalElapsedTimeDescComparator implements Comparator<DMVPlan> {
    @Override
    public int compare(DMVPlan plan1, DMVPlan plan2) {
      long totalElapsedTime1 = plan1.getTotalElapsedTime();
      long totalElapsedTime2 = plan2.getTotalElapsedTime();
      // Compares rather than subtracts, so large long values cannot overflow into a wrong sign;
      // 500 against 200 returns -1, putting 500 first.
      if (totalElapsedTime1 == totalElapsedTime2) {
        return 0;
      } else if (totalElapsedTime1 > totalElapsedTime2) {
        return -1;
      }
      return 1;
    }
  }

  @Override
  public boolean equals(Object o) {
    // Only the exact same class with an equal plan handle counts as equal.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DMVPlan dmvPlan = (DMVPlan) o;

    return _planHandle != null ? _planHandle.equals(dmvPlan._planHandle) : dmvPlan._planHandle == null;
  }

  /**
   * Produces two uppercase hex characters per byte, high nibble first; byte -1 is masked to FF and
   * byte 60 gives 3C, and a null array returns null.
   */
  private static final String HEXES = "0123456789ABCDEF";
  private static String getHexString(byte[] raw) {
    if (raw == null) {
      return null;
    }
    final StringBuilder hex = new StringBuilder(2 * raw.length);
    for (final byte b : raw) {
      hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt(b & 0x0F));
    }
    return hex.toString();
  }

  @Override
  public int hashCode() {
    // Consistent with equals: both use only the plan handle.
    return _planHandle != null ? _planHandle.hashCode() : 0;
  }

  @Override
  public String toString() {
    // Delegates to the plan handle's text, the same text getPlanAnchor trims.
    return _planHandle.toString();
  }

}
