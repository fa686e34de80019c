/*
 * Holds a serializable description of a rule set as a content node: its public id, display name,
 * entity name, description and rule set type. The public id doubles as the content id and, unlike
 * the other fields, has no setter, so only the constructor fixes it; the no-arg constructor leaves
 * every field null.
 */
package com.elnovio.pl.system.gosu.entity;

import com.elnovio.pl.domain.rule.tl.RuleSetType;

import java.io.Serializable;

public class BaseRuleSetNode implements IContentNode, Serializable
{
  /**
   * Fixed serialization version; changing it stops previously serialized nodes from being read
   * back.
   */
  private static final long serialVersionUID = 880010L;

  private String _strPublicId;
  private String _strDisplayName;
  private String _strEntityName;
  private String _strDescription;
  private RuleSetType _type;

  @SuppressWarnings("unused")
  public BaseRuleSetNode()
  {
  }

  public BaseRuleSetNode( String strPublicId, String strDisplayName, String strEntityName, String strDescription, RuleSetType type )
  {
    _strPublicId = strPublicId;
    _strDisplayName = strDisplayName;
    _strEntityName = strEntityName;
    _strDescription = strDescription;
    _type = type;
  }

  @SuppressWarnings("unused")
  public Object getContentId()
  {
    // Content identity is the public id, so two nodes with the same public id report the same
    // content id.
    return getPublicId();
  }

  public String getPublicId()
  {
    return _strPublicId;
  }

  @SuppressWarnings("unused")
  public String getDisplayName()
  {
    return _strDisplayName;
  }

  @SuppressWarnings("unused")
  public void setDisplayName( String strDisplayName )
  {
    _strDisplayName = strDisplayName;
  }

  @SuppressWarnings("unused")
  public String getEntityName()
  {
    return _strEntityName;
  }

  @SuppressWarnings("unused")
  public void setEntityName( String strEntityName )
  {
    _strEntityName = strEntityName;
  }

  @SuppressWarnings("unused")
  public String getDescription()
  {
    return _strDescription;
  }

  @SuppressWarnings("unused")
  public void setDescription( String strDescription )
  {
    _strDescription = strDescription;
  }

  public RuleSetType getType()
  {
    return _type;
  }

  public void setType( RuleSetType type )
  {
    _type = type;
  }

  public String toString()
  {
    // Returns null when no display name was set.
    return getDisplayName();
  }
}
