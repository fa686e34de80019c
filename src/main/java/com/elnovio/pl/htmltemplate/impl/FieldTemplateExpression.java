/*
 * Reads a named field from the value of its parent expression, which is resolved through the
 * render context. Map values are looked up by key and other objects go through AccessorCache. A
 * null parent yields null instead of failing.
 */
package com.elnovio.pl.htmltemplate.impl;

import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * An expression that gets a field value from a parent expression, either
 * a variable or a sub-field. Expressions of the form <code>foo.bar</code>
 * are translated to <code>FieldTemplateExpression(new VariableTemplateExpression("foo"), "bar")</code>.
 */
class FieldTemplateExpression extends TemplateExpressionBase {
  private final TemplateExpression _parent;
  private final String _fieldName;

  FieldTemplateExpression(TemplateExpression parent, String fieldName, int index) {
    super(index);
    _parent = parent;
    _fieldName = fieldName;
  }

  @Override
  public Object evaluate(HtmlTemplateRenderContext context) {
    Object parentValue = context.evaluateExpression(_parent);
    if (parentValue == null) {
      return null;
    }

    if (parentValue instanceof Map) {
      // A missing key also gives null, the same as a null parent.
      return ((Map)parentValue).get(_fieldName);
    }

    return AccessorCache.get().invoke(parentValue, _fieldName);
  }

  @Override
  public boolean containsMatch(Predicate<TemplateExpression> predicate) {
    return super.containsMatch(predicate) || _parent.containsMatch(predicate);
  }

  @Override
  public int estimatedOutputSize() {
    return VariableTemplateExpression.ESTIMATED_VARIABLE_SIZE;
  }

  /**
   * Equality and hash ignore the index, which lets ExpressionBuilder find an existing equal
   * expression.
   */
  @Override
  public int hashCode() {
    return Objects.hash(_parent, _fieldName);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    FieldTemplateExpression field = (FieldTemplateExpression)o;
    return _parent.equals(field._parent)
        && _fieldName.equals(field._fieldName);
  }

  @Override
  public String toString() {
    return _parent.toString() + "." + _fieldName;
  }
}
