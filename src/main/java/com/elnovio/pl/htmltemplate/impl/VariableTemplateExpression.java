package com.elnovio.pl.htmltemplate.impl;

import java.util.Objects;

/**
 * A template expression that represents a variable found in some context map.
 */
class VariableTemplateExpression extends TemplateExpressionBase {
  /**
   * Estimation of how much space would be used if we encounter a variable anywhere in a template.
   */
  static int ESTIMATED_VARIABLE_SIZE = 32;

  private final String _variableName;

  VariableTemplateExpression(String variableName, int index) {
    super(index);
    // Interning makes equal names the same instance, which lets equals compare references.
    _variableName = variableName.intern();
  }

  @Override
  public Object evaluate(HtmlTemplateRenderContext context) {
    return context.getVariableValue(_variableName, index());
  }

  @Override
  public int estimatedOutputSize() {
    return ESTIMATED_VARIABLE_SIZE;
  }

  String getVariableName() {
    return _variableName;
  }

  @Override
  public int hashCode() {
    // This agrees with the reference comparison in equals, because identical interned strings
    // always hash alike.
    return Objects.hash(_variableName);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o == null || getClass() != o.getClass()) {
      return false;
    } else {
      VariableTemplateExpression expression = (VariableTemplateExpression) o;
      // We already intern all variable names
      return _variableName == expression._variableName;
    }
  }

  @Override
  public String toString() {
    return _variableName;
  }
}
