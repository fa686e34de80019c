package com.elnovio.pl.htmltemplate.build;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.impl.HtmlAppender;

import java.io.IOException;
import java.util.Objects;

/**
 * This class is used to insert a nested template into the body of an HTML
 * element. The nested template is rendered from its model when this value is
 * appended.
 */
public final class NestedTemplate extends HtmlAppender {
  public static NestedTemplate create(HtmlTemplate.Model model) {
    return new NestedTemplate(model);
  }

  // The model of the template to be rendered by this instance
  private final HtmlTemplate.Model _model;

  /**
   * A null model fails here, at creation, rather than later during rendering.
   */
  private NestedTemplate(HtmlTemplate.Model model) {
    if (model == null) {
      throw new NullPointerException("Cannot create nested template with a null model");
    }
    _model = model;
  }

  /**
   * @return The model for the nested template.
   */
  public HtmlTemplate.Model getModel() {
    return _model;
  }

  @Override
   protected void appendTo(Appendable output, Context context) throws IOException {
     // A rendered template is element content, so it is only allowed in HTML body context.
     if (context != Context.HTML) {
       throw new IllegalArgumentException(
           "A nested template can only be used within the body of an element");
     }

     // The model is rendered on every append, not once at creation, so appending twice renders it
     // twice.
     _model.renderTo(output, null);
  }

  @Override
  protected boolean isEmpty() {
    // Always false: a model is always present, even if its rendering produces no text.
    return false;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NestedTemplate that = (NestedTemplate)o;
    return Objects.equals(_model, that._model);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_model);
  }
}
