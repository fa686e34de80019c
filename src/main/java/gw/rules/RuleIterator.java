/*
 * Walks a rule tree one level at a time. Each iterator holds the child rule types of one node,
 * fetched from a tree expander (by default the RuleSetCache instance), plus a cursor that starts
 * before the first child. Callers advance with nextSibling. For the current child they can check
 * hasChildren and descend through children, which builds a non-root iterator over that child's
 * rules using the same expander.
 */
package gw.rules;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.reflect.ClassLazyTypeResolver;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.List;
import java.util.NoSuchElementException;

import manifold.internal.runtime.Bootstrap;

public class RuleIterator implements IGosuClassObject {
  IRuleTreeExpander _ruleTreeExpander;
  List <IGosuClass> _childTypes;
  /**
   * A value of -1 means no sibling has been taken yet. hasChildren then returns false and children
   * returns null.
   */
  int _currNode = -1;
  IType _nodeType;
  boolean _isRoot;

  static {
    Bootstrap.init();
  }
  
  public RuleIterator(IType nodeType) {
    this(nodeType, RuleSetCache.getInstance());
  }
  
  public RuleIterator(IType nodeType, IRuleTreeExpander ruleTreeExpander) {
    this(nodeType, ruleTreeExpander, true);
  }
  
  RuleIterator(IType nodeType, IRuleTreeExpander ruleTreeExpander, boolean isRoot) {
    _isRoot = isRoot;
    _nodeType = nodeType;
    _ruleTreeExpander = ruleTreeExpander;
    _childTypes = _ruleTreeExpander.getRulesForType(nodeType);
  }
  
  public IType getRuleTree() {
    return _nodeType;
  }
  
  public boolean isRoot() {
    return _isRoot;
  }
  
  public boolean hasNextSibling() {
    // A null child list counts as zero entries, so this is false and nextSibling throws
    // NoSuchElementException.
    return _currNode + 1 < (_childTypes == null ? 0 : CoreIterableEnhancement.getCount(_childTypes, new ClassLazyTypeResolver(IGosuClass.class)));
  }
  
  public IGosuClass nextSibling() {
    if (!hasNextSibling()) {
      throw new NoSuchElementException();
    }
    _currNode++;
    return _childTypes == null ? null : _childTypes.get(_currNode);
  }
  
  public boolean hasChildren() {
    boolean hasChildren = false;
    if (_currNode >= 0) {
      List <IGosuClass> childRules = _ruleTreeExpander.getRulesForType(_childTypes == null ? null : _childTypes.get(_currNode));
      // A null list from the expander is treated as having children. Only an empty list marks the
      // current child as a leaf.
      hasChildren = childRules == null ? true : !childRules.isEmpty();
    }
    return hasChildren;
  }
  
  public RuleIterator children() {
    return _currNode < 0 ? null : new RuleIterator(_childTypes == null ? null : _childTypes.get(_currNode), _ruleTreeExpander, false);
  }
  
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
