/*
 * Builds a tree of plan operators, each with a node type and optional relation name, renders it as
 * text and identifies the plan by a hex fingerprint of that text, so executions with the same plan
 * shape compare equal. Callers create a Builder for the root, call addChild on the builder of
 * whichever node should get the child, then call build, which renders the tree from the root down.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.postgresqlperfinfo;

import gw.util.fingerprint.FP64;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A description of a query execution plan that can be matched across different query executions.
 */
class GenericQueryPlan
{
  private final String _planText;
  private final String _gwreHash;

  private GenericQueryPlan(String planText)
  {
    _planText = planText;
    // The fingerprint is computed once here, and equals and hashCode compare only it, not the plan
    // text.
    _gwreHash = new FP64(planText).toHexString();
  }

  public String getPlanText()
  {
    return _planText;
  }

  public String getGwreHash()
  {
    return _gwreHash;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }
    GenericQueryPlan genericQueryPlan = (GenericQueryPlan)o;
    return Objects.equals(_gwreHash, genericQueryPlan._gwreHash);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(_gwreHash);
  }

  /**
   * A node within a generic query plan.
   */
  private static class PlanNode
  {
    private final String _nodeType;
    private final String _relationName;
    /**
     * Each child is held as its own Builder, whose root PlanNode carries that child's subtree.
     */
    private final List<Builder> _children;

    public PlanNode(String nodeType, String relationName)
    {
      _nodeType = nodeType;
      _relationName = relationName;
      _children = new ArrayList<>();
    }

    /**
     * Returns the new child's builder rather than this node's, so children added through it go one
     * level deeper.
     */
    public Builder createChild(String nodeType, String relationName)
    {
      Builder child = new Builder(nodeType, relationName);
      _children.add(child);
      return child;
    }

    /**
     * Appends depth-first: the quoted node type, the quoted relation name only when it is
     * non-null, then each child's text in insertion order, concatenated inside the brackets.
     */
    private void buildPlanText(StringBuilder planText)
    {
      planText.append("{\"").append(_nodeType).append("\", ");
      if (_relationName != null)
      {
        planText.append("\"").append(_relationName).append("\", ");
      }
      planText.append("[");
      for (Builder child : _children)
      {
        child._root.buildPlanText(planText);
      }
      planText.append("]");
    }
  }

  public static class Builder
  {
    private final PlanNode _root;

    public Builder(String rootNodeType, String relationName)
    {
      _root = new PlanNode(rootNodeType, relationName);
    }

    public Builder addChild(String nodeType, String relationName)
    {
      return _root.createChild(nodeType, relationName);
    }

    /**
     * Each call renders the tree as it stands, so children added after one build appear in the
     * next.
     */
    public GenericQueryPlan build()
    {
      StringBuilder planText = new StringBuilder();
      _root.buildPlanText(planText);
      return new GenericQueryPlan(planText.toString());
    }
  }
}
