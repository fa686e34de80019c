package com.elnovio.pl.htmltemplate;

import com.elnovio.pl.htmltemplate.impl.HtmlTemplateImpl;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * An HTML template.
 * <p>
 * A template is created from a string, a file or a URL. {@link #createModel()}
 * creates a binding model to populate the template with data.
 *
 * @see Model
 */
public interface HtmlTemplate {

  /**
   * Creates a template from a string.
   *
   * @param resourceName Resource name used in diagnostics.
   * @param contents     Template contents.
   * @return Created template.
   */
  static HtmlTemplate fromString ( String resourceName, String contents ) {
    // Nothing is read here, so unlike fromFile and fromUrl this factory declares no IOException.
    // All three factories hand off to HtmlTemplateImpl.
    return HtmlTemplateImpl.fromString( resourceName, contents );
  }

  /**
   * Creates a template from a file.
   *
   * @param file    Template file.
   * @param charset File charset.
   * @return Created template.
   * @throws IOException Unable to read the file.
   */
  static HtmlTemplate fromFile ( Path file, Charset charset ) throws IOException {
    return HtmlTemplateImpl.fromFile( file, charset );
  }

  /**
   * Creates a template from a URL.
   *
   * @param url     Template URL.
   * @param charset File charset.
   * @return Created template.
   * @throws IOException Unable to read the URL.
   */
  static HtmlTemplate fromUrl ( URL url, Charset charset ) throws IOException {
    return HtmlTemplateImpl.fromUrl( url, charset );
  }

  /**
   * Creates a template model to populate the template with data.
   *
   * @return The resulting template model.
   */
  Model createModel ();

  /**
   * Writes child content into the rendered output.
   */
  interface ChildAppender {
    /**
     * Declares IOException because writing to any Appendable can fail. renderTo declares it as
     * well, so the failure can reach the caller.
     */
    void appendTo ( Appendable output ) throws IOException;
  }

  /**
   * Every binding method returns a Model, so several bindings can be chained before render or
   * renderTo is called.
   */
  interface Model {
    /**
     * Binds a value.
     *
     * @param id    Value ID.
     * @param value Value.
     * @return The model.
     */
    Model put ( String id, Object value );

    /**
     * Binds a value conditionally.
     *
     * @param condition Whether to bind the value.
     * @param id        Value ID.
     * @param value     Value.
     * @return The model.
     */
    Model putConditional ( boolean condition, String id, Object value );

    /**
     * Binds a supplier conditionally.
     *
     * @param condition Whether to bind the supplier.
     * @param id        Supplier ID.
     * @param supplier  Supplier.
     * @return The model.
     */
    Model supplyConditional ( boolean condition, String id, Supplier<?> supplier );

    /**
     * Binds an optional value.
     *
     * @param id         Value ID.
     * @param bindOption Optional value.
     * @return The model.
     */
    Model putOptional ( String id, Optional<?> bindOption );

    /**
     * Renders the template with the model.
     *
     * @return The rendered template.
     */
    Result render ();

    /**
     * Renders the template with the model to a custom writer.
     *
     * @param output        A writer.
     * @param childAppender Appender for the children.
     * @throws IOException Unable to write the output.
     */
    void renderTo ( Appendable output, ChildAppender childAppender ) throws IOException;
  }

  /**
   * The output comes back as a start and an end rather than one string. This lets content the
   * template does not hold, such as children, sit between the two.
   */
  interface Result {
    /**
     * Returns the rendered start of the template.
     *
     * @return Rendered start of the template.
     */
    String start ();

    /**
     * Returns the rendered end of the template.
     *
     * @return Rendered end of the template.
     */
    String end ();
  }
}
