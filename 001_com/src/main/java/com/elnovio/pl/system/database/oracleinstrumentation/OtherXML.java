/*
 * Accumulates raw plan XML lines and, on first request, joins them into text and mines it. It
 * finds whether an outline info tag is present, plus OPT_PARAM name/value settings and REWRITE
 * view names inside the CDATA sections of <hint> elements. Analysis runs once: getText,
 * getOptParamSettings and getMaterializedViews trigger it and then return cached results, so lines
 * added afterwards are not reflected. usesOutline can run before that and rebuilds the text from
 * the lines seen so far on each call.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.commons.collections.NameValuePair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OtherXML {
  private OtherXMLType _otherXMLType;
  private List<String> _lines = new ArrayList<String>();

  /**
   * Set once completeAnalysis runs and never cleared; it guards every lazy getter.
   */
  private boolean _complete = false;

  //Do not access this directly; use getText()
  private String _fullText;

  /**
   * Filled only by completeAnalysis, so it stays empty until one of the analysing getters is
   * called.
   */
  private List<NameValuePair<String, String>> _optParamSettings = new ArrayList<NameValuePair<String, String>>();
  private List<String> _materializedViews = new ArrayList<String>();

  private boolean _usesOutline = false;

  public OtherXML(OtherXMLType planType) {
    _otherXMLType = planType;
  }

  public OtherXMLType getOtherXMLType() {
    return _otherXMLType;
  }

  public String getText() {
    if (!_complete) {
      completeAnalysis();
    }

    return _fullText;
  }

  /**
   * This does not trigger the full analysis. Before completeAnalysis() has run it checks the lines
   * added so far.
   */
  public boolean usesOutline() {
    if (!_complete) {
      buildText();
      identifyOutlineUsage();
    }
    return _usesOutline;
  }

  public List<NameValuePair<String, String>> getOptParamSettings() {
    if (!_complete) {
      completeAnalysis();
    }

    return _optParamSettings;
  }

  //This is a list of view names
  public List<String> getMaterializedViews() {
    if (!_complete) {
      completeAnalysis();
    }

    return _materializedViews;
  }

  private void buildText() {
    StringBuffer fullText = new StringBuffer();
    for (String line : _lines) {
      fullText.append(line).append("\n");
    }

    _fullText = fullText.toString();
  }

  public void addLine(String line) {
    _lines.add(line);
  }

  private void completeAnalysis() {
    _complete = true;

    buildText();

    identifyOutlineUsage();

    if (_fullText != null) {
      Iterator<String> hintIterator = new HintIterator(_fullText);
      while (hintIterator.hasNext()) {
        String fullHintBody = hintIterator.next();
        String cDataBody = this.getCDataBody(fullHintBody);
        if (cDataBody != null) {
          // Each hint contributes at most one result: an OPT_PARAM setting if its CDATA holds one,
          // otherwise a REWRITE view name if present.
          if (!identifyOptimizerHints(cDataBody)) {
            identifyRewriteHints(cDataBody);
          }
        }
      }
    }

  }

  private void identifyOutlineUsage() {
    if (_fullText != null) {
      _usesOutline = _fullText.indexOf("<info type=\"outline\">") != -1;
    }
  }

  /**
   * Parses the first OPT_PARAM in the body, cut off at the first ")" anywhere in the body, and
   * takes the first two single-quoted strings as name and value. For OPT_PARAM('a' 'b') the slice
   * after the 10-character prefix is 'a' 'b', which gives name a and value b.
   */
  private boolean identifyOptimizerHints(String cDataBody) {
    int optParamStartIndex = cDataBody.indexOf("OPT_PARAM(");
    if (optParamStartIndex != -1) {
      int optParamEndIndex = cDataBody.indexOf(")");
      String optParamBody = cDataBody.substring(optParamStartIndex + 10, optParamEndIndex);
      int nameStartIndex = optParamBody.indexOf("'");
      int nameEndIndex = optParamBody.indexOf("'", nameStartIndex + 1);
      String name = optParamBody.substring(nameStartIndex + 1, nameEndIndex);
      int valueStartIndex = optParamBody.indexOf("'", nameEndIndex + 1);
      int valueEndIndex = optParamBody.indexOf("'", valueStartIndex + 1);
      String value = optParamBody.substring(valueStartIndex + 1, valueEndIndex);
      _optParamSettings.add(new NameValuePair(name, value));
      return true;
    }

    return false;
  }

  /**
   * Takes the last double-quoted token between the 8-character REWRITE( prefix and the first ")"
   * in the body; for REWRITE(x "V") the name is V.
   */
  private boolean identifyRewriteHints(String cDataBody) {
    int rewriteStartIndex = cDataBody.indexOf("REWRITE(");
    if (rewriteStartIndex != -1) {
      int rewriteEndIndex = cDataBody.indexOf(")");
      String rewriteBody = cDataBody.substring(rewriteStartIndex + 8, rewriteEndIndex);
      int nameEndIndex = rewriteBody.lastIndexOf("\"");
      int nameStartIndex = rewriteBody.lastIndexOf("\"", nameEndIndex - 1);
      String name = rewriteBody.substring(nameStartIndex + 1, nameEndIndex);
      _materializedViews.add(name);
      return true;
    }

    return false;
  }

  /**
   * Scans every hint on its own for an OPT_PARAM setting, without the one-result-per-hint rule
   * that completeAnalysis applies.
   */
  private void identifyOptimizerHints() {
    if (_fullText != null) {
      Iterator<String> hintIterator = new HintIterator(_fullText);
      while (hintIterator.hasNext()) {
        String fullHintBody = hintIterator.next();
        String cDataBody = this.getCDataBody(fullHintBody);
        if (cDataBody != null) {
          int optParamStartIndex = cDataBody.indexOf("OPT_PARAM(");
          if (optParamStartIndex != -1) {
            int optParamEndIndex = cDataBody.indexOf(")");
            String optParamBody = cDataBody.substring(optParamStartIndex + 10, optParamEndIndex);
            int nameStartIndex = optParamBody.indexOf("'");
            int nameEndIndex = optParamBody.indexOf("'", nameStartIndex + 1);
            String name = optParamBody.substring(nameStartIndex + 1, nameEndIndex);
            int valueStartIndex = optParamBody.indexOf("'", nameEndIndex + 1);
            int valueEndIndex = optParamBody.indexOf("'", valueStartIndex + 1);
            String value = optParamBody.substring(valueStartIndex + 1, valueEndIndex);
            _optParamSettings.add(new NameValuePair(name, value));
          }
        }
      }
    }
  }


  /**
   * Scans every hint on its own for a REWRITE view name, regardless of any OPT_PARAM in the same
   * hint.
   */
  private void identifyRewriteHints() {
    if (_fullText != null) {
      Iterator<String> hintIterator = new HintIterator(_fullText);
      while (hintIterator.hasNext()) {
        String fullHintBody = hintIterator.next();
        String cDataBody = this.getCDataBody(fullHintBody);
        if (cDataBody != null) {
          int rewriteStartIndex = cDataBody.indexOf("REWRITE(");
          if (rewriteStartIndex != -1) {
            int rewriteEndIndex = cDataBody.indexOf(")");
            String rewriteBody = cDataBody.substring(rewriteStartIndex + 8, rewriteEndIndex);
            int nameEndIndex = rewriteBody.lastIndexOf("\"");
            int nameStartIndex = rewriteBody.lastIndexOf("\"", nameEndIndex - 1);
            String name = rewriteBody.substring(nameStartIndex + 1, nameEndIndex);
            _materializedViews.add(name);
          }
        }
      }
    }
  }

  //returns null if there is no CDATA body
  private String getCDataBody(String hintBody) {
    // The body runs from just after the 6-character CDATA[ marker to the first "]" in the hint.
    int cdataStartIndex = hintBody.indexOf("CDATA[");
    if (cdataStartIndex != -1) {
      int cdataEndIndex = hintBody.indexOf("]");
      return hintBody.substring(cdataStartIndex + 6, cdataEndIndex);
    }
    return null;
  }

  /**
   * Walks the <hint> elements of the text in order. hasNext must be called before each next,
   * because hasNext is what moves the start to the next "<hint>" tag. Calling it twice in a row
   * finds the same tag.
   */
  private class HintIterator implements Iterator<String> {
    private String _fullText;
    private int _hintStart = 0;

    private HintIterator(String fullText) {
      _fullText = fullText;
    }

    public boolean hasNext() {
      _hintStart = _fullText.indexOf("<hint>", _hintStart);
      return _hintStart != -1;
    }

    public String next() {
      // The body leaves out the 6-character <hint> tag and stops just before </hint>.
      int hintEnd = _fullText.indexOf("</hint>", _hintStart);
      String fullHintBody = _fullText.substring(_hintStart + 6, hintEnd);

      // Resuming one past the start of the closing tag keeps the next search from finding this
      // hint again.
      _hintStart = hintEnd + 1;

      return fullHintBody;
    }

    /**
     * Removal does nothing.
     */
    public void remove() {
    }
  }

}
