// Stand-in for the commercial SQLinForm formatter (not in the repo, no registry serves it): only the members this code calls.
package SQLinForm_API;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Formats SQL by starting a new line before each clause keyword (SELECT, FROM, WHERE, ...), indenting
 * the lines inside parentheses, and colouring keywords, literals and comments in a styled document.
 */
public class SQLForm {

  private static final String[] MASTER_KEYWORDS = {
      "SELECT", "FROM", "WHERE", "GROUP BY", "ORDER BY", "HAVING", "UNION ALL", "UNION", "INSERT INTO",
      "VALUES", "UPDATE", "SET", "DELETE FROM", "INNER JOIN", "LEFT OUTER JOIN", "RIGHT OUTER JOIN",
      "LEFT JOIN", "RIGHT JOIN", "JOIN", "WITH"};
  private static final String[] RESERVED_WORDS = {
      "AND", "OR", "NOT", "IN", "IS", "NULL", "AS", "ON", "BY", "DISTINCT", "EXISTS", "LIKE", "BETWEEN",
      "ASC", "DESC", "INTO", "TOP", "ALL", "ANY"};
  private static final String[] CASE_WORDS = {"CASE", "WHEN", "THEN", "ELSE", "END"};

  /** One token class per group: line comment, block comment, literal, word, anything else. */
  private static final Pattern TOKEN = Pattern.compile(
      "(--[^\\n]*)|(/\\*.*?\\*/)|('[^']*+(?:''[^']*+)*')|([A-Za-z_][A-Za-z_0-9$#]*)|(\\s+)|(.)", Pattern.DOTALL);

  private boolean _spacesPerLevelDynamic;
  private int _indention = 2;
  private boolean _indentionWithTabs;
  private int _masterKeywordColor = Color.BLACK.getRGB();
  private int _lineCommentColor = Color.BLACK.getRGB();
  private int _blockCommentColor = Color.BLACK.getRGB();
  private int _caseColor = Color.BLACK.getRGB();
  private int _literalColor = Color.BLACK.getRGB();
  private int _reservedWordColor = Color.BLACK.getRGB();

  /** The formatted text as runs of (text, colour); a null colour is plain text. */
  private final List<Object[]> _runs = new ArrayList<>();

  public void setSpacesPerLevelDynamic(boolean spacesPerLevelDynamic) {
    _spacesPerLevelDynamic = spacesPerLevelDynamic;
  }

  public void setIndention(int indention, boolean withTabs) {
    _indention = indention;
    _indentionWithTabs = withTabs;
  }

  public void setMasterKeywordColor(int rgb) {
    _masterKeywordColor = rgb;
  }

  public void setLineCommentColor(int rgb) {
    _lineCommentColor = rgb;
  }

  public void setBlockCommentColor(int rgb) {
    _blockCommentColor = rgb;
  }

  public void setCASEColor(int rgb) {
    _caseColor = rgb;
  }

  public void setLiteralColor(int rgb) {
    _literalColor = rgb;
  }

  public void setReservedWordColor(int rgb) {
    _reservedWordColor = rgb;
  }

  public void formatSQL(String sql) {
    _runs.clear();
    String text = sql == null ? "" : sql.trim();
    int level = 0;
    boolean lineStart = true;
    Matcher m = TOKEN.matcher(text);
    int pos = 0;
    while (pos < text.length() && m.find(pos)) {
      pos = m.end();
      String token = m.group();
      if (m.group(5) != null) {
        // Whitespace collapses to one space; line breaks come only from the keywords.
        if (!lineStart) {
          add(" ", null);
        }
        continue;
      }
      if (m.group(1) != null) {
        add(token, _lineCommentColor);
        newLine(level);
        lineStart = true;
        continue;
      }
      if (m.group(2) != null) {
        add(token, _blockCommentColor);
      } else if (m.group(3) != null) {
        add(token, _literalColor);
      } else if (m.group(4) != null) {
        String master = matchMasterKeyword(text, m.start());
        if (master != null) {
          if (!lineStart) {
            newLine(level);
          }
          String original = text.substring(m.start(), m.start() + master.length());
          add(original, _masterKeywordColor);
          pos = m.start() + master.length();
        } else if (contains(CASE_WORDS, token)) {
          add(token, _caseColor);
        } else if (contains(RESERVED_WORDS, token)) {
          add(token, _reservedWordColor);
        } else {
          add(token, null);
        }
      } else if ("(".equals(token)) {
        add(token, null);
        level++;
      } else if (")".equals(token)) {
        level = Math.max(0, level - 1);
        add(token, null);
      } else {
        add(token, null);
      }
      lineStart = false;
    }
  }

  public String getFormattedSQLinString() {
    StringBuilder sb = new StringBuilder();
    for (Object[] run : _runs) {
      sb.append(run[0]);
    }
    return sb.toString();
  }

  public void getColoredAndFormattedSQLinDocument(StyledDocument styledDocument) {
    try {
      for (Object[] run : _runs) {
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        if (run[1] != null) {
          StyleConstants.setForeground(attributes, new Color((Integer) run[1]));
        }
        styledDocument.insertString(styledDocument.getLength(), (String) run[0], attributes);
      }
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Writes the document's text as HTML: each coloured run in a font tag, line breaks as br, and the
   * document's default font family and size around the whole.
   */
  public String getHtmlText(StyledDocument styledDocument) throws BadLocationException {
    StringBuilder html = new StringBuilder();
    AttributeSet defaults = styledDocument.getStyle("default");
    String family = defaults == null ? null : (String) defaults.getAttribute(StyleConstants.FontFamily);
    html.append("<span style=\"white-space:pre").append(family == null ? "" : ";font-family:" + family).append("\">");
    Element root = styledDocument.getDefaultRootElement();
    for (int p = 0; p < root.getElementCount(); p++) {
      Element paragraph = root.getElement(p);
      for (int i = 0; i < paragraph.getElementCount(); i++) {
        Element run = paragraph.getElement(i);
        String text = styledDocument.getText(run.getStartOffset(), run.getEndOffset() - run.getStartOffset());
        String escaped = escape(text);
        if (run.getAttributes().isDefined(StyleConstants.Foreground)) {
          Color color = StyleConstants.getForeground(run.getAttributes());
          html.append(String.format("<font color=\"#%06x\">", color.getRGB() & 0xFFFFFF)).append(escaped).append("</font>");
        } else {
          html.append(escaped);
        }
      }
    }
    html.append("</span>");
    return html.toString();
  }

  private void add(String text, Integer color) {
    _runs.add(new Object[]{text, color});
  }

  private void newLine(int level) {
    if (!_runs.isEmpty() && " ".equals(_runs.get(_runs.size() - 1)[0])) {
      _runs.remove(_runs.size() - 1);
    }
    // Dynamic spacing doubles the step on nested levels so deep subqueries stand out.
    int step = _spacesPerLevelDynamic && level > 1 ? _indention * 2 : _indention;
    StringBuilder indent = new StringBuilder("\n");
    for (int i = 0; i < level; i++) {
      for (int j = 0; j < step; j++) {
        indent.append(_indentionWithTabs ? "\t" : " ");
      }
    }
    add(indent.toString(), null);
  }

  private static String matchMasterKeyword(String text, int start) {
    // The longest keyword and the character after it decide: a window of the text is enough.
    String rest = text.substring(start, Math.min(text.length(), start + 20)).toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
    for (String keyword : MASTER_KEYWORDS) {
      if (rest.startsWith(keyword) && (rest.length() == keyword.length() || !Character.isLetterOrDigit(rest.charAt(keyword.length())))) {
        // Only single-space separated forms map back onto the original text exactly.
        if (text.regionMatches(true, start, keyword, 0, keyword.length())) {
          return keyword;
        }
      }
    }
    return null;
  }

  private static boolean contains(String[] words, String token) {
    for (String word : words) {
      if (word.equalsIgnoreCase(token)) {
        return true;
      }
    }
    return false;
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
  }
}
