package com.elnovio.tools.dictionary.security.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission expression of a page, as written and split into its parts.
 */
public class PermissionExpression {
  private String _rawExpression;
  private ParsedExpression _parsedExpression;

  public String getRawExpression() {
    return _rawExpression;
  }

  public void setRawExpression(final String rawExpression) {
    _rawExpression = rawExpression;
  }

  public ParsedExpression getParsedExpression() {
    return _parsedExpression;
  }

  public void setParsedExpression(final ParsedExpression parsedExpression) {
    _parsedExpression = parsedExpression;
  }

  /**
   * Expression split into text and permission references, in expression order.
   */
  public static class ParsedExpression {
    private final List<PermissionExpressionPart> _parts = new ArrayList<>();

    public List<PermissionExpressionPart> getParts() {
      return _parts;
    }

    public void addPart(final PermissionExpressionPart part) {
      _parts.add(part);
    }
  }
}
