/*
 * Formats SQL with a whitespace-driven heuristic that does all its work in the constructor;
 * print() only returns the stored result. A first pass splits on whitespace and merges UNION ALL,
 * GROUP BY, ORDER BY and space-containing block comments into single tokens. A second pass walks
 * those tokens, putting statement verbs and clause keywords on their own lines and indenting by
 * the _indent level. The instance fields carry line and indent state between the append helpers,
 * so each instance formats one input. In HTML mode the newline, space and indent strings become
 * markup and keywords are coloured.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.sql;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

class SQLPrettyishPrinter {
  private boolean _html = false;
  private String NEWLINE = "\n";
  private String SPACE = " ";
  private String INDENT = SPACE + SPACE;
  private String _prettySql;
  /**
   * Counts INDENT units; keywords are written one unit left of the body, so the starting value of
   * 1 puts top-level keywords at column 0.
   */
  private int _indent = 1;
  /**
   * Set by newLine() so that the next append writes the indent first.
   */
  private boolean _newLine = false;
  /**
   * Commas written since the last line break; the third one ends the line after its token.
   */
  private int _lineCommaCount = 0;
  /**
   * AND/OR seen since the last line break; the third one starts a new line, so a AND b AND c AND d
   * puts AND d on its own line.
   */
  private int _conjunctionCount = 0;
  /**
   * Keeps a run of join words such as LEFT OUTER JOIN on one line with a single indent step; any
   * non-join output ends the run.
   */
  private boolean _inJoinClause = false;
  /**
   * Marks the first plain token after FROM, which is coloured red in HTML.
   */
  private boolean _followingFrom = false;
  /**
   * Set after ON, so that the next keyword removes the two indent units added when the join began
   * and the query returns to its level.
   */
  private boolean _popOnNextKeyword = false;

  /**
   * UNION ALL can match here only because the first pass merges it into one token.
   */
  private static final Set<String> verbs = new HashSet<String>();

  /**
   * When ORDER or GROUP is seen, this consumes the next token and merges it if it is BY, otherwise
   * it adds both tokens separately. It returns false and consumes nothing for other tokens or when
   * ORDER or GROUP is the last token.
   */
  private boolean tokenizeGroupAndOrderBy(String token, StringTokenizer tokenizer, List<String> tokens) {
    if (((token.equalsIgnoreCase("ORDER")) || (token.equalsIgnoreCase("GROUP"))) && tokenizer.hasMoreTokens()) {
      String nextToken = tokenizer.nextToken();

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

  public SQLPrettyishPrinter(String sql, boolean html) {
    // Set by each plain token when it closed a parenthesis, which has already ended the line, so
    // WHERE and ORDER/GROUP BY then skip their own line break.
    boolean appendedCloseParen = false;
    if (html) {
      _html = html;
      NEWLINE = "<br/>";
      SPACE = "&nbsp;";
      INDENT = SPACE + SPACE;
    }
    // Null input formats as empty output, or just the font wrapper in HTML.
    sql = (sql == null) ? "" : sql;

    StringTokenizer tokenizer = new StringTokenizer(sql);
    StringBuffer sb = new StringBuffer();

    if (_html) {
      sb.append("<font face='courier'>");
    }

    String token;
    List<String> tokens = new ArrayList<>();

    while (tokenizer.hasMoreTokens()) {
      token = tokenizer.nextToken();

      if (token.equalsIgnoreCase("UNION") && tokenizer.hasMoreTokens()) {
        String nextToken = tokenizer.nextToken();
        if (nextToken.equalsIgnoreCase("ALL")) {
          tokens.add("UNION ALL");
        } else {
          // We cannot unread the token.
          tokens.add("UNION");
          tokens.add(nextToken);
        }
      } else if (tokenizeGroupAndOrderBy(token, tokenizer, tokens)) {
        // Already handled.
        continue;
      } else if (token.startsWith("/*")) {
        // A comment without spaces is complete in a single token.
        if (token.length() > 3 && token.endsWith("*/")) {
          tokens.add(token);
          continue;
        }

        StringBuilder tokenSB = new StringBuilder(token);
        boolean closed = false;

        while (tokenizer.hasMoreTokens()) {
          token = tokenizer.nextToken();
          tokenSB.append(" ").append(token);

          if (token.endsWith("*/")) {
            tokens.add(tokenSB.toString());
            closed = true;
            break;
          }
        }
        if (!closed) {
          tokens.add(tokenSB.toString());
        }
      } else {
        tokens.add(token);
      }
    }

    for (String listedToken : tokens) {
      token = listedToken;

      // A leading ( is written at the current indent and opens two indent units for the rest of
      // the token and what follows; only one leading parenthesis is peeled from each token, so
      // (SELECT puts SELECT on a new line one level deeper.
      if (token.startsWith("(")) {
        append(sb, "(", _indent);
        _indent += 2;
        token = token.substring(1);
      }

      String uppercaseToken = token.toUpperCase();
      if (verbs.contains(uppercaseToken)) {
        newLine(sb);
        appendKeyword(sb, uppercaseToken, _indent - 1);

        // UNION, UNION ALL and INTERSECT get no line break of their own.
        if (!(uppercaseToken.equals("UNION")) && !(uppercaseToken.equals("UNION ALL")) && !(uppercaseToken.equals("INTERSECT"))) {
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
      } else if (uppercaseToken.equals("AND") || uppercaseToken.equals("OR")) {
        appendLogicalConjunction(sb, uppercaseToken);
      } else if (token.equalsIgnoreCase("IN")) {
        // IN stays inline, so a list in parentheses after it opens on the same line.
        appendKeyword(sb, uppercaseToken, 0);
      } else if (token.equalsIgnoreCase("LEFT") || token.equalsIgnoreCase("RIGHT") || token.equalsIgnoreCase("OUTER") ||
          token.equalsIgnoreCase("INNER") || token.equalsIgnoreCase("JOIN")) {
        appendJoinClause(sb, uppercaseToken);
      } else if (uppercaseToken.equals("ORDER BY")
          || uppercaseToken.equals("GROUP BY")) {
        popIfNeeded();
        if (!appendedCloseParen) {
          newLine(sb);
        }
        appendKeyword(sb, uppercaseToken, _indent - 1);
        newLine(sb);
      } else if (token.startsWith("/*")) {
        appendPlainToken(sb, token);
        newLine(sb);
      } else if (uppercaseToken.equals("HAVING")) {
        // HAVING starts a new line, but its condition continues on the same line.
        newLine(sb);
        appendKeyword(sb, uppercaseToken, _indent - 1);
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

  /**
   * Styles the keyword for HTML, clears any pending ON indent, then writes it at the given indent.
   */
  private void appendKeyword(StringBuffer sb, String uppercaseToken, int indent) {
    if (_html) {
      uppercaseToken = "<font style='bold:true;color=blue'>" + uppercaseToken + "</font>";
    }
    popIfNeeded();
    appendNonJoinClause(sb, uppercaseToken, indent);
  }

  private void popIfNeeded() {
    if (_popOnNextKeyword) {
      _indent -= 2;
      _popOnNextKeyword = false;
    }
  }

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
   * Only the first word of a join run breaks the line and adds two indent units; each word is
   * written one unit in from that new level, and ON later lines up with it.
   */
  private void appendJoinClause(StringBuffer sb, String token) {
    if (!_inJoinClause) {
      _inJoinClause = true;
      // Make sure ON clauses get popped
      popIfNeeded();
      newLine(sb);
      _indent += 2;
    }
    if (_html) {
      token = "<font style='bold:true;color=blue'>" + token + "</font>";
    }
    append(sb, token, _indent - 1);
  }

  /**
   * A trailing ) in a token without ( closes a group: the text is written, then ) on its own line
   * at the inner indent, and the indent drops by two. A token such as count(*) is left whole, and
   * the result tells whether a group was closed.
   */
  private boolean appendPlainToken(StringBuffer sb, String token) {
    _inJoinClause = false;
    boolean appendCloseParen = false;
    if (token.endsWith(")") && token.indexOf("(") < 0) {
      token = token.substring(0, token.length() - 1);
      appendCloseParen = true;
    }
    if (_html) {
      // Escaping runs after the parenthesis is stripped, so only the token's text is escaped.
      token = escapeHtml(token);
    }
    if (_followingFrom) {
      if (_html) {
        token = "<font color='red'>" + token + "</font>";
      }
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

  private static String escapeHtml(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private void appendNonJoinClause(StringBuffer buffer, String string, int indent) {
    _inJoinClause = false;
    append(buffer, string, indent);
  }

  /**
   * Resets the per-line comma and conjunction counts; the indent itself is written lazily by the
   * next append.
   */
  private void newLine(StringBuffer sb) {
    sb.append(NEWLINE);
    _newLine = true;
    _lineCommaCount = 0;
    _conjunctionCount = 0;
  }

  /**
   * Indentation is indent × INDENT and is written only at the start of a line, and every token is
   * followed by one SPACE.
   */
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
}
