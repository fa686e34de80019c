/*
 * Reformats an SQL string for display. It splits the string on whitespace, merges UNION ALL, ORDER
 * BY and GROUP BY into single tokens, then writes each token with line breaks and indentation
 * chosen by keyword. All the work happens in the constructor, which walks the tokens once and
 * mutates the indent and per-line counter fields shared by the private helpers; print only returns
 * the stored result. In HTML mode, line breaks, spaces and keyword colours become markup, and
 * plain tokens are entity-escaped.
 */
package com.elnovio.pl.system.database;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class SQLPrettyishPrinter {
  private boolean _html = false;
  private String NEWLINE = "\n";
  private String SPACE = " ";
  private String INDENT = SPACE + SPACE;

  private String _prettySql;
  /**
   * Current indent in INDENT units; keywords print one level left of it, so at the start keywords
   * sit at column zero and their operands one level in.
   */
  private int _indent = 1;
  private boolean _newLine = false;
  /**
   * Counts of comma-ended tokens and of AND/OR on the current line; the third of either forces a
   * line break, and newLine resets both.
   */
  private int _lineCommaCount = 0;
  private int _conjunctionCount = 0;
  /**
   * True while consecutive join words such as LEFT OUTER JOIN are written, so only the first of
   * them starts a line and indents.
   */
  private boolean _inJoinClause = false;
  private boolean _followingFrom = false;
  /**
   * Set after ON so that the next keyword undoes the two levels a join clause added.
   */
  private boolean _popOnNextKeyword = false;

  /**
   * UNION ALL can only match here because the tokenizing pass joins the two words into one token.
   */
  private static final Set verbs = new HashSet();

  static {
    verbs.add("ALTER");
    verbs.add("CREATE");
    verbs.add("DELETE");
    verbs.add("DROP");
    verbs.add("INSERT");
    verbs.add("INTERSECT");
    verbs.add("SELECT");
    verbs.add("UNION");
    verbs.add("UNION ALL");
    verbs.add("UPDATE");
  }

  /**
   * For ORDER or GROUP that is not last, the next token is consumed: BY is merged in, anything
   * else is added as is without its own merge check.
   */
  private boolean tokenizeGroupAndOrderBy(String token, StringTokenizer st, List<String> tokens) {
    if ((token.equalsIgnoreCase("ORDER") ||
            token.equalsIgnoreCase("GROUP")) && st.hasMoreTokens()) {
      String nextToken = st.nextToken();
      if (nextToken.equalsIgnoreCase("BY")) {
        tokens.add(token.toUpperCase() + " BY");
      } else {
        tokens.add(token.toUpperCase());
        tokens.add(nextToken);
      }
      return true;
    }
    return false;
  }

  public SQLPrettyishPrinter(String sql, boolean html) {
    if (html) {
      _html = html;
      NEWLINE = "<br/>";
      SPACE = "&nbsp;";
      INDENT = SPACE + SPACE;
    }
    sql = sql == null ? "" : sql;
    // Whether the last plain token closed a parenthesis; that path already ended the line, so
    // WHERE, ORDER BY and GROUP BY skip their own break.
    boolean appendedCloseParen = false;
    StringTokenizer st = new StringTokenizer(sql);
    StringBuffer sb = new StringBuffer();
    if (_html) {
      sb.append("<font face='courier'>");
    }

    List<String> tokens = new ArrayList<String>();
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      String nextToken;
      if (token.equalsIgnoreCase("UNION") && st.hasMoreTokens()) {
        nextToken = st.nextToken();
        if (nextToken.equalsIgnoreCase("ALL")) {
          tokens.add("UNION ALL");
        } else {
          tokens.add("UNION");
          tokens.add(nextToken);
        }
      } else if (tokenizeGroupAndOrderBy(token, st, tokens)) {
        // handled
      } else {
        tokens.add(token);
      }
    }
    for (String token : tokens) {
      // A leading parenthesis is written first and indents what follows by two levels; the rest of
      // the token, possibly empty, is then handled normally.
      if (token.startsWith("(")) {
        append(sb, "(", _indent);
        _indent += 2;
        token = token.substring(1);
      }
      String uppercaseToken = token.toUpperCase();

      if (verbs.contains(uppercaseToken)) {
        newLine(sb);
        appendKeyword(sb, uppercaseToken, _indent - 1);
        if (uppercaseToken.equals("UNION") || uppercaseToken.equals("UNION ALL") ||
                uppercaseToken.equals("INTERSECT")) {
          // Let table be indented properly
        } else {
          newLine(sb);
        }
      } else if (uppercaseToken.equals("FROM")) {
        newLine(sb);
        _followingFrom = true;
        appendKeyword(sb, "FROM", _indent - 1);
        newLine(sb);
      } else if (uppercaseToken.equals("ON")) {
        newLine(sb);
        appendOn(sb, "ON");
        newLine(sb);
      } else if (uppercaseToken.equals("WHERE")) {
        popIfNeeded();
        if (!appendedCloseParen) {
          newLine(sb);
        }
        appendKeyword(sb, "WHERE", _indent - 1);
        newLine(sb);
      } else if (uppercaseToken.equals("AND") ||
              uppercaseToken.equals("OR")) {
        appendLogicalConjunction(sb, uppercaseToken);
      } else if (token.equalsIgnoreCase("IN")) {
        appendKeyword(sb, uppercaseToken, 0);
      } else if (token.equalsIgnoreCase("LEFT") ||
              token.equalsIgnoreCase("RIGHT") ||
              token.equalsIgnoreCase("OUTER") ||
              token.equalsIgnoreCase("INNER") ||
              token.equalsIgnoreCase("JOIN")) {
        appendJoinClause(sb, uppercaseToken);
      } else if (uppercaseToken.equals("ORDER BY") ||
              uppercaseToken.equals("GROUP BY")) {
        popIfNeeded();
        if (!appendedCloseParen) {
          newLine(sb);
        }
        appendKeyword(sb, uppercaseToken, _indent - 1);
        newLine(sb);
      } else {
        appendedCloseParen = appendPlainToken(sb, token);
      }
    }

    if (_html) {
      sb.append("</font>");
    }

    _prettySql = sb.toString();
  }

  private void appendOn(StringBuffer sb, String on) {
    popIfNeeded();
    appendKeyword(sb, on, _indent - 1);
    _popOnNextKeyword = true;
  }

  private void appendKeyword(StringBuffer sb, String uppercaseToken, int i) {
    if (_html) {
      uppercaseToken = "<font style='bold:true;color=blue'>" + uppercaseToken + "</font>";
    }
    popIfNeeded();
    appendNonJoinClause(sb, uppercaseToken, i);
  }

  private void popIfNeeded() {
    if (_popOnNextKeyword) {
      _indent -= 2;
      _popOnNextKeyword = false;
    }
  }

  /**
   * For a=1 AND b=2 AND c=3 AND d=4, the third AND reaches count 3, breaks the line and resets the
   * count, so the fourth stays beside it.
   */
  private void appendLogicalConjunction(StringBuffer sb, String token) {
    _conjunctionCount++;
    if (_conjunctionCount > 2) {
      newLine(sb);
    }
    if (_html) {
      token = "<font style='bold:true;color=green'>" + token + "</font>";
    }
    appendNonJoinClause(sb, token, _indent);
  }

  /**
   * Only the first join word of a run pops any ON indent, starts a line and adds two levels; each
   * word is written one level left of that indent.
   */
  private void appendJoinClause(StringBuffer sb, String token) {
    if (!_inJoinClause) {
      _inJoinClause = true;
      popIfNeeded();
      newLine(sb);
      _indent += 2;
    }
    if (_html) {
      token = "<font style='bold:true;color=blue'>" + token + "</font>";
    }
    append(sb, token, _indent - 1);
  }

  private boolean appendPlainToken(StringBuffer sb, String token) {
    _inJoinClause = false;
    boolean appendCloseParen = false;
    // A closing parenthesis is split off only from tokens without an opening one, as in x) but not
    // f(x); it then gets its own line and the indent drops two levels.
    if (token.endsWith(")") && token.indexOf("(") < 0) {
      token = token.substring(0, token.length() - 1);
      appendCloseParen = true;
    }
    if (_html) {
      token = escapeHtml(token);
    }
    if (_followingFrom && _html) {
      token = "<font color='red'>" + token + "</font>";
    }
    _followingFrom = false;
    append(sb, token, _indent);
    if (token.endsWith(",")) {
      _lineCommaCount++;
      if (_lineCommaCount > 2) {
        newLine(sb);
      }
    }
    if (appendCloseParen) {
      newLine(sb);
      append(sb, ")", _indent);
      newLine(sb);
      _indent -= 2;
    }
    return appendCloseParen;
  }

  private void appendNonJoinClause(StringBuffer buffer, String string, int indent) {
    _inJoinClause = false;
    append(buffer, string, indent);
  }

  private void newLine(StringBuffer sb) {
    sb.append(NEWLINE);
    _newLine = true;
    _lineCommaCount = 0;
    _conjunctionCount = 0;
  }

  private void append(StringBuffer buffer, String string, int indent) {
    if (_newLine) {
      _newLine = false;
      _lineCommaCount = 0;
      for (int i = 0; i < indent; i++) {
        buffer.append(INDENT);
      }
    }
    buffer.append(string);
    buffer.append(SPACE);
  }

  public String print() {
    return _prettySql;
  }

  /**
   * Ampersands are replaced first so the entities made by the later replacements are not escaped
   * again.
   */
  private static String escapeHtml(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
