package com.elnovio.pl.system.database.dbmsinstrumentation;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.datatype.JdbcType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* This class is used to store the context for the execution of DBMS instrumentations
*/
public class InstrumentationContextBase implements InstrumentationContext {
  // Data members
  private long _startTime = PLDependencies.getSystemClock().currentTimeMillis();
  /**
   * Sum in milliseconds of each tracked call's own duration. Calls from several threads that
   * overlap are each counted, so this can exceed getTotalElapsedTime.
   */
  private long _elapsedDBTime;
  /**
   * One entry is added per read, call or selectInteger, in the order the calls finish.
   */
  private List<InstrumentedInstrumentationQuery> _instrumentedQueries = new ArrayList<InstrumentedInstrumentationQuery>();
  private TableNameTracker _tableNameTracker = new TableNameTracker();
  /**
   * Counts are keyed by InstrumentedInstrumentationXPath equality. Only getNodeList adds to this
   * map.
   */
  private Map<InstrumentedInstrumentationXPath, Integer> _xpathQueryInstances = new HashMap<InstrumentedInstrumentationXPath, Integer>();
  private XPath _xpath = XPathFactory.newInstance().newXPath();

  /**
   * Returns the total elapsed time
   * @return the total elapsed time
   */
  public long getTotalElapsedTime() {
    // Milliseconds since this context was constructed.
    return PLDependencies.getSystemClock().currentTimeMillis() - _startTime;
  }

  /**
   * Returns the total elapsed time during queries
   * @return the total elapsed time during queries
   */
  public long getElapsedDBTime() {
    return _elapsedDBTime;
  }

  /**
   * Returns the elapsed time for instrumentation queries
   * @return the elapsed time for instrumentation queries
   */
  public long getElapsedTimeForInstrumentationQueries() {
    // Returns the same value as getElapsedDBTime.
    return _elapsedDBTime;
  }

  /**
   * Returns the number of instrumentation queries
   * @return The number of instrumentation queries
   */
  public int getNumInstrumentationQueries() {
    return _instrumentedQueries.size();
  }



  /**
   * Returns the instrumentation queries that have been executed since the start of instrumentation
   * @return the instrumentation queries that have been executed since the start of instrumentation
   */
  public List<InstrumentedInstrumentationQuery> getInstrumentedQueries() {
    return _instrumentedQueries;
  }

  /**
   * Returns the XPath queries that have been executed since the start of instrumentation, with their execution counts
   * @return the XPath queries that have been executed since the start of instrumentation, with their execution counts
   */
  public Map<InstrumentedInstrumentationXPath, Integer> getXpathQueryInstances() {
    return _xpathQueryInstances;
  }

  /**
   * Returns the accessed system table names during this queries on the expression since the start of instrumentation
   * @return the accessed system table names
   */
  public Set<String> getAccessedSystemTableNames() {
    // Live set of lower-cased, sorted, duplicate-free names.
    return _tableNameTracker.getTableNames();
  }

  /**
   * Executes the given query and captures statistics on that query for reporting in the HTML files using no parameters
   * @param returnTypes an array of return types for the query results (must be a subset of the columns)
   * @param query the query to execute
   * @param description a description for the query
   * @return the results of the query
   */
  public List<Object[]> read(JdbcType[] returnTypes, String query, String description) {
    // The start time is taken before the database call and the end time inside trackStats, so the
    // recorded duration covers the read.
    Date startTime = PLDependencies.getSystemClock().getDateTime();
    List<Object[]> results = DatabaseDependencies.getDatabase().read(returnTypes, query);
    // This overload records no accessed tables.
    return trackStats(startTime, results, query, description, Collections.<String>emptyList());
  }

  /**
   * Executes the given query and captures statistics on that query for reporting in the HTML files
   * @param returnTypes an array of arrays of return types for the stored procedure.  The first list is a list of parameter types and the
   * second is a list of return types (must be a subset of the returned columns)
   * @param procedureCallText the text of the procedure to execute
   * @param description a description for the query
   * @return the results of the query
   */
  public List[] call(JdbcType[][] returnTypes, String procedureCallText, String description) {
    Date startTime = PLDependencies.getSystemClock().getDateTime();
    List[] results = DatabaseDependencies.getDatabase().call(returnTypes, procedureCallText);
    Date endTime = PLDependencies.getSystemClock().getDateTime();
    _elapsedDBTime += endTime.getTime()- startTime.getTime();
    // The row count recorded here is results.length, the number of result lists, not the number of
    // rows. No table names are added to the tracker.
    _instrumentedQueries.add(new InstrumentedInstrumentationQuery(startTime, endTime, results.length, procedureCallText, description,
                             Thread.currentThread().getName(), Collections.<String>emptySet()));
    return results;
  }

  /**
   * Executes the given query and captures statistics on that query for reporting in the HTML files using no parameters
   * @param returnTypes an array of return types for the query results (must be a subset of the columns)
   * @param query the query to execute
   * @param description a description for the query
   * @param accessedTableNames the names of the tables to be accessed in the query
   * @return the results of the query
   */
  public List<Object[]> read(JdbcType[] returnTypes, String query, String description, Collection<String> accessedTableNames) {
    Date startTime = PLDependencies.getSystemClock().getDateTime();
    List<Object[]> results = DatabaseDependencies.getDatabase().read(returnTypes, query);
    return trackStats(startTime, results, query, description, accessedTableNames);
  }

  /**
   * Executes the given query and captures statistics on that query for reporting in the HTML files
   * @param returnTypes an array of return types for the query results (must be a subset of the columns)
   * @param pssh the prepared query to execute
   * @param description a description for the query
   * @param accessedTableNames the names of the tables to be accessed in the query
   * @return the results of the query
   */
  public List<Object[]> read(JdbcType[] returnTypes, PreparedSelectStatementHandler pssh, String description, Collection<String> accessedTableNames) {
    Date startTime = PLDependencies.getSystemClock().getDateTime();
    List<Object[]> results = DatabaseDependencies.getDatabase().read(returnTypes, pssh);
    // The text from pssh.getSQLString() is what gets recorded as the query.
    return trackStats(startTime, results, pssh.getSQLString(), description, accessedTableNames);
  }

  /**
   * Executes the given select integer query and captures statistics on that query for reporting in the HTML files
   * @param query the query to execute
   * @param description a description for the query
   * @param accessedTableNames the names of the tables to be accessed in the query
   * @return The resulting integer
   */
  public Integer selectInteger(String query, String description, Collection<String> accessedTableNames) {
    Date startTime = PLDependencies.getSystemClock().getDateTime();
    Integer result = DatabaseDependencies.getDatabase().selectInteger(query);
    // The single integer is wrapped as one row, so trackStats records a row count of 1 even when
    // the result is null.
    List<Object[]> results = new ArrayList<Object[]>();
    results.add(new Object[] { result });
    trackStats(startTime, results, query, description, accessedTableNames);
    return result;
  }

/**
   * Returns an XPath expression for the specified query so that it can be reused in the future
   * @param xPath the xpath to be used for evaluation
   * @return the XPath expression
   */
  public XPathExpression getXPathExpression(String xPath) {
    try {
      // A compiled expression can be evaluated many times without recompiling. The checked
      // exception is wrapped so the interface methods need not declare it.
      return _xpath.compile(xPath);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Evaluates the specified XPath expression on the context node.
   * @param expr the xpath expression to evaluate
   * @param node the context node
   * @param xPath the xpath to be used for evaluation for statistic reporting purposes
   * @param description a description for the query
   * @return the results of the XPath expression
   */
  public NodeList getNodeList(XPathExpression expr, Node node, String xPath, String description) {
    // The execution is counted before evaluation, so an evaluation that throws is still counted.
    addInstrumentedXPath(node, xPath, description, true);
    try {
      return (NodeList) expr.evaluate(node, XPathConstants.NODESET);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Evaluates the specified XPath expression on the context node.
   * Single node lookups are not recorded in the XPath statistics.
   * @param expr the xpath expression to evaluate
   * @param node the context node
   * @param xPath the xpath to be used for evaluation for statistic reporting purposes
   * @param description a description for the query
   * @return the results of the XPath expression
   */
  public Node getNode(XPathExpression expr, Node node, String xPath, String description) {
    try {
      return (Node) expr.evaluate(node, XPathConstants.NODE);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The key is the context node's name plus xPath, description and the iterator flag. The first
   * execution stores 1 and each repeat adds 1. A null node throws NullPointerException.
   */
  private void addInstrumentedXPath(Node node, String xPath, String description, boolean nodeIterator) {
    InstrumentedInstrumentationXPath iixp = new InstrumentedInstrumentationXPath(node.getNodeName(), xPath, description, nodeIterator);
    Integer numExecutions = _xpathQueryInstances.get(iixp);
    if (numExecutions == null) {
      _xpathQueryInstances.put(iixp, 1);
    }
    else {
      _xpathQueryInstances.put(iixp, numExecutions + 1);
    }
  }

  /**
   * Tracks stats on the executed query
   * @param startTime The start time for the query
   * @param results the results of the query
   * @param query the executed query
   * @param description the description of the query
   * @param accessedTableNames the names of the tables to be accessed in the query
   * @return the results from the query
   */
  private synchronized List<Object[]> trackStats(Date startTime, List<Object[]> results, String query, String description, Collection<String> accessedTableNames) {
    // Synchronized so that concurrent reads update the elapsed time, query list and table tracker
    // one at a time.
    Date endTime = PLDependencies.getSystemClock().getDateTime();
    _elapsedDBTime += endTime.getTime()-startTime.getTime();
    _instrumentedQueries.add(new InstrumentedInstrumentationQuery(startTime, endTime, results.size(), query, description,
                            Thread.currentThread().getName(), accessedTableNames));
    // accessedTableNames must not be null. An empty collection adds nothing.
    _tableNameTracker.addTableNames(accessedTableNames);

    return results;
  }

  /**
   * Tracks tables names
   */
  private class TableNameTracker {
    /**
     * The TreeSet keeps names sorted and unique. With the lower-casing in addTableName, "Foo" and
     * "FOO" become one entry. A null name throws NullPointerException.
     */
    private Set<String> _tableNames = new TreeSet<String>();

    /**
     * Adds a table name to the list
     * @param tableName the name of the table to be added
     */
    public void addTableName(String tableName) {
      _tableNames.add(tableName.toLowerCase());
    }

    /**
     * Returns the list of table names
     * @return the list of table names
     */
    public Set<String> getTableNames() {
      return _tableNames;
    }

    /**
     * Adds the table names
     * @param tableNames the table names to be added
     */
    public void addTableNames(Collection<String> tableNames) {
      for (String tableName : tableNames) {
        addTableName(tableName);
      }
    }
  }

}
