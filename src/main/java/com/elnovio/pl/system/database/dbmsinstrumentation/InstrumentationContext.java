package com.elnovio.pl.system.database.dbmsinstrumentation;

import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;

import gw.datatype.GWJdbcType;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* This interface encapsulates the methods that may be called from an instrumenter to
* execute a SQL statement and obtain the results
*/
public interface InstrumentationContext {

  /**
   * Executes the given query and captures statistics on that query for reporting in the HTML files
   * @param returnTypes an array of return types for the query results (must be a subset of the columns)
   * @param query the query to execute
   * @param description a description for the query
   * @param accessedTableNames the names of the tables to be accessed in the query
   * @return the results of the query
   */
  public List<Object[]> read(GWJdbcType[] returnTypes, String query, String description, Collection<String> accessedTableNames);

  /**
   * Executes the given query and captures statistics on that query for reporting in the HTML files
   * @param returnTypes an array of return types for the query results (must be a subset of the columns)
   * @param pssh the prepared query to execute
   * @param description a description for the query
   * @param accessedTableNames the names of the tables to be accessed in the query
   * @return the results of the query
   */
  public List<Object[]> read(GWJdbcType[] returnTypes, PreparedSelectStatementHandler pssh, String description, Collection<String> accessedTableNames);

  /**
   * Executes the given query and captures statistics on that query for reporting in the HTML files
   * @param returnTypes an array of arrays of return types for the stored procedure.  The first list is a list of parameter types and the
   * second is a list of return types (must be a subset of the returned columns)
   * @param procedureCallText the text of the procedure to execute
   * @param description a description for the query
   * @return the results of the query
   */
  public List[] call(GWJdbcType[][] returnTypes, String procedureCallText, String description);

  /**
   * Executes the given select integer query and captures statistics on that query for reporting in the HTML files
   * @param query the query to execute
   * @param description a description for the query
   * @param accessedTableNames the names of the tables to be accessed in the query
   * @return The resulting integer
   */
  public Integer selectInteger(String query, String description, Collection<String> accessedTableNames);

  /**
   * Executes the given select long query and captures statistics on that query for reporting in the HTML files
   * @param query the query to execute
   * @param description a description for the query
   * @param accessedTableNames the names of the tables to be accessed in the query
   * @return The resulting long
   */
  public Long selectLong(String query, String description, Collection<String> accessedTableNames);

  /**
   * Returns the errors recorded by the instrumenter since the start of instrumentation
   * @return the recorded errors
   */
  public List<DBMSInstrumentationError> getErrors();

  /**
   * Returns the instrumentation queries that have been executed since the start of instrumentation
   * @return the instrumentation queries that have been executed since the start of instrumentation
   */
  public List<InstrumentedInstrumentationQuery> getInstrumentedQueries();

  /**
   * Returns the accessed system table names during this queries on the expression since the start of instrumentation
   * @return the accessed system table names
   */
  public Set<String> getAccessedSystemTableNames();

  /**
   * Returns an XPath expression for the specified query so that it can be reused in the future
   * @param xPath the XPath to be used for evaluation
   * @return the XPath expression
   */
  public XPathExpression getXPathExpression(String xPath);
  /**
   * Evaluates the specified XPath expression on the context node.
   * @param expr the xpath expression to evaluate
   * @param node the context node
   * @param xPath the XPath to be used for evaluation for statistic reporting purposes
   * @param description a description for the query
   * @return the results of the XPath expression
   */
  public NodeList getNodeList(XPathExpression expr, Node node, String xPath, String description);
  /**
   * Evaluates the specified XPath expression on the context node.
   * @param expr the xpath expression to evaluate
   * @param node the context node
   * @param xPath the XPath to be used for evaluation for statistic reporting purposes
   * @param description a description for the query
   * @return the results of the XPath expression
   */
  public Node getNode(XPathExpression expr, Node node, String xPath, String description);

  /**
   * Returns the XPath queries that have been executed since the start of instrumentation, with their execution counts
   * @return the XPath queries that have been executed since the start of instrumentation, with their execution counts
   */
  public Map<InstrumentedInstrumentationXPath, Integer> getXpathQueryInstances();
}
