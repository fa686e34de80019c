/*
 * Defines a named, typed value in a workflow context whose value is Gosu expression text. The
 * expression is compiled on first use and evaluated against the symbols of a given SymbolSet.
 * verify reports a missing name, an unknown type name, an empty value, an expression that fails to
 * compile, and a mismatch between the expression's type and the declared entity type.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.InvalidExpressionException;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.workflow.Workflow;

import gw.entity.IEntityType;
import gw.lang.parser.ScriptabilityModifiers;

import org.apache.commons.lang.StringUtils;

public class WorkflowSymbol extends WorkflowElement {

  /**
   * Context that owns this symbol, returned by getParent.
   */
  WorkflowContext parent;
  String name;
  String type;
  String value;
  /**
   * Compiled form of value, created on the first getExpression call and reused after that.
   */
  private GosuExpression expression;

  public WorkflowElement getParent() {
    return parent;
  }

  public void setParent( WorkflowContext parent ) {
    this.parent = parent;
  }

  public String getDebugName() {
    return PLDisplayKeys.Java_Workflow_Symbol_DisplayName.localize( name, type, value );
  }

  public String getName() {
    return name;
  }

  public void setName( String name ) {
    this.name = name;
  }

  public String getStringType() {
    return type;
  }

  /**
   * Resolves the type name through the intrinsic type factory on each call; verify treats a null
   * result as an unknown type.
   */
  public IEntityType getType() {
    return MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType( type );
  }

  public void setType( String type ) {
    this.type = type;
  }

  public String getStringValue() {
    return value;
  }

  /**
   * Returns null without evaluating when there is no workflow; otherwise it evaluates the cached
   * expression against the symbol set's symbols.
   */
  public Object getValue( SymbolSet symbolSet, Workflow workflow ) {
    if ( workflow == null ) {
      return null;
    }

    GosuExpression expression = getExpression();
    return expression.getValue( symbolSet.getSymbols() );
  }

  public GosuExpression getExpression() {
    if ( expression == null ) {
      expression = new GosuExpression( value, ScriptabilityModifiers.SCRIPTABLE_WORKFLOW );
    }

    return expression;
  }

  public void setValue( String value ) {
    this.value = value;
  }

  /**
   * Errors are added to errorContext rather than thrown; the expression checks run only when value
   * is non-empty.
   */
  public void verify( WorkflowProcessVerificationContext errorContext, SymbolSet symbolSet ) {
    if ( StringUtils.isEmpty( name ) ) {
      errorContext.addError( this, PLDisplayKeys.Java_Workflow_Symbol_Name.localize() );
    }

    IEntityType eit = getType();
    if ( getType() == null ) {
      errorContext.addError( this, PLDisplayKeys.Java_Workflow_Symbol_InvalidType.localize( type ) );
    }

    if ( StringUtils.isEmpty( value ) ) {
      errorContext.addError( this, PLDisplayKeys.Java_Workflow_Symbol_Value.localize() );
    }
    else {
      try {
        getExpression().verify( symbolSet.getSymbols() );
        if ( eit != null ) {
          // Passes only when the expression's type is assignable from the declared entity type;
          // this check is skipped when the declared type did not resolve.
          if ( !getExpression().getType( symbolSet.getSymbols() ).isAssignableFrom( eit ) ) {
            errorContext.addError( this, PLDisplayKeys.Java_Workflow_Symbol_ExpressionType.localize(
                eit.getName(), getExpression().getType( symbolSet.getSymbols() ).getName() ) );
          }
        }
      }
      catch ( InvalidExpressionException e ) {
        // A compile failure is reported with the value text and the parser's message.
        errorContext.addError( this, PLDisplayKeys.Java_Workflow_Symbol_Expression.localize(
            value, e.getMessage() ) );
      }
    }
  }
}
