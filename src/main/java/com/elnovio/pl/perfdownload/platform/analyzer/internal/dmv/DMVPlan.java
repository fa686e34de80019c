/*
 * Holds one cached query plan with its execution statistics, which go to the DMVPlanStats
 * superclass, and turns the plan's XML document into operator nodes, cost estimates, a snapshot
 * flag, bind-variable values and missing-index groups. Construction only stores the raw data.
 * setDMVQuery attaches the owning query and parses the sniffed parameters. finishInstantiation
 * parses the document and files the query under its query-hash and plan-hash handles.
 * buildMissingIndexGroupInfo resolves missing indexes against the tables registered earlier
 * through addReferencedDatabaseObject. Equality and hashing use only the plan handle.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.google.common.collect.ImmutableSet;
import com.google.gdata.util.common.base.Pair;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.QueryHandle;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDXPathUtil;

import gw.pl.util.ExceptionUtil;
import gw.pl.util.xml.DOMWriter;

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
  private String _queryPlanXML;
  private Document _document;
  private byte[] _queryHash;
  private byte[] _queryPlanHash;
  private QueryHandle _planHandle;
  private DMVQuery _dmvQuery;
  private int _planGenerationNum;

  /**
   * Usages reached by non-scan operators, kept in DMVObjectUsage's natural order, which also
   * decides what counts as a duplicate.
   */
  private final TreeSet<DMVObjectUsage> _referencedObjectUsages = new TreeSet<DMVObjectUsage>();
  /**
   * Usages reached by scan operators; addReferencedDatabaseObject removes an entry from the
   * referenced set when it is added here.
   */
  private final TreeSet<DMVObjectUsage> _scannedObjectUsages = new TreeSet<DMVObjectUsage>();
  /**
   * Maps a table name to its usage. addReferencedDatabaseObject fills it, and
   * buildMissingIndexGroupInfo reads it to match the table names found in MissingIndex elements.
   */
  private final Map<String, DMVTableUsage> _tableUsagesByName = new HashMap<String, DMVTableUsage>();

  private TFile _dmvShowPlanFile = null;
  private TFile _dmvPrettyPrintedPlanXMLFile = null;
  private DMVBindVariableValue[] _bindVariablesValues = null;
  private QueryHandle _queryHashHandle;
  private QueryHandle _queryPlanHashHandle;
  /**
   * Cost read from the StmtSimple element; getStatementSubTreeCost uses it only when no RelOp
   * nodes were parsed.
   */
  private BigDecimal _statementSubTreeCost;
  /**
   * Selected StmtSimple attributes, kept sorted by attribute name by the TreeMap.
   */
  private Map<String, String> _statementAttributes = new TreeMap<String, String>();
  private Set<DMVReasonForFlagging> _reasonsForFlagging = new TreeSet<DMVReasonForFlagging>();

  private boolean _createsSnapshot;
  /**
   * All RelOp nodes in the order the XPath query returned them; the first is treated as the top
   * operator for row count and subtree cost.
   */
  private List<DMVPlanRelopNode> _planRelopNodes = new ArrayList<DMVPlanRelopNode>();
  private Map<String, List<DMVPlanRelopNode>> _planRelopNodesByLogicalOperator = new HashMap<String, List<DMVPlanRelopNode>>();
  private Map<String, List<DMVPlanRelopNode>> _planRelopNodesByPhysicalOperator = new HashMap<String, List<DMVPlanRelopNode>>();
  /**
   * Maps a physical operator name to the distinct object pairs its nodes reference; the TreeMap
   * makes the keys iterate in sorted order.
   */
  private Map<String,Set<Pair<String,String>>> _referencedObjectPairsByPhysicalOperatorNames = new TreeMap<String,Set<Pair<String,String>>>();
  private final List<DMVMissingIndexGroup> _missingIndexGroups = new ArrayList<DMVMissingIndexGroup>();

  /**
   * Statement-prefixed attributes that getPlanEstimates leaves out of _statementAttributes.
   */
  private static final Set<String> STATEMENT_ATTRIBUTES_TO_IGNORE = ImmutableSet.of("StatementText", "StatementType");

  /**
   * Each expression is compiled on first use and reused by later calls on the same instance.
   */
  private XPathExpression _missingIndexGroupXPathExpression = null;
  private XPathExpression _relopXPathExpression = null;
  private XPathExpression _cursorPlanXPlXPathExpression = null;
  private XPathExpression _stmtSimpleXPathExpression = null;
  private XPathExpression _parameterListXPathExpression = null;

  /**
   * This is the only way to create a plan, and it passes every argument straight to the private
   * constructor. The plan is incomplete until setDMVQuery and finishInstantiation have been
   * called.
   */
  public static DMVPlan constructDMVPlan(byte[] planHandle,
                                         long executionCount,
                                         long totalWorkerTime, long lastWorkerTime, long minWorkerTime, long maxWorkerTime,
                                         long totalElapsedTime, long lastElapsedTime, long minElapsedTime, long maxElapsedTime,
                                         long totalPhysicalReads, long lastPhysicalReads,
                                         long minPhysicalReads, long maxPhysicalReads,
                                         long totalLogicalReads, long lastLogicalReads,
                                         long minLogicalReads, long maxLogicalReads,
                                         long totalLogicalWrites, long lastLogicalWrites,
                                         long minLogicalWrites, long maxLogicalWrites,
                                         long totalRows, long lastRows, long minRows, long maxRows,
                                         Timestamp creationTime, Timestamp lastExecutionTime,
                                         String queryPlanXML,
                                         Document document,
                                         byte[] queryHash, byte[] queryPlanHash,
                                         int planGenerationNum) {
    return new DMVPlan(planHandle,
                       executionCount,
                       totalWorkerTime, lastWorkerTime, minWorkerTime, maxWorkerTime,
                       totalElapsedTime, lastElapsedTime, minElapsedTime, maxElapsedTime,
                       totalPhysicalReads, lastPhysicalReads, minPhysicalReads, maxPhysicalReads,
                       totalLogicalReads, lastLogicalReads, minLogicalReads, maxLogicalReads,
                       totalLogicalWrites, lastLogicalWrites, minLogicalWrites, maxLogicalWrites,
                       totalRows, lastRows, minRows, maxRows,
                       creationTime, lastExecutionTime,
                       queryPlanXML, document, queryHash, queryPlanHash,
                       planGenerationNum);
  }

  private DMVPlan(byte[] planHandle,
                  long executionCount,
                  long totalWorkerTime, long lastWorkerTime, long minWorkerTime, long maxWorkerTime,
                  long totalElapsedTime, long lastElapsedTime, long minElapsedTime, long maxElapsedTime,
                  long totalPhysicalReads, long lastPhysicalReads,
                  long minPhysicalReads, long maxPhysicalReads,
                  long totalLogicalReads, long lastLogicalReads,
                  long minLogicalReads, long maxLogicalReads,
                  long totalLogicalWrites, long lastLogicalWrites,
                  long minLogicalWrites, long maxLogicalWrites,
                  long totalRows, long lastRows, long minRows, long maxRows,
                  Timestamp creationTime, Timestamp lastExecutionTime,
                  String queryPlanXML,
                  Document document,
                  byte[] queryHash, byte[] queryPlanHash,
                  int planGenerationNum) {
    super(executionCount,
          totalWorkerTime, lastWorkerTime, minWorkerTime, maxWorkerTime,
          totalElapsedTime, lastElapsedTime, minElapsedTime, maxElapsedTime,
          totalPhysicalReads, lastPhysicalReads, minPhysicalReads, maxPhysicalReads,
          totalLogicalReads, lastLogicalReads, minLogicalReads, maxLogicalReads,
          totalLogicalWrites, lastLogicalWrites, minLogicalWrites, maxLogicalWrites,
          totalRows, lastRows, minRows, maxRows,
          creationTime, lastExecutionTime);
    // Wraps the raw bytes. A handle object is always created here, so _planHandle is never null
    // afterwards and toString can call it directly.
    _planHandle = buildPlanHandle(planHandle);
    _queryPlanXML = queryPlanXML;
    _document = document;
    _queryHash = queryHash;
    _queryPlanHash = queryPlanHash;
    _planGenerationNum = planGenerationNum;
  }

  /**
   * Completes a plan: parses the document when present, builds both hash handles, then adds
   * _dmvQuery to the set kept for each handle in the two maps, creating a set on first use. The
   * query registered is whatever setDMVQuery stored before this call. Example: two plans that
   * share a query hash but have different plan hashes go into one set of the first map and into
   * two sets of the second.
   */
  void finishInstantiation(Map<QueryHandle, Set<DMVQuery>> topQueriesByQueryHashHandle,
                           Map<QueryHandle, Set<DMVQuery>> topQueriesByQueryPlanHashHandle) {
    // Without a document, no operators, estimates or snapshot flag are derived, so the getters
    // return empty collections or default values.
    if (_document != null) {
      getPlanEstimates();
      buildPlanRelopNodes();
      determineIfSnapshotCreated();
    }

    // These handles are built here rather than in the constructor, so until this runs both handle
    // getters return null.
    _queryHashHandle = buildPlanHandle(_queryHash);
    _queryPlanHashHandle = buildPlanHandle(_queryPlanHash);

    Set<DMVQuery> queries = topQueriesByQueryHashHandle.get(_queryHashHandle);
    if (queries == null) {
      queries = new HashSet<DMVQuery>();
      topQueriesByQueryHashHandle.put(_queryHashHandle, queries);
    }

    queries.add(_dmvQuery);

    queries = topQueriesByQueryPlanHashHandle.get(_queryPlanHashHandle);
    if (queries == null) {
      queries = new HashSet<DMVQuery>();
      topQueriesByQueryPlanHashHandle.put(_queryPlanHashHandle, queries);
    }

    queries.add(_dmvQuery);
  }

  private void buildPlanRelopNodes() {
    // The NodeId map is local to this call, so parent links resolve only within this plan.
    final Map<Integer, DMVPlanRelopNode> relopNodesByID = new HashMap<Integer, DMVPlanRelopNode>();
    final NodeList nodeList = getRelopNodeIterator();
    processRelOpNodes(relopNodesByID,
                      nodeList,
                      _planRelopNodes,
                      _planRelopNodesByLogicalOperator,
                      _planRelopNodesByPhysicalOperator,
                      _referencedObjectPairsByPhysicalOperatorNames);
  }

  /**
   * Walks the RelOp elements in list order. It creates a DMVPlanRelopNode for each one, linked to
   * its parent, and files it in the flat list, both operator maps and the referenced-object map. A
   * parent is found only if it was processed earlier in the list; otherwise the node gets a null
   * parent. Any exception, such as a missing NodeId or a non-numeric count, is rethrown as a
   * runtime exception.
   */
  public static void processRelOpNodes(final Map<Integer, DMVPlanRelopNode> relopNodesByID,
                                       final NodeList nodeList,
                                       final List<DMVPlanRelopNode> planRelopNodes,
                                       final Map<String, List<DMVPlanRelopNode>> planRelopNodesByLogicalOperator,
                                       final Map<String, List<DMVPlanRelopNode>> planRelopNodesByPhysicalOperator,
                                       final Map<String,Set<Pair<String,String>>> referencedObjectPairsByPhysicalOperatorNames) {
    try {
      for (int i = 0; i < nodeList.getLength(); i++) {
        final Node node = nodeList.item(i);
        // A null item ends the whole walk, and any nodes after it are left unprocessed.
        if (node == null) {
          return;
        }
        // The grandparent's NodeId is taken as the parent RelOp's id; when the grandparent has no
        // NodeId attribute, the node gets no parent.
        Node grandParentNode = node.getParentNode().getParentNode();
        final Node parentAttributeNode = grandParentNode.getAttributes().getNamedItem("NodeId");
        final Integer parentNodeId = parentAttributeNode == null ? null : Integer.parseInt(parentAttributeNode.getNodeValue());
        final NamedNodeMap attributes = node.getAttributes();
        final Integer nodeId = Integer.parseInt(attributes.getNamedItem("NodeId").getNodeValue());
        final DMVPlanRelopNode relopNode = DMVPlanRelopNode.getPlanRelopNode(node, parentNodeId == null ? null : relopNodesByID.get(parentNodeId));
        planRelopNodes.add(relopNode);
        String logicalOperator = relopNode.getLogicalOperator();
        List<DMVPlanRelopNode> logicalOperators = planRelopNodesByLogicalOperator.get(logicalOperator);
        if (logicalOperators == null) {
          logicalOperators = new ArrayList<DMVPlanRelopNode>();
          planRelopNodesByLogicalOperator.put(logicalOperator, logicalOperators);
        }
        logicalOperators.add(relopNode);

        String physicalOperator = relopNode.getPhysicalOperator();
        List<DMVPlanRelopNode> physicalOperators = planRelopNodesByPhysicalOperator.get(physicalOperator);
        if (physicalOperators == null) {
          physicalOperators = new ArrayList<DMVPlanRelopNode>();
          planRelopNodesByPhysicalOperator.put(physicalOperator, physicalOperators);
        }
        physicalOperators.add(relopNode);

        // Only operators that reference at least one object create an entry, so this map's keys
        // are a subset of the physical-operator keys.
        final Set<Pair<String,String>> referencedObjectPairsFromRelop = relopNode.getReferencedObjectPairsWithinDatabase();
        if (referencedObjectPairsFromRelop.size() > 0) {
          Set<Pair<String,String>> set = referencedObjectPairsByPhysicalOperatorNames.get(relopNode.getPhysicalOperator());
          if (set == null) {
            set = new HashSet<Pair<String,String>>();
            referencedObjectPairsByPhysicalOperatorNames.put(relopNode.getPhysicalOperator(), set);
          }
          set.addAll(referencedObjectPairsFromRelop);
        }
        // The node is registered after it is created so that later children can find it as their
        // parent.
        relopNodesByID.put(nodeId, relopNode);

        final NodeList childNodes = node.getChildNodes();
        for (int childCtr = 0; childCtr < childNodes.getLength(); childCtr++) {
          final Node childNode = childNodes.item(childCtr);
          // When a node has no RunTimeInformation child, its actual-thread and actual-row setters
          // are never called.
          if (childNode.getNodeName().equals("RunTimeInformation")) {
            int numThreads = 0;
            long actualRows = 0;
            final NodeList grandchildNodes = childNode.getChildNodes();
            for (int grandchildCtr = 0; grandchildCtr < grandchildNodes.getLength(); grandchildCtr++) {
              final Node grandchildNode = grandchildNodes.item(grandchildCtr);
              // There is one counter element per thread. For example, three elements with
              // ActualRows 10, 0 and 5 give 3 threads and 15 rows. Each element must carry
              // ActualRows or parsing fails.
              if (grandchildNode.getNodeName().equals("RunTimeCountersPerThread")) {
                numThreads++;
                final Node actualRowsNode = grandchildNode.getAttributes().getNamedItem("ActualRows");
                actualRows += Long.parseLong(actualRowsNode.getNodeValue());
              }
            }
            relopNode.setActualNumThreads(numThreads);
            relopNode.setActualRows(actualRows);
          }
        }
      }
    }
    catch(Exception e) {
      throw ExceptionUtil.convertToRuntimeException(e);
    }
  }

  /**
   * Reads every MissingIndexGroup into a DMVMissingIndexGroup holding its Impact and the indexes
   * for tables known to this plan. Tables must be registered through addReferencedDatabaseObject
   * first. MissingIndex elements for other tables are dropped, but their group is still added,
   * possibly with an empty list. Each resolved index also has this plan added to it.
   */
  void buildMissingIndexGroupInfo() {
    final NodeList missingIndexGroupNodes = getMissingIndexGroupIterator();
    try {
      for (int i = 0; i < missingIndexGroupNodes.getLength(); i++) {
        final Node missingIndexGroupNode = missingIndexGroupNodes.item(i);
        if (missingIndexGroupNode == null) {
          return;
        }
        final String impactAsString = missingIndexGroupNode.getAttributes().getNamedItem("Impact").getNodeValue();
        final BigDecimal impact = new BigDecimal(impactAsString);
        List<DMVMissingIndex> missingIndexes = new ArrayList<DMVMissingIndex>();
        final NodeList missingIndexNodes = missingIndexGroupNode.getChildNodes();
        for (int indexCtr = 0; indexCtr < missingIndexNodes.getLength(); indexCtr++) {
          final Node missingIndexNode = missingIndexNodes.item(indexCtr);
          if (missingIndexNode.getNodeType() != Node.ELEMENT_NODE) {
            continue;
          }
          assert missingIndexNode.getNodeName().equals("MissingIndex");
          String tableName = missingIndexNode.getAttributes().getNamedItem("Table").getNodeValue();
          // Strips the first and last characters, so "[Orders]" becomes "Orders", to match the
          // keys of _tableUsagesByName.
          tableName = tableName.substring(1, tableName.length() - 1);
          DMVTableUsage tableUsage = _tableUsagesByName.get(tableName);
          if (tableUsage != null) {
            List<DMVMissingIndexColumn> equalityKeyColumns = new ArrayList<DMVMissingIndexColumn>();
            List<DMVMissingIndexColumn> inequalityKeyColumns = new ArrayList<DMVMissingIndexColumn>();
            List<DMVMissingIndexColumn> includeColumns = new ArrayList<DMVMissingIndexColumn>();
            // Text and comment nodes, as in an indented plan, are skipped; every element is expected
            // to carry a Usage attribute.
            for (int colGroupCtr = 0; colGroupCtr < missingIndexNode.getChildNodes().getLength(); colGroupCtr++) {
              final Node columnGroupNode = missingIndexNode.getChildNodes().item(colGroupCtr);
              if (columnGroupNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
              }
              // Usage picks which list receives the columns; only EQUALITY, INEQUALITY and INCLUDE
              // are handled.
              final String missingIndexTypeString = columnGroupNode.getAttributes().getNamedItem("Usage").getNodeValue();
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
                final Node columnNode = columnGroupNode.getChildNodes().item(colCtr);
                if (columnNode.getNodeType() != Node.ELEMENT_NODE) {
                  continue;
                }
                String columnName = columnNode.getAttributes().getNamedItem("Name").getNodeValue();
                // Strips the first and last characters the same way as the table name; the table
                // usage then supplies the column object for the stripped name.
                columnName = columnName.substring(1, columnName.length() - 1);
                DMVMissingIndexColumn indexColumn = tableUsage.getMissingIndexColumn(columnName);
                indexColumns.add(indexColumn);
              }
            }

            // Asks the table usage for the index matching these three column lists, each in
            // document order, and records this plan on that index.
            DMVMissingIndex missingIndex = tableUsage.getMissingIndex(equalityKeyColumns, inequalityKeyColumns, includeColumns);
            missingIndex.addPlan(this);
            missingIndexes.add(missingIndex);
          }
        }

        DMVMissingIndexGroup missingIndexGroup = new DMVMissingIndexGroup(impact, missingIndexes);
        _missingIndexGroups.add(missingIndexGroup);
      }
    }
    catch(Exception e) {
      throw ExceptionUtil.convertToRuntimeException(e);
    }
  }

  public List<DMVMissingIndexGroup> getMissingIndexGroups() {
    return _missingIndexGroups;
  }

  /**
   * Formats the stored document; the raw XML string is kept separately in _queryPlanXML.
   */
  public String getPrettyPrintedXML() {
    return DOMWriter.documentToPrettyString(_document);
  }

  public List<DMVPlanRelopNode> getPlanRelopNodes() {
    return _planRelopNodes;
  }

  public Map<String, List<DMVPlanRelopNode>> getPlanRelopNodesByLogicalOperator() {
    return _planRelopNodesByLogicalOperator;
  }

  public Map<String, List<DMVPlanRelopNode>> getPlanRelopNodesByPhysicalOperator() {
    return _planRelopNodesByPhysicalOperator;
  }

  /**
   * True when at least one group was built, even a group whose tables were all unknown.
   */
  public boolean hasPotentiallyMissingIndexes() {
    return _missingIndexGroups.size() > 0;
  }

  public Map<String,Set<Pair<String,String>>> getReferencedObjectPairsByPhysicalOperatorNames() {
    return _referencedObjectPairsByPhysicalOperatorNames;
  }

  /**
   * Sets _createsSnapshot only when a CursorPlan element exists and its CursorActualType is
   * exactly SnapShot; otherwise the flag stays false.
   */
  private void determineIfSnapshotCreated() {
    if (_cursorPlanXPlXPathExpression == null) {
      _cursorPlanXPlXPathExpression = PDXPathUtil.getXPathExpression("//CursorPlan");
    }

    final Node cursorPlanNode = PDXPathUtil.getNode(_cursorPlanXPlXPathExpression, _document, "//CursorPlan", "Finds CursorPlan node, if any, in order to determine if a SnapShot was created");
    if (cursorPlanNode == null) {
      return;
    }

    final Node cursorActualTypeItem = cursorPlanNode.getAttributes().getNamedItem("CursorActualType");
    if (cursorActualTypeItem == null) {
      return;
    }

    _createsSnapshot = cursorActualTypeItem.getNodeValue().equals("SnapShot");
  }

  private NodeList getRelopNodeIterator() {
    if (_relopXPathExpression == null) {
      _relopXPathExpression = PDXPathUtil.getXPathExpression("//RelOp");
    }

    return PDXPathUtil.getNodeList(_relopXPathExpression, _document, "//RelOp", "Finds RelOp nodes in query plan");
  }

  private NodeList getMissingIndexGroupIterator() {
    if (_missingIndexGroupXPathExpression == null) {
      _missingIndexGroupXPathExpression = PDXPathUtil.getXPathExpression("//MissingIndexGroup");
    }

    return PDXPathUtil.getNodeList(_missingIndexGroupXPathExpression, _document, "//MissingIndexGroup", "Finds MissingIndexGroup nodes in query plan");
  }

  /**
   * Takes the StmtSimple element that PDXPathUtil.getNode returns for the cost filter and parses
   * its StatementSubTreeCost as a BigDecimal. It then copies every attribute whose name starts
   * with Statement, plus CardinalityEstimationModelVersion, except StatementText and
   * StatementType. A non-numeric cost throws NumberFormatException.
   */
  private void getPlanEstimates() {
    if (_stmtSimpleXPathExpression == null) {
      _stmtSimpleXPathExpression = PDXPathUtil.getXPathExpression("//StmtSimple[@StatementSubTreeCost]");
    }

    final Node nodeWithEstimates = PDXPathUtil.getNode(_stmtSimpleXPathExpression, _document, "//StmtSimple[@StatementSubTreeCost]", "Finds cost estimates for a query plan");
    if (nodeWithEstimates != null) {
      final NamedNodeMap namedNodeMap = nodeWithEstimates.getAttributes();
      final Node sstcNode = namedNodeMap.getNamedItem("StatementSubTreeCost");
      _statementSubTreeCost = new BigDecimal(sstcNode.getNodeValue());
      for (int ctr = 0; ctr < namedNodeMap.getLength(); ctr++) {
        final Node node = namedNodeMap.item(ctr);
        final String attributeName = node.getNodeName();
        if (attributeName.startsWith("Statement") || attributeName.equals("CardinalityEstimationModelVersion")) {
          if (!STATEMENT_ATTRIBUTES_TO_IGNORE.contains(attributeName)) {
            final String value = node.getNodeValue();
            _statementAttributes.put(attributeName, value);
          }
        }
      }
    }
  }

  /***
   *  Evidently bind variable values are stored by SQL server in the <ParameterList>.<ColumnReference>
   *  elements as attributes: Column='@C' and ParameterCompiledValue='42'
   *  It is unclear how to determine if the value is all from the sniffed value or if the developer
   *  actually set the value.  The idea is to report back the string for each bind variable name.
   *  There are many of these sniffed parameters per bind variable.
   */
  private void parsePlanForParameters() {
    // check for bind variables in the query.  If not, then we don't need to
    // waste time looking for sniffed parameter values
    if ((_document == null) || (_dmvQuery == null) || (_dmvQuery.getSqlText().indexOf('@') == -1)) {
      // In this case _bindVariablesValues stays null, so callers must handle a null array.
      return;
    }

    String xpathExForObjects = ".//ParameterList";
    if (_parameterListXPathExpression == null) {
      _parameterListXPathExpression = PDXPathUtil.getXPathExpression(".//ParameterList");
    }
    NodeList paramListNodes = PDXPathUtil.getNodeList(_parameterListXPathExpression, _document, ".//ParameterList", "Finds the sniffed parameters for a query plan");

    try {
      if ((paramListNodes == null) || (paramListNodes.getLength() == 0)) { // there are no bind variables
        return;
      }

      List<DMVBindVariableValue> bindVarList = new ArrayList<DMVBindVariableValue>();
      for (int paramListIndex = 0; paramListIndex < paramListNodes.getLength(); paramListIndex++) {
        Node paramListNode = paramListNodes.item(paramListIndex);
        NodeList colRefNodes = paramListNode.getChildNodes();
        // An empty ParameterList ends the method without storing anything, including values
        // already gathered from earlier lists.
        if ((colRefNodes == null) || (colRefNodes.getLength() == 0)) { // there are no bind variables
          return;
        }

        int numParams = colRefNodes.getLength();
        // The children include text nodes, whose DOM attribute map is null, so those nodes are
        // skipped below.
        for (int i = 0; i < numParams; i++) {
          Node colRefNode = colRefNodes.item(i);
          NamedNodeMap attribMap = colRefNode.getAttributes();
          if (attribMap != null) {
            Node colValue = attribMap.getNamedItem("Column");
            Node compValue = attribMap.getNamedItem("ParameterCompiledValue");
            // skip entries lacking either the name or the compiled value
            if ((colValue != null) && (compValue != null)) {
              bindVarList.add(new DMVBindVariableValue(colValue.getNodeValue(), compValue.getNodeValue()));
            }
          }
        }
      }
      // Sorted by DMVBindVariableValue's natural order; duplicates gathered from several lists are
      // kept.
      Collections.sort(bindVarList);
      DMVBindVariableValue[] dmvBindVariableValues = bindVarList.toArray(new DMVBindVariableValue[bindVarList.size()]);
      setBindVariablesValues(dmvBindVariableValues);
    }
    catch(Exception e) {
      throw ExceptionUtil.convertToRuntimeException(e);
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
   * Sums the CPU estimate of every RelOp node, including nested ones, so each operator counts
   * once; the result is zero when no nodes were parsed.
   */
  @Override
  public BigDecimal getTotalEstimatedCPUCost() {
    BigDecimal estimate = BigDecimal.ZERO;
    for(DMVPlanRelopNode relopNode : _planRelopNodes) {
      estimate = estimate.add(relopNode.getEstimatedCPU());
    }
    return estimate;
  }

  @Override
  public BigDecimal getTotalEstimatedIOCost() {
    BigDecimal estimate = BigDecimal.ZERO;
    for(DMVPlanRelopNode relopNode : _planRelopNodes) {
      estimate = estimate.add(relopNode.getEstimatedIO());
    }
    return estimate;
  }

  /**
   * The first node in the list stands for the output rows of the whole statement.
   */
  @Override
  public BigDecimal getEstimatedRowCount() {
    if (_planRelopNodes.size()==0) {
      return BigDecimal.ZERO;
    }
    return _planRelopNodes.get(0).getEstimatedRows();
  }

  /**
   * True when some node uses physicalOp with a logical operator other than logicalOp. For example,
   * a node with physical operator "Hash Match" and logical operator "Aggregate" matches when
   * logicalOp is "Inner Join". Names are compared exactly, including case.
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
   * Prefers the top RelOp's subtree cost and falls back to the StmtSimple value, which is null
   * when neither was found.
   */
  @Override
  public BigDecimal getStatementSubTreeCost() {
    final DMVPlanRelopNode topNode = _planRelopNodes.size() > 0 ? _planRelopNodes.get(0) : null;
    return topNode != null ? topNode.getEstimatedTotalSubtreeCost() : _statementSubTreeCost;
  }

  public Map<String, String> getStatementAttributes() {
    return _statementAttributes;
  }

  public Node getDocument() {
    return _document;
  }

  /**
   * Builds an anchor id by dropping the first two characters of the handle's string form and
   * prefixing "plan". getPlanLink appends this id after a hash sign to the query's first link.
   */
  public String getPlanAnchor() {
    if (_planHandle == null) {
      return null;
    }

    return "plan" + _planHandle.toString().substring(2);
  }

  /**
   * Returns null until setDMVQuery has attached a query.
   */
  public String getPlanLink() {
    if (_dmvQuery == null) {
      return null;
    }
    return _dmvQuery.getQueryLink(0) + "#" + getPlanAnchor();
  }

  public String getQueryPlanXML() {
    return _queryPlanXML;
  }

  private QueryHandle buildPlanHandle(byte[] planHandle) {
    return new QueryHandle(planHandle);
  }

  public QueryHandle getPlanHandle() {
    return _planHandle;
  }

  public QueryHandle getQueryHashHandle() {
    return _queryHashHandle;
  }

  public QueryHandle getQueryPlanHashHandle() {
    return _queryPlanHashHandle;
  }

  public DMVQuery getDMVQuery() {
     return _dmvQuery;
   }

  /**
   * Also parses the bind-variable values, which need both the query's SQL text and the document;
   * calling it again parses them again for the new query.
   */
  public void setDMVQuery(DMVQuery query) {
    _dmvQuery = query;
    parsePlanForParameters();
  }

  /**
   * Records the object's table usage by name for later missing-index matching, then files the
   * usage by operation. A scan moves it into the scanned set and out of the referenced set; any
   * other operation adds it to the referenced set. A later non-scan reference can put it back into
   * the referenced set as well.
   */
  public void addReferencedDatabaseObject(DMVPlanObjectReference planObjectReference) {
    final DMVObjectUsage referencedObjectUsage = planObjectReference.getDmvDatabaseObject();
    _tableUsagesByName.put(referencedObjectUsage.getTableName(), referencedObjectUsage.getTableUsage());
    if (planObjectReference.isScanOperation()) {
      _scannedObjectUsages.add(referencedObjectUsage);
      _referencedObjectUsages.remove(referencedObjectUsage);
    }
    else {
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
   * Builds a new HashSet, so each usage appears once and changes to the result leave the plan's
   * sets untouched. Its iteration order is not the sorted order of the source sets.
   */
  public Set<DMVObjectUsage> getReferencedAndScannedDatabaseObjects() {
    Set<DMVObjectUsage> set = new HashSet<DMVObjectUsage>();
    set.addAll(_referencedObjectUsages);
    set.addAll(_scannedObjectUsages);
    return set;
  }

  public Map<String, DMVTableUsage> getTableUsagesByName() {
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
   * Collects each reason's abbreviation into a sorted, de-duplicated set and returns its bracketed
   * list form; for example, abbreviations X, B and X give "[B, X]". With no reasons it returns an
   * empty string rather than "[]".
   */
  public static String getReasonsForFlaggingAbbreviations(Set<DMVReasonForFlagging> reasonsForFlagging) {
    if (reasonsForFlagging.size() == 0) {
      return "";
    }

    final Set<String> abbreviations = new TreeSet<String>();
    for(DMVReasonForFlagging reason : reasonsForFlagging) {
      abbreviations.add(reason.getDisplayAbbreviation());
    }

    return abbreviations.toString();
  }

  public void addReasonForFlagging(DMVReasonForFlagging reasonForFlagging) {
    _reasonsForFlagging.add(reasonForFlagging);
  }

  public static Comparator<DMVPlan> getTotalElapsedTimeDescComparator() {
    return new TotalElapsedTimeDescComparator();
  }

  public int getPlanGenerationNum() {
    return _planGenerationNum;
  }

  /**
   * Orders plans by total elapsed time, largest first: 500 against 200 returns -1, so 500 sorts
   * first, and equal times return 0. Using comparisons instead of subtracting the two longs avoids
   * overflow.
   */
  private static class TotalElapsedTimeDescComparator implements Comparator<DMVPlan> {
    @Override
    public int compare(DMVPlan plan1, DMVPlan plan2) {
      final long totalElapsedTime1 = plan1.getTotalElapsedTime();
      final long totalElapsedTime2 = plan2.getTotalElapsedTime();
      if (totalElapsedTime1 == totalElapsedTime2) {
        return 0;
      }

      if (totalElapsedTime1 > totalElapsedTime2) {
        return -1;
      }

      return 1;
    }
  }

  /**
   * Two plans are equal when their plan handles are equal, which matches hashCode; statistics and
   * the document are ignored.
   */
  @Override public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }

    DMVPlan dmvPlan = (DMVPlan) o;

    return !(_planHandle != null ? !_planHandle.equals(dmvPlan._planHandle) : dmvPlan._planHandle != null);

  }

  private static final String HEXES = "0123456789ABCDEF";

  private static String getHexString(byte[] raw) {
    if (raw == null) {
      return null;
    }

    StringBuilder hex = new StringBuilder(2 * raw.length);
    for (byte b : raw) {
      hex.append(HEXES.charAt((b & 0xF0) >> 4))
        .append(HEXES.charAt((b & 0x0F)));
    }

    return hex.toString();
  }


  @Override public int hashCode() {
    return _planHandle != null ? _planHandle.hashCode() : 0;
  }

  /**
   * Delegates to the plan handle, which the constructor always sets.
   */
  @Override public String toString() {
    return _planHandle.toString();
  }

  public byte[] getQueryHash() {
    return _queryHash;
  }
}
