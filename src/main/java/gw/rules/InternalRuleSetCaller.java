/*
 * Finds a rule set type and runs it against an entity. The name-based overloads build a type name
 * from a rule set kind, the root supertype of the bean's type and an optional suffix, look it up
 * and pass it to invokeWithType. That method finds a two-parameter method named invoke on the type
 * and calls it statically with the session and bean, returning the session it yields. Every path
 * returns null when the type or method is missing.
 */
package gw.rules;

import entity.KeyableBean;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.debugger.StandardDebugManager;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.List;

@PublishInGosu
public class InternalRuleSetCaller {

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static ExecutionSession invoke(String ruleSetType, KeyableBean object, String suffix) {
    IType beanType = getRootType(object);
    // Example: ruleSetType Preupdate, a bean whose root type's relative name is Claim and a null
    // suffix give rules.Preupdate.Claim; suffix X gives rules.Preupdate.ClaimX with no separator.
    String typeName = "rules." + ruleSetType + '.' + beanType.getRelativeName() + (suffix == null ? "" : suffix);
    // A null lookup result means there is no such rule set, and the call returns null.
    IType type = TypeSystem.getByFullNameIfValid(typeName);
    if(type != null) {
      return invokeWithType(object, type);
    } else {
      return null;
    }
  }

  private static IType getRootType(KeyableBean object) {
    IType beanType;
    beanType = object.getIntrinsicType();
    // Climbs the supertypes until one has none, so all subtypes resolve to the rule sets of their
    // topmost ancestor.
    while(beanType.getSupertype() != null) {
      beanType = beanType.getSupertype();
    }
    return beanType;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static ExecutionSession invokeWithType(KeyableBean object, IType type) {
    // Starts with a new, empty session.
    return invokeWithType(new ExecutionSession(), object, type);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static ExecutionSession invoke(ExecutionSession session, String typeName, KeyableBean object) {
    IType type = TypeSystem.getByFullNameIfValid(typeName);
    if(type != null) {
      return invokeWithType(session, object, type);
    } else {
      return null;
    }
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static ExecutionSession invoke(ExecutionSession session, String ruleSetType, KeyableBean object, String suffix) {
    String typeName = "rules." + ruleSetType + '.' + getRootType(object).getRelativeName() + (suffix == null ? "" : suffix);
    IType type = TypeSystem.getByFullNameIfValid(typeName);
    if(type != null) {
      return invokeWithType(session, object, type);
    } else {
      return null;
    }
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static ExecutionSession invokeWithType(ExecutionSession session, KeyableBean object, IType type) {
    // Pushed before the call and popped in finally, so the debug manager stack stays balanced even
    // when the rule set throws.
    TypeSystem.pushOuterDebugManager(StandardDebugManager.instance());
    try {
      IMethodInfo methodInfo = findInvokeMethod(type);
      if(methodInfo != null) {
        // The null receiver makes this a static call; arguments are passed in the order session,
        // then bean.
        return (ExecutionSession) methodInfo.getCallHandler().handleCall(null, new Object[]{session, object});
      } else {
        return null;
      }
    } finally {
      TypeSystem.popOuterDebugManager();
    }
  }

  private static IMethodInfo findInvokeMethod(IType type) {
    if(type != null) {
      List<? extends IMethodInfo> methodInfos = type.getTypeInfo().getMethods();
      for(IMethodInfo methodInfo : methodInfos) {
        // Matches on name and parameter count only, not parameter types, and returns the first
        // match in getMethods order.
        if("invoke".equals(methodInfo.getDisplayName()) && methodInfo.getParameters().length == 2) {
          return methodInfo;
        }
      }
    }
    return null;
  }

}
