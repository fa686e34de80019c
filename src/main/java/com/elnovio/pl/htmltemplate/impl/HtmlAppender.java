package com.elnovio.pl.htmltemplate.impl;

import java.io.IOException;

/**
 * An interface implemented by objects that can append HTML directly to an {@link Appendable}.
 * This type is usually not used directly, rather HTML is included in a template
 * using an expression that refers to a model element that implements {@link HtmlAppender}.
 */
public abstract class HtmlAppender {
  /**
   * The context in which an append is occurring. See the {@link #appendTo} method for more details.
   */
  protected enum Context {
    /**
     * Inside a start tag.
     */
    TAG,
    /**
     * An attribute value between quotation marks.
     */
    ATTRIBUTE_VALUE,
    /**
     * An input value between quotation marks.
     */
    INPUT_VALUE,
    /**
     * HTML content.
     */
    HTML,
    /**
     * HTML content, where whitespace is preserved.
     */
    HTML_PRESERVE_WHITESPACE,
    /**
     * JavaScript content directly within a script element.
     */
    JAVA_SCRIPT,
    /**
     * CSS contents directly within a style element.
     */
    CSS
  }

  /**
   * Appends HTML to an appendable. Note that objects of this type are
   * responsible for escaping the output based on the context in which
   * they are rendered. For example, append in the ATTRIBUTE_VALUE context
   * should perform any necessary HTML escaping when converting the appended
   * value to a string. Use the escaping methods on
   * {@link com.elnovio.pl.htmltemplate.escape.HtmlEscaping} to accomplish
   * this.
   * @param output The value to append to.
   * @param context The context in which the output is being appended.
   * @throws IOException If an error occurs while writing to the output.
   */
  protected abstract void appendTo(Appendable output, Context context) throws IOException;

  /**
   * @return Whether a call to appendTo with a valid context will append nothing.
   */
  protected abstract boolean isEmpty();
}
