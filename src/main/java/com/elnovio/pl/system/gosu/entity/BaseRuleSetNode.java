/*
 * Holds the descriptive data of one rule set as a serializable content node: public ID, display
 * name, entity name, description and rule set type. The public ID also serves as the node's
 * content ID and can be set only through the full constructor, while the other fields have
 * setters.
 */
package com.elnovio.pl.system.gosu.entity;

import java.io.Serializable;

import typekey.RuleSetType;

/**
 * A content node that represents a rule set.
 */
public class BaseRuleSetNode implements IContentNode, Serializable {
  private static final long serialVersionUID = 880010L;
  private String _strPublicId;
  private String _strDisplayName;
  private String _strEntityName;
  private String _strDescription;
  private RuleSetType _type;

  public BaseRuleSetNode() {
  }

  public BaseRuleSetNode(String strPublicId, String strDisplayName, String strEntityName, String strDescription, RuleSetType type) {
    _strPublicId = strPublicId;
    _strDisplayName = strDisplayName;
    _strEntityName = strEntityName;
    _strDescription = strDescription;
    _type = type;
  }

  /**
   * The content identity is the public ID, so nodes with the same public ID share a content ID; a
   * node built with the no-argument constructor has a null one.
   */
  public Object getContentId() {
    return getPublicId();
  }

  public String getPublicId() {
    return _strPublicId;
  }

  public String getDisplayName() {
    return _strDisplayName;
  }

  public void setDisplayName(String strDisplayName) {
    _strDisplayName = strDisplayName;
  }

  public String getEntityName() {
    return _strEntityName;
  }

  public void setEntityName(String strEntityName) {
    _strEntityName = strEntityName;
  }

  public String getDescription() {
    return _strDescription;
  }

  public void setDescription(String strDescription) {
    _strDescription = strDescription;
  }

  public RuleSetType getType() {
    return _type;
  }

  public void setType(RuleSetType type) {
    _type = type;
  }

  public String toString() {
    return getDisplayName();
  }
}
