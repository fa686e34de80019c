/*
 * Holds a Gosu finder expression as a MessageFormat pattern plus default argument values.
 * Evaluation puts the given values into the {n} placeholders and runs the resulting Gosu with a
 * new symbol set. Validation parses the text filled with the defaults and reports problems into a
 * list instead of throwing.
 */
package com.elnovio.pl.system.query;

import com.elnovio.commons.entity.type2.QueryTypes;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.SymbolSet;

import gw.api.database.IQueryBeanResult;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IParseResult;
import gw.lang.parser.ParserOptions;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.ScriptabilityModifier;

import java.text.MessageFormat;
import java.util.List;

/**
 * Entry point for Gosu Finder mechanism.
 *
 */
public class FinderGosuEntry {

  private String _finderExpression;
  private Object[] _defaultValues;
  private static final ScriptabilityModifier FINDER_SCRIPTING_CONSTRAINT = ScriptabilityModifiers.SCRIPTABLE_RULES;

  public FinderGosuEntry(String finderExpression, Object[] defaultValues) {
    this._finderExpression = finderExpression;
    this._defaultValues = defaultValues;
  }

  public IQueryBeanResult evaluateExpression() {
    // With no arguments, the {n} placeholders take the default values.
    return evaluateExpression(_defaultValues);
  }

  public IQueryBeanResult evaluateExpression(Object[] values) {
    // MessageFormat treats single quotes as quoting, so a literal apostrophe must be doubled, and
    // numbers are formatted for the locale, so 1000 becomes 1,000 in an English locale.
    String resolvedExpression = MessageFormat.format(_finderExpression, values);
    return (IQueryBeanResult) new GosuExpression(resolvedExpression).getValue(new SymbolSet().getSymbols());
  }

  public void validate(List errors) {
    String finderExpressionWithDefaults = MessageFormat.format(_finderExpression, _defaultValues);

    StandardSymbolTable table = new StandardSymbolTable();
    try {
      IParseResult res = GosuParserFactory.createProgramParser().parseExpressionOrProgram(finderExpressionWithDefaults,
          table, new ParserOptions().withDefaultTypeUsesMap());
      // Only the parse result's type is checked, not its value. A non-query type or a parse
      // failure each adds one message to errors.
      if (!QueryTypes.isQueryType(res.getType())) {
        errors.add("Expression returns object of type [" + res.getType().getName() +
            "] not a Query type");
      }
    } catch (ParseResultsException pe) {
      errors.add("Finder Expression [" + finderExpressionWithDefaults + "] did not parse.  Error: [" +
          pe.getMessage() + "]");
    }
  }

}
