/*
 * Turns one logged execution (its time, duration, parameters and JSON plan text) into an immutable
 * record. parse reads the JSON once and walks the "Plan" tree twice: buildNode makes a Node tree
 * with timings and row counts, and build mirrors the same tree into a GenericQueryPlan.Builder
 * using only node types and relation names. The resulting fingerprinted plan lets executions with
 * the same plan shape be grouped whatever their timings. The constructor is private, so parse is
 * the only way to create an instance.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.postgresqlperfinfo;

import com.google.common.collect.ImmutableList;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

class QueryExecution
{
  private static final String NODE_TYPE_KEY = "Node Type";
  private static final String PLAN_KEY = "Plan";
  private static final String PLANS_KEY = "Plans";
  private static final String QUERY_TEXT_KEY = "Query Text";
  private static final String RELATION_NAME_KEY = "Relation Name";

  private final Timestamp _logTime;
  private final BigDecimal _duration;
  private final String _queryText;
  private final String _parameters;
  private final Node _rootNode;
  private final GenericQueryPlan _plan;

  private QueryExecution(Timestamp logTime, BigDecimal duration, String queryText, String parameters, Node rootNode,
                         GenericQueryPlan plan)
  {
    _logTime = logTime;
    _duration = duration;
    _queryText = queryText;
    _parameters = parameters;
    _rootNode = rootNode;
    _plan = plan;
  }

  public Timestamp getLogTime()
  {
    return _logTime;
  }

  public BigDecimal getDuration()
  {
    return _duration;
  }

  public String getQueryText()
  {
    return _queryText;
  }

  public String getParameters()
  {
    return _parameters;
  }

  public Node getRootNode()
  {
    return _rootNode;
  }

  public GenericQueryPlan getPlan()
  {
    return _plan;
  }

  /**
   * Parse a JSON execution plan into a QueryExecution object.
   *
   * @param logTime The time the execution was logged
   * @param duration The execution duration
   * @param execString The JSON text of the execution plan
   * @param parameters The query parameters
   * @return QueryExecution object
   */
  public static QueryExecution parse(Timestamp logTime, BigDecimal duration, String execString, String parameters)
  {
    try
    {
      // The text must be a JSON object whose "Plan" entry is an object; other shapes fail with
      // ClassCastException, and malformed JSON surfaces as a RuntimeException wrapping the
      // ParseException.
      JSONObject execJson = (JSONObject)new JSONParser().parse(execString);
      JSONObject planRoot = (JSONObject)execJson.get(PLAN_KEY);
      Node rootNode = buildNode(planRoot);
      // The root builder is made from the plan root itself, so build only has to add descendants.
      GenericQueryPlan.Builder planBuilder = new GenericQueryPlan.Builder((String)planRoot.get(NODE_TYPE_KEY), (String)planRoot.get(RELATION_NAME_KEY));
      build(planBuilder, planRoot);
      GenericQueryPlan plan = planBuilder.build();
      return new QueryExecution(logTime, duration, (String)execJson.get(QUERY_TEXT_KEY), parameters, rootNode, plan);
    }
    catch (ParseException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Recurses through the "Plans" arrays, and a node without one is a leaf. Because addChild
   * returns the child's own builder, each grandchild lands under its parent rather than under the
   * root.
   */
  private static void build(GenericQueryPlan.Builder planBuilder, JSONObject root)
  {
    JSONArray children = (JSONArray)root.get(PLANS_KEY);
    if (children != null)
    {
      for (Object child : children)
      {
        JSONObject childJson = (JSONObject)child;
        build(planBuilder.addChild((String)(childJson).get(NODE_TYPE_KEY), (String)(childJson).get(RELATION_NAME_KEY)), (JSONObject)child);
      }
    }
  }

  /**
   * Builds the children before the parent, since Node.parse needs the finished child nodes to sum
   * their times.
   */
  private static Node buildNode(JSONObject root)
  {
    ImmutableList.Builder<Node> childrenNodes = ImmutableList.builder();

    JSONArray children = (JSONArray)root.get(PLANS_KEY);
    if (children != null)
    {
      for (Object child : children)
      {
        Node childNode = buildNode((JSONObject)child);
        childrenNodes.add(childNode);
      }
    }
    return Node.parse(root, childrenNodes.build());
  }

  public static class Node
  {
    private final BigDecimal _actualTotalTime;
    /**
     * Sum over the direct children of their per-loop total time times their loop count; it stays
     * zero for a leaf.
     */
    private final BigDecimal _actualChildrenTime;
    private final long _actualRows;
    private final long _planRows;
    private final long _loops;
    private final String _nodeType;
    /**
     * Keeps the raw node object, nested "Plans" included, so keys not parsed here stay reachable.
     */
    private final JSONObject _json;
    private final List<Node> _children;

    private Node(BigDecimal actualTotalTime, BigDecimal actualChildrenTime, long actualRows, long planRows, long loops,
                 String nodeType, JSONObject json, List<Node> children)
    {
      _actualTotalTime = actualTotalTime;
      _actualChildrenTime = actualChildrenTime;
      _actualRows = actualRows;
      _planRows = planRows;
      _loops = loops;
      _nodeType = nodeType;
      _json = json;
      _children = children;
    }

    public BigDecimal getActualTotalTime()
    {
      return _actualTotalTime;
    }

    public BigDecimal getActualChildrenTime()
    {
      return _actualChildrenTime;
    }

    public long getActualRows()
    {
      return _actualRows;
    }

    public long getPlanRows()
    {
      return _planRows;
    }

    public long getLoops()
    {
      return _loops;
    }

    public String getNodeType()
    {
      return _nodeType;
    }

    public JSONObject getJson()
    {
      return _json;
    }

    public List<Node> getChildren()
    {
      return _children;
    }

    private static Node parse(JSONObject nodeJson, List<Node> children)
    {
      // Every node must carry these keys; json-simple gives Double for numbers written with a
      // fraction and Long for whole numbers, hence the different casts below.
      BigDecimal actualTotalTime = BigDecimal.valueOf((Double)nodeJson.get("Actual Total Time"));
      BigDecimal actualChildrenTime = BigDecimal.ZERO;
      for (Node child : children)
      {
        // Per-loop time is scaled by the loop count: children with 2.5 over 4 loops and 1.0 over 1
        // loop give 2.5×4 + 1.0×1 = 11.0.
        actualChildrenTime = actualChildrenTime.add(child._actualTotalTime.multiply(new BigDecimal(child._loops)));
      }
      // Casting the Object to long unboxes a Long, so a missing key throws NullPointerException.
      long actualRows = (long)nodeJson.get("Actual Rows");
      long planRows = (long)nodeJson.get("Plan Rows");
      long loops = (long)nodeJson.get("Actual Loops");

      return new Node(
        actualTotalTime,
        actualChildrenTime,
        actualRows,
        planRows,
        loops,
        (String)nodeJson.get("Node Type"),
        nodeJson,
        children
      );
    }
  }
}
