package gw.rules;

import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClass;

import java.util.List;

/**
 * Gives the rules directly under a node of a rule tree, in execution order.
 */
public interface IRuleTreeExpander {
  List<IGosuClass> getRulesForType(IType nodeType);
}
