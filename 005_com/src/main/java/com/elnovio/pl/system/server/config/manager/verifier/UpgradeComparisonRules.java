package com.elnovio.pl.system.server.config.manager.verifier;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import gw.xml.parser2.PLXMLNode;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Comparison Rules is a data carrier that represents the configuration rules for comparing
 * a base configuration xml tag to a updated xml tag.
 * Leverages google Guava for lambda validation constraints
 */
class UpgradeComparisonRules
{
  private final String _nodeType;
  private final boolean _canAdd;
  private final Map<String, String> _attrConstraints;
  private final List<Function<PLXMLNode, Boolean>> _constraints;
  private final boolean _canRemove;
  private final boolean _canModify;

  /**
   * Comparison rules constructor used by the builder
   *
   * @param nodeType This is the node type that these rules apply to
   * @param canAdd Set to true to indicate that this node may be "added" base on the comparison between the old and updated xml values
   * @param canModify Set to true to indicate that the attributes and/or constraints for this node may be modified
   * @param canRemove Set to true to indicate that this tag may be "removed" base on the comparison between the old and updated xml values
   * @param attrConstraints Map of key-value pairs representing attribute names and values
   * @param constraints List of {@link Function} that represent additional constraints
   */
  public UpgradeComparisonRules( String nodeType, boolean canAdd, boolean canModify, boolean canRemove, Map<String, String> attrConstraints,
    List<Function<PLXMLNode, Boolean>> constraints )
  {
    _nodeType = nodeType;
    _canAdd = canAdd;
    _canModify = canModify;
    _canRemove = canRemove;
    // Copies into Guava immutable collections, so null keys, values or list elements are rejected
    // here. Later changes to the caller's map or list have no effect.
    _attrConstraints = ImmutableMap.copyOf( attrConstraints );
    _constraints = ImmutableList.copyOf( constraints );
  }

  /**
   * @return node type name for rules
   */
  public String getNodeType()
  {
    return _nodeType;
  }

  /**
   * @return true if this node may be added during the comparison
   */
  public boolean isCanAdd()
  {
    return _canAdd;
  }

  /**
   * @return true if this node may be modified during the comparison
   */
  public boolean isCanModify()
  {
    return _canModify;
  }

  /**
   * @return true if this node may be removed during the comparison
   */
  public boolean isCanRemove()
  {
    return _canRemove;
  }

  /**
   * @return map of all attribute constraints that should be used to match the current node to a potential set of changes
   */
  public Map<String, String> getAttrContraints()
  {
    return _attrConstraints;
  }

  /**
   * @return all the additional constraints that should be validated to process the current node
   */
  public List<Function<PLXMLNode, Boolean>> getConstraints()
  {
    return _constraints;
  }

  /**
   * @return builder instance
   */
  public static Builder builder()
  {
    return new Builder();
  }

  /**
   * Match evaluates all the attribute constraints as well as any lambda supplied ones. It will return true
   * only if all conditions are met.
   *
   * @param node Current node to test
   *
   * @return true if current node meets all constraints as defined here.
   */
  public boolean matches( PLXMLNode node )
  {
    // With no attribute and no function constraints, every node matches.
    boolean result = true;

    Iterator<Map.Entry<String, String>> entryIter = _attrConstraints.entrySet().iterator();
    // Attribute constraints run before function constraints. Evaluation stops at the first failed
    // check, so no constraint function runs after an attribute mismatch.
    while( result && entryIter.hasNext() )
    {
      Map.Entry<String, String> entry = entryIter.next();
      // The expected value must equal the node's attribute value exactly, case included.
      result &= entry.getValue().equals( node.getAttributeValue( entry.getKey() ) );
    }

    Iterator<Function<PLXMLNode, Boolean>> constraintIter = _constraints.iterator();
    while( result && constraintIter.hasNext() )
    {
      Function<PLXMLNode, Boolean> constraintFn = constraintIter.next();
      // The Boolean result is unboxed, so a constraint function returning null throws
      // NullPointerException.
      result &= constraintFn.apply( node );
    }

    return result;
  }

  /**
   * Builder is a fluent style builder for the {@link UpgradeComparisonRules} files.
   *
   * this class is not thread safe. For threading needs, use concurrency framework standards and utils to provide safeguards
   */
  static class Builder {
    private String _nodeType;
    /**
     * Flags start false and can only be switched on. A builder cannot clear them once set.
     */
    private boolean _canAdd;
    private boolean _canModify;
    private boolean _canRemove;
    /**
     * Instances are created only through builder().
     */
    private Builder(){ }
    /**
     * Guava's map builder rejects duplicate keys when build is called, so each attribute may be
     * constrained only once per rule.
     */
    private ImmutableMap.Builder<String, String> _attrConstraintsBuilder = ImmutableMap.builder();
    private ImmutableList.Builder<Function<PLXMLNode, Boolean>> _constraintBuilder = ImmutableList.builder();

    /**
     * Sets the node type name for the rules
     *
     * @param nodeType node type name
     *
     * @return builder instance for fluent design construction, include verification (e.g. CanAdd()) and constraints (exWithAttrConstraint())
     */
    public Builder forNodeType( String nodeType )
    {
      _nodeType = nodeType;
      return this;
    }

    /**
     * Options flag that allows the current comparison to add a list of nodes, if the comparison determines a node should be added.
     *
     * @return builder instance for fluent design construction, include verification (e.g. CanAdd()) and constraints (exWithAttrConstraint())
     */
    public Builder canAdd()
    {
      _canAdd = true;
      return this;
    }

    /**
     * Options flag that allows the current comparison to modify a list of nodes, if the comparison determines a node should be modified.
     *
     * @return builder instance for fluent design construction, include verification (e.g. CanAdd()) and constraints (exWithAttrConstraint())
     */
    public Builder canModify()
    {
      _canModify = true;
      return this;
    }

    /**
     * Options flag that allows the current comparison to remove node, if the comparison determines a node should be removed.
     *
     * @return builder instance for fluent design construction, include verification (e.g. CanAdd()) and constraints (exWithAttrConstraint())
     */
    public Builder canRemove()
    {
      _canRemove = true;
      return this;
    }

    /**
     * Adds an attribute constraint that should be met for the current node to be processed
     *
     * @param attribute attribute key
     * @param value attribute value
     *
     * @return builder instance for fluent design construction, include verification (e.g. CanAdd()) and constraints (exWithAttrConstraint())
     */
    public Builder withAttrConstraint( String attribute, String value )
    {
      // The Guava builder rejects a null attribute name or value.
      _attrConstraintsBuilder.put( attribute, value );
      return this;
    }

    /**
     * Enables a lambda based constraint that should be satisfied for the current node to be eligible to process
     *
     * @param constraint lambda based verification expression
     *
     * @return builder instance for fluent design construction, include verification (e.g. CanAdd()) and constraints (exWithAttrConstraint())
     */
    public Builder withConstraint( Function<PLXMLNode, Boolean> constraint )
    {
      // Constraint functions are applied in the order they are added.
      _constraintBuilder.add( constraint );
      return this;
    }

    /**
     * @return fully formed {@link UpgradeComparisonRules} as defined by the current parameters
     */
    public UpgradeComparisonRules build()
    {
      // The node type stays null unless forNodeType was called. Build may be called again, and a
      // later call includes every constraint added since.
      return new UpgradeComparisonRules( _nodeType, _canAdd, _canModify, _canRemove, _attrConstraintsBuilder.build(), _constraintBuilder.build() );
    }
  }
}
