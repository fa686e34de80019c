/*
 * Defines a named, typed workflow symbol whose value is a Gosu expression string. getExpression
 * compiles that string on first use and caches it. getValue evaluates it against a SymbolSet's
 * symbols. verify checks the name, the type and the expression, reporting every problem to the
 * verification context instead of throwing.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.InvalidExpressionException;
import com.elnovio.pl.system.expression.SymbolSet;

import entity.Workflow;

import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;
import gw.entity.IEntityType;

import org.apache.commons.lang.StringUtils;

public class WorkflowSymbol extends WorkflowElement {
  WorkflowContext parent;
  String name;
  String type;
  String value;

  private GosuExpression expression;

  public WorkflowElement getParent() {
    return parent;
  }

  public void setParent(WorkflowContext parent) {
    this.parent = parent;
  }

  public String getDebugName() {
    return DisplayKey.get("Java.Workflow.Symbol.DisplayName", name, type, value);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getStringType() {
    return type;
  }

  //
  // Resolves the type name string into an entity type.
  //

  public IEntityType getType() {
    // The type string is resolved again on every call; verify treats a null result as an unknown
    // type.
    return MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(type);
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getStringValue() {
    return value;
  }

  public Object getValue(SymbolSet symbolSet, Workflow workflow) {
    // A null workflow returns null without evaluating anything. Otherwise only the symbol set's
    // symbols are passed to the expression, not the workflow.
    if (workflow == null) {
      return null;
    }

    GosuExpression expression = getExpression();
    return expression.getValue(symbolSet.getSymbols());
  }

  public GosuExpression getExpression() {
    // Compiled once and cached; a later setValue does not clear the cache, so the already compiled
    // expression stays in use.
    if (expression == null) {
      expression = new GosuExpression(value);
    }

    return expression;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void verify(WorkflowProcessVerificationContext errorContext, SymbolSet symbolSet) {
    if (StringUtils.isEmpty(name)) {
      errorContext.addError(this, DisplayKey.get("Java.Workflow.Symbol.Name"));
    }

    IEntityType eit = getType();
    if (getType() == null) {
      errorContext.addError(this, DisplayKey.get("Java.Workflow.Symbol.InvalidType", type));
    }

    // An empty value skips compilation. The assignability check runs only when the declared type
    // resolved, so an unknown type yields one error rather than an extra mismatch. Compile
    // failures are caught and reported with the exception message.
    if (StringUtils.isEmpty(value)) {
      errorContext.addError(this, DisplayKey.get("Java.Workflow.Symbol.Value"));
    } else {
      try {
        // Swallow result type, do type check
        getExpression().verify(symbolSet.getSymbols());
        if (eit != null && !TypeUtil.isNominallyOrStructurallyAssignable(getExpression().getType(symbolSet.getSymbols()), eit)) {
          errorContext.addError(this, DisplayKey.get("Java.Workflow.Symbol.ExpressionType",
              eit.getName(),
              getExpression().getType(symbolSet.getSymbols()).getName()));
        }
      } catch (InvalidExpressionException e) {
        errorContext.addError(this, DisplayKey.get("Java.Workflow.Symbol.Expression", value, e.getMessage()));
      }
    }
  }
}
