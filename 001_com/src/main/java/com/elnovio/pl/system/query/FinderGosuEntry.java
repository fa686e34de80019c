/*
 * Holds a Gosu finder expression with MessageFormat placeholders and default values for them.
 * Evaluation fills the placeholders, runs the expression under the rules scriptability constraint
 * with a fresh symbol set, and casts the value to a query result. Validation parses the
 * default-filled expression without running it and adds problems as messages to the caller's list.
 */
package com.elnovio.pl.system.query;

import com.elnovio.commons.entity.type2.IQueryType;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.pl.system.gosu.GosuExpressionParserImpl;

import gw.api.database.IQueryBeanResult;
import gw.lang.parser.IExpression;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.ScriptabilityModifier;
import gw.lang.reflect.TypeSystem;

import java.text.MessageFormat;
import java.util.List;

public class FinderGosuEntry {
  private String _finderExpression;
  private Object[] _defaultValues;
  private static final ScriptabilityModifier FINDER_SCRIPTING_CONSTRAINT = ScriptabilityModifiers.SCRIPTABLE_RULES;

  public FinderGosuEntry(String finderExpression, Object[] defaultValues) {
    _finderExpression = finderExpression;
    _defaultValues = defaultValues;
  }

  public IQueryBeanResult evaluateExpression() {
    // With no values given, placeholders such as {0} take the stored default values.
    return evaluateExpression(_defaultValues);
  }

  public IQueryBeanResult evaluateExpression(Object[] values) {
    // MessageFormat fills {0} with values[0] and so on. Apostrophes in the expression act as
    // MessageFormat quoting.
    String resolvedExpression = MessageFormat.format(_finderExpression, values);
    return (IQueryBeanResult) new GosuExpression(resolvedExpression, FINDER_SCRIPTING_CONSTRAINT).getValue(new SymbolSet().getSymbols());
  }

  public void validate(List errors) {
    // Only the default values are checked here. A parse failure adds one message instead of
    // throwing.
    String finderExpressionWithDefaults = MessageFormat.format(_finderExpression, _defaultValues);

    StandardSymbolTable table = new StandardSymbolTable();
    GosuExpressionParserImpl expressionParser = GosuExpressionParserImpl.getInstance();
    try {
      IExpression expression = expressionParser.getExpression(finderExpressionWithDefaults, table, TypeSystem.getDefaultTypeUsesMap().copy(), FINDER_SCRIPTING_CONSTRAINT);

      // The static type of the parsed expression must be an IQueryType. Any other type adds an
      // error naming that type.
      if (!(expression.getType() instanceof IQueryType)) {
        errors.add("Expression returns object of type [" + expression.getType().getName() + "]" + " not a Query type");
      }
    } catch (ParseResultsException pe) {
      errors.add("Finder Expression [" + finderExpressionWithDefaults + "] did not parse.  Error: [" + pe.getMessage() + "]");
    }
  }
}
