/*
 * Wraps each database read and call made through the shared database accessor, recording for every
 * query its start and end times, row count, SQL text, description, thread name and touched table
 * names, and counts XPath node-list evaluations. Each read notes a start time, runs the accessor,
 * then hands off to one of two trackStats overloads, which add the elapsed milliseconds to a
 * running total, append a query record and feed the table-name tracker. The call method does the
 * same timing inline but leaves the tracker alone. All state is created in the constructor, and
 * the getters return the live collections themselves.
 */
package com.elnovio.pl.system.database.dbmsinstrumentation;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.datatype.GWJdbcType;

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

public class InstrumentationContextBase implements InstrumentationContext {
    /**
     * Fixed at construction; getTotalElapsedTime measures wall time from this point.
     */
    private long _startTime;
    /**
     * Running sum of per-query durations in milliseconds, added to by both trackStats overloads
     * and by call; setElapsedDBTime overwrites the whole total.
     */
    private long _elapsedDBTime;
    private List<InstrumentedInstrumentationQuery> _instrumentedQueries;
    private TableNameTracker _tableNameTracker;
    private Map<InstrumentedInstrumentationXPath, Integer> _xpathQueryInstances;
    private XPath _xpath;
    private List<DBMSInstrumentationError> _errors;

    public InstrumentationContextBase() {
        _startTime = PLDependencies.getSystemClock().currentTimeMillis();
        _instrumentedQueries = new ArrayList<InstrumentedInstrumentationQuery>();
        _tableNameTracker = new TableNameTracker();
        _xpathQueryInstances = new HashMap<InstrumentedInstrumentationXPath, Integer>();
        // Single XPath object that compiles every expression handed to getXPathExpression.
        _xpath = XPathFactory.newInstance().newXPath();
        _errors = new ArrayList<DBMSInstrumentationError>();
    }

    /**
     * Example: built at clock 1000 ms and asked at 4500 ms, this returns 3500.
     */
    public long getTotalElapsedTime() {
        return PLDependencies.getSystemClock().currentTimeMillis() - _startTime;
    }

    public long getElapsedDBTime() {
        return _elapsedDBTime;
    }

    public void setElapsedDBTime(long elapsedDBTime) {
        _elapsedDBTime = elapsedDBTime;
    }

    /**
     * Same total as getElapsedDBTime, so it also includes time spent in call.
     */
    public long getElapsedTimeForInstrumentationQueries() {
        return _elapsedDBTime;
    }

    public int getNumInstrumentationQueries() {
        return _instrumentedQueries.size();
    }

    @Override
    public List<InstrumentedInstrumentationQuery> getInstrumentedQueries() {
        return _instrumentedQueries;
    }

    @Override
    public Map<InstrumentedInstrumentationXPath, Integer> getXpathQueryInstances() {
        return _xpathQueryInstances;
    }

    @Override
    public Set<String> getAccessedSystemTableNames() {
        return _tableNameTracker.getTableNames();
    }

    /**
     * The start time is taken before the accessor runs, so the span recorded in trackStats covers
     * the full round trip; no table names are recorded.
     */
    public List<DictionaryQueryRow> readDictionary(DictionaryQueryBuilder dictionaryQueryBuilder, String description) {
        Date startTime = PLDependencies.getSystemClock().getDateTime();
        List<DictionaryQueryRow> results = DatabaseDependencies.getDatabaseAccessor().readDictionary(dictionaryQueryBuilder);
        return trackStats(startTime, results, dictionaryQueryBuilder.getSql(), description, Collections.<String>emptyList());
    }
    /**
     * Passing an empty list records the query but leaves the table-name tracker unchanged.
     */
    public List<Object[]> read(GWJdbcType[] classes, String sql, String description) {
        Date startTime = PLDependencies.getSystemClock().getDateTime();
        List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(classes, sql);
        return trackStats(startTime, results, sql, description, Collections.<String>emptyList());
    }

    /**
     * The count recorded is results.length, the number of result lists returned, not a row total;
     * the table-name tracker is not updated here.
     */
    @Override
    public List<Object[]>[] call(GWJdbcType[][] classes, String sql, String description) {
        Date startTime = PLDependencies.getSystemClock().getDateTime();
        List<Object[]>[] results = DatabaseDependencies.getDatabaseAccessor().call(classes, sql);
        Date endTime = PLDependencies.getSystemClock().getDateTime();
        _elapsedDBTime += (endTime.getTime() - startTime.getTime());
        _instrumentedQueries.add(new InstrumentedInstrumentationQuery(startTime, endTime, results.length, sql,
                description, Thread.currentThread().getName(), Collections.<String>emptySet()));
        return results;
    }

    @Override
    public List<Object[]> read(GWJdbcType[] classes, String sql,
                               String description, Collection<String> accessedTableNames) {
        Date startTime = PLDependencies.getSystemClock().getDateTime();
        List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(classes, sql);
        return trackStats(startTime, results, sql, description, accessedTableNames);
    }

    @Override
    public List<Object[]> read(GWJdbcType[] classes, PreparedSelectStatementHandler pssh,
                               String description, Collection<String> accessedTableNames) {
        Date startTime = PLDependencies.getSystemClock().getDateTime();
        List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(classes, pssh);
        return trackStats(startTime, results, pssh.getSqlStatementText(), description, accessedTableNames);
    }

    /**
     * The handler consumes the rows itself, so the row count comes from getNumResults afterwards
     * and the int overload of trackStats is used.
     */
    public void read(ResultSetHandler rsHandler, String sql,
                     String description, Collection<String> accessedTableNames) {
        Date startTime = PLDependencies.getSystemClock().getDateTime();
        DatabaseDependencies.getDatabaseAccessor().read(rsHandler, sql);
        trackStats(startTime, rsHandler.getNumResults(), sql, description, accessedTableNames);
    }

    public void read(ResultSetHandler rsHandler, PreparedSelectStatementHandler pssh,
                     String description, Collection<String> accessedTableNames) {
        Date startTime = PLDependencies.getSystemClock().getDateTime();
        DatabaseDependencies.getDatabaseAccessor().read(rsHandler, pssh);
        trackStats(startTime, rsHandler.getNumResults(), pssh.getSqlStatementText(), description, accessedTableNames);
    }

    @Override
    public List<DBMSInstrumentationError> getErrors() {
        return _errors;
    }

    public void addError(DBMSInstrumentationError error) {
        _errors.add(error);
    }

    /**
     * The single value is wrapped in a one-row list so trackStats records exactly one row, even
     * when the result is null.
     */
    @Override
    public Integer selectInteger(String sql, String description,
                                 Collection<String> accessedTableNames) {
        Date startTime = PLDependencies.getSystemClock().getDateTime();
        Integer result = DatabaseDependencies.getDatabaseAccessor().selectInteger(sql);
        List<Object[]> results = new ArrayList<Object[]>();
        results.add(new Object[]{result});
        trackStats(startTime, results, sql, description, accessedTableNames);
        return result;
    }

    /**
     * Same one-row wrapping as selectInteger, for a long result.
     */
    @Override
    public Long selectLong(String sql, String description,
                           Collection<String> tableNames) {
        Date startTime = PLDependencies.getSystemClock().getDateTime();
        Long result = DatabaseDependencies.getDatabaseAccessor().selectLong(sql);
        List<Object[]> results = new ArrayList<Object[]>();
        results.add(new Object[]{result});
        trackStats(startTime, results, sql, description, tableNames);
        return result;
    }

    /**
     * Compile failures become unchecked RuntimeExceptions; the returned expression is what callers
     * pass to getNodeList or getNode.
     */
    @Override
    public XPathExpression getXPathExpression(String xpath) {
        try {
            return _xpath.compile(xpath);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public NodeList getNodeList(XPathExpression xPathExpression,
                                Node contextNode, String xpath, String desc) {
        // count how often this expression is run against this kind of node
        addInstrumentedXPath(contextNode, xpath, desc, true);
        // The counter is bumped before evaluation, so a run that throws is still counted. A
        // NODESET evaluation yields a NodeList, hence the cast.
        try {
            return (NodeList) xPathExpression.evaluate(contextNode, XPathConstants.NODESET);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike getNodeList, this evaluation is not added to the XPath counts.
     */
    @Override
    public Node getNode(XPathExpression xPathExpression, Node contextNode,
                        String xpath, String desc) {
		try {
			return (Node) xPathExpression.evaluate(contextNode, XPathConstants.NODE);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
    }
    
    /**
     * Synchronized so the read-then-put on the count map is not interleaved between threads; the
     * key uses only the context node's name, so different elements with the same name share one
     * count.
     */
    private synchronized void addInstrumentedXPath(Node contextNode, String xpath, String desc, boolean nodeIterator) {
        InstrumentedInstrumentationXPath iixp = new InstrumentedInstrumentationXPath(contextNode.getNodeName(), xpath, desc, nodeIterator);
        Integer numExecutions = _xpathQueryInstances.get(iixp);
        // The first run of a key stores 1, and each later run stores the old value plus one, e.g.
        // 3 becomes 4.
        if (numExecutions == null) {
            _xpathQueryInstances.put(iixp, 1);
        }
        else {
            _xpathQueryInstances.put(iixp, numExecutions.intValue() + 1);
        }
    }

    /**
     * Synchronized so the time total, query list and tracker are updated together. Example: start
     * at 250 ms past a second and end at 1000 ms past it adds 750 ms to the total.
     */
    private synchronized <T> List<T> trackStats(Date startTime, List<T> results, String sql,
                                      String description, Collection<String> accessedTableNames) {
        Date endTime = PLDependencies.getSystemClock().getDateTime();
        _elapsedDBTime += (endTime.getTime() - startTime.getTime());
        // The list size becomes the row count for this record.
        _instrumentedQueries.add(new InstrumentedInstrumentationQuery(startTime, endTime, results.size(), sql, description,
                Thread.currentThread().getName(), accessedTableNames));
        _tableNameTracker.addTableNames(accessedTableNames);
        return results;
    }

    /**
     * Variant for handler-based reads, where the caller supplies the row count directly.
     */
    private synchronized void trackStats(Date startTime, int numResults, String sql, String description, Collection<String> accessedTableNames) {
        Date endTime = PLDependencies.getSystemClock().getDateTime();
        _elapsedDBTime += (endTime.getTime() - startTime.getTime());
        _instrumentedQueries.add(new InstrumentedInstrumentationQuery(startTime, endTime, numResults, sql, description,
                Thread.currentThread().getName(), accessedTableNames));
        _tableNameTracker.addTableNames(accessedTableNames);
    }

    /**
     * Keeps track of the system tables that are touched by the executed queries.
     */
    private class TableNameTracker {
        /**
         * A TreeSet keeps the lower-cased names sorted and without duplicates, so "Users" and
         * "USERS" are stored once as "users".
         */
        private Set<String> _tableNames;

        public TableNameTracker() {
            _tableNames = new TreeSet<String>();
        }

        public void addTableName(String tableName) {
            // A null name here throws NullPointerException from toLowerCase.
            _tableNames.add(tableName.toLowerCase());
        }

        public Set<String> getTableNames() {
            return _tableNames;
        }

        public void addTableNames(Collection<String> tableNames) {
            for (String tableName : tableNames) {
                addTableName(tableName);
            }
        }
    }
}
