/*
 * Holds the values for one render of a template in an array with one slot per template expression.
 * Every slot starts as the UNDEFINED marker. put finds a variable's slot through the template's
 * metrics and drops names the template does not use. The same array is handed to rendering through
 * initialExpressionValues, so render and renderTo read whatever was put before them. Equality and
 * the hash code both cover the template and the slot contents.
 */
package com.elnovio.pl.htmltemplate.impl;

import com.elnovio.pl.htmltemplate.HtmlTemplate;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

class HtmlTemplateModelImpl implements HtmlTemplate.Model, ExpressionValueProvider {

  private final HtmlTemplateImpl _template;
  /**
   * Mutable array from which expression data is extracted during render.
   */
  private final Object[] _values;

  /**
   * Creates an empty model.  Use {@code put} to add values.
   *
   * @param template Template associated with model
   */
  public HtmlTemplateModelImpl(HtmlTemplateImpl template) {
    _template = template;
    HtmlTemplateRenderMetrics metrics = template.getMetrics();
    _values = new Object[metrics.expressionCount()];
    // Slots that are never set keep the UNDEFINED marker. That keeps them apart from slots that
    // were set to null by a put of null.
    Arrays.fill(_values, HtmlTemplateRenderContext.UNDEFINED);
  }

  @Override
  public HtmlTemplate.Model put(String name, Object value) {
    Integer index = _template.getMetrics().variableIndex(name);
    // A name with no slot in this template is ignored without error. The call still returns this,
    // so chained puts continue.
    if (index != null) {
      _values[index] = value;
    }
    return this;
  }

  @Override
  public HtmlTemplate.Model putConditional(boolean condition, String name, Object value) {
    if (condition) {
      put(name, value);
    }
    return this;
  }

  @Override
  public HtmlTemplate.Model supplyConditional(boolean condition, String name, Supplier<?> valueSupplier) {
    if (condition) {
      // The supplier is called only when the condition holds, so its value is not computed
      // otherwise.
      put(name, valueSupplier.get());
    }
    return this;
  }

  @Override
  public HtmlTemplate.Model putOptional(String name, Optional<?> value) {
    // An empty Optional leaves the slot as it was, which is UNDEFINED unless an earlier put set
    // it.
    value.ifPresent(v -> put(name, v));
    return this;
  }

  @Override
  public HtmlTemplate.Result render() {
    return _template.render(this);
  }

  @Override
  public void renderTo(Appendable output, HtmlTemplate.ChildAppender childAppender) throws IOException {
    _template.renderTo(output, this, childAppender);
  }

  // ExpressionValueProvider
  @Override
  public Object[] initialExpressionValues() {
    // The field itself is returned without copying, so puts made after this call still change what
    // the caller holds.
    return _values;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    HtmlTemplateModelImpl that = (HtmlTemplateModelImpl) o;
    return Objects.equals(_template, that._template) &&
      Arrays.equals(_values, that._values);
  }

  @Override
  public int hashCode() {
    int result = Objects.hash(_template);
    result = 31 * result + Arrays.hashCode(_values);
    return result;
  }
}
