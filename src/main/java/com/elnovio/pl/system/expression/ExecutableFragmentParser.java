/*
 * Turns fragment source text into an IExecutableFragment. With optimization on, null or blank text
 * gives the empty fragment and the literals true and false give shared boolean fragments. Outside
 * the IDE, a whole DisplayKey.get call with a literal key gives a DisplayKeyExecutableFragment
 * without running Gosu. Other text is parsed by Gosu, either as a fragment in the requested mode
 * or, if it contains function or class declarations, as a program.
 */
package com.elnovio.pl.system.expression;

import gw.config.ExecutionMode;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IGosuProgramParser;
import gw.lang.parser.IParseResult;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ParserOptions;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.gs.IGosuFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExecutableFragmentParser {

  public enum ParseMode {
    EXPRESSION,
    PROGRAM,
    BOTH
  }

  /**
   * Filled once in the static block and only read afterwards. Keys match the trimmed source
   * exactly, so "true" hits but "True" does not.
   */
  private static final Map<String, IExecutableFragment> COMMON_EXPRESSIONS = new HashMap<String, IExecutableFragment>();

  static {
    COMMON_EXPRESSIONS.put("true", BooleanLiteralExecutableFragment.TRUE);
    COMMON_EXPRESSIONS.put("false", BooleanLiteralExecutableFragment.FALSE);
  }

  /**
   * Group 1 captures a key of word characters, digits and dots between quote characters, so
   * DisplayKey.get("Web.Title") yields Web.Title. A key with spaces does not match.
   */
  public static final Pattern DISPLAY_KEY_REGEXP = Pattern.compile("DisplayKey\\.get\\([" +
      "'\"]([" +
      "\\d" +
      "\\w" +
      "\\" + "." +
      "]*)['\"]\\)");

  public static IExecutableFragment parseFragment(ParseMode parseMode, String fragmentSource,
                                                  ISymbolTable symbolTable, ParserOptions parserOptions) throws ParseResultsException {
    if (parserOptions.isShouldOptimize()) {
      if (fragmentSource == null) {
        return EmptyExecutableFragment.INSTANCE;
      }
      // Both variables hold the same trimmed text. original feeds the display key check and
      // fragmentSource the later parse.
      String original = fragmentSource.trim();
      fragmentSource = fragmentSource.trim();
      if (fragmentSource.length() == 0) {
        return EmptyExecutableFragment.INSTANCE;
      }
      IExecutableFragment commonExpression = COMMON_EXPRESSIONS.get(fragmentSource);
      if (commonExpression != null) {
        return commonExpression;
      }
      // In IDE mode display key calls are not short-circuited and are parsed like any other
      // source.
      if (!ExecutionMode.isIDE()) {
        IExecutableFragment displayKeyExpression = maybeParseDisplayKey(original);
        if (displayKeyExpression != null) {
          return displayKeyExpression;
        }
      }
    }
    return parseProgramOrExpression(parseMode, fragmentSource, symbolTable, parserOptions);
  }

  private static IExecutableFragment maybeParseDisplayKey(String s) {
    String displayKey = getDisplayKeyExpression(s);
    if (displayKey != null) {
      return new DisplayKeyExecutableFragment(displayKey);
    } else {
      return null;
    }
  }

  private static String getDisplayKeyExpression(String fragmentSource) {
    if (fragmentSource.startsWith("DisplayKey.get(")) {
      Matcher matcher = DISPLAY_KEY_REGEXP.matcher(fragmentSource);
      // matches() requires the whole string to fit, so DisplayKey.get("a") + x falls through to
      // full parsing.
      if (matcher.matches()) {
        return matcher.group(1);
      }
    }
    return null;
  }

  private static IExecutableFragment parseProgramOrExpression(ParseMode parseMode, String fragmentSource,
                                                              ISymbolTable symbolTable, ParserOptions parserOptions) throws ParseResultsException {
    // Sources containing function or class declarations go to the program parser and are wrapped
    // as a program. The parse mode is not consulted on that path.
    if (isLegalFragment(fragmentSource)) {
      IGosuFragment fragment;
      switch (parseMode) {
        case EXPRESSION:
          fragment = GosuParserFactory.createFragmentParser().parseExpressionOnly(fragmentSource, symbolTable, parserOptions);
          break;
        case PROGRAM:
          fragment = GosuParserFactory.createFragmentParser().parseProgramOnly(fragmentSource, symbolTable, parserOptions);
          break;
        case BOTH:
          fragment = GosuParserFactory.createFragmentParser().parseExpressionOrProgram(fragmentSource,
              symbolTable, parserOptions);
          break;
        default:
          throw new IllegalStateException("Unexpected parse mode " + parseMode);
      }
      return new GosuFragmentExecutableFragment(fragment);
    } else {
      IGosuProgramParser programParser = GosuParserFactory.createProgramParser();
      IParseResult result = programParser.parseExpressionOrProgram(fragmentSource, symbolTable, parserOptions);
      return new GosuProgramExecutableFragment(result.getProgram());
    }
  }

  private static boolean isLegalFragment(String fragmentSource) {
    return !fragmentSource.contains("function ") &&
        !fragmentSource.contains("class ");
  }
}
