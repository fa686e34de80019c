/*
 * Declares the rule set name template property keys. Each key is created through key(), which
 * hands the shared _allKeys map to the PropertyKey constructor.
 */
package com.elnovio.pl.system.rule;

import com.elnovio.commons.util.PropertyKey;

import java.util.HashMap;

public abstract class RulePropertyKeys {

  //----------------------------------------------------- member data

  private static HashMap _allKeys = new HashMap();

  //----------------------------------------------------- methods

  static public class RulePropertyKey extends PropertyKey {
    private RulePropertyKey(HashMap keyMap, Object keyData) {
      super( keyMap, keyData);
    }
  }

  /**
   * Static fields initialize in textual order, so _allKeys already exists when the key constants
   * below call this.
   */
  protected final static RulePropertyKey key(String keyData) {
    return new RulePropertyKey(_allKeys, keyData);
  }

  // RuleSetManager
  final static public RulePropertyKey RULE_SET_NAME_TEMPLATE = key("com.elnovio.pl.system.rule.RuleSetManager.rulesetname");
  final static public RulePropertyKey GROUP_RULE_SET_NAME_TEMPLATE = key("com.elnovio.pl.system.rule.RuleSetManager.grouprulesetname");
  final static public RulePropertyKey GLOBAL_RULE_SET_NAME_TEMPLATE = key("com.elnovio.pl.system.rule.RuleSetManager.globalrulesetname");
  final static public RulePropertyKey SHARED_RULE_SET_NAME_TEMPLATE = key("com.elnovio.pl.system.rule.RuleSetManager.sharedrulesetname");

}
