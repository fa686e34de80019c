/*
 * Builds a template from a string, file or URL by lexing and parsing it with ANTLR, then walking
 * the tree to assemble the root part and its render metrics. Rendering creates a render context
 * over a model and renders the root part, either into a string-backed result or into a supplied
 * Appendable.
 */
package com.elnovio.pl.htmltemplate.impl;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.antlr.HtmlLexer;
import com.elnovio.pl.htmltemplate.antlr.HtmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 * A base implementation of {@link HtmlTemplate}.
 */
public class HtmlTemplateImpl implements HtmlTemplate {

  public static HtmlTemplateImpl fromString(String sourceName, String contents) {
    ANTLRInputStream stream = new ANTLRInputStream(contents);
    stream.name = sourceName;
    return parseStream(stream);
  }

  public static HtmlTemplateImpl fromFile(Path file, Charset charset) throws IOException {
    ANTLRInputStream antlrStream;
    // ANTLRInputStream reads the whole reader in its constructor, so the stream can be closed
    // before parsing.
    try (InputStream stream = Files.newInputStream(file, StandardOpenOption.READ)) {
      antlrStream = new ANTLRInputStream(new InputStreamReader(stream, charset));
    }
    antlrStream.name = file.toString();
    return parseStream(antlrStream);
  }

  public static HtmlTemplateImpl fromUrl(URL url, Charset charset) throws IOException {
    ANTLRInputStream antlrStream;
    try (InputStream stream = url.openStream()) {
      antlrStream = new ANTLRInputStream(new InputStreamReader(stream, charset));
    }
    antlrStream.name = url.toString();
    return parseStream(antlrStream);
  }

  @Override
  public HtmlTemplate.Model createModel() {
    return new HtmlTemplateModelImpl(this);
  }

  /**
   * The render context itself serves as the returned Result.
   */
  HtmlTemplate.Result render(HtmlTemplateModelImpl model) {
    HtmlTemplateRenderContext context = HtmlTemplateRenderContext.forStringRender(_metrics, model);
    try {
      _root.render(context);
    } catch (IOException e) {
      // Since this is the string implementation of render, this should never happen.
      throw new StringBuilderIOException(e);
    }
    return context;
  }

  void renderTo(
      Appendable output,
      HtmlTemplateModelImpl model,
      HtmlTemplate.ChildAppender childAppender)
      throws IOException {
    HtmlTemplateRenderContext context = HtmlTemplateRenderContext.forAppend(_metrics, model, output, childAppender);
    _root.render(context);
  }

  /**
   * Errors are checked twice: syntax errors stop the work before the tree walk, and errors
   * reported through the listener stop it before a template is created. The error collector is
   * built before parser.html() runs.
   */
  private static HtmlTemplateImpl parseStream(ANTLRInputStream stream) {
    HtmlLexer lexer = new HtmlLexer(stream);
    HtmlParser parser = new HtmlParser(new CommonTokenStream(lexer));

    HtmlTemplateParseErrors errors = new HtmlTemplateParseErrors(stream.getSourceName(), lexer, parser);
    HtmlParser.HtmlContext html = parser.html();
    errors.throwIfErrorsExist();

    ParseTreeWalker walker = new ParseTreeWalker();
    HtmlTemplateParseTreeListener listener = new HtmlTemplateParseTreeListener(errors);
    walker.walk(listener, html);
    errors.throwIfErrorsExist();

    return listener.createHtmlTemplate();
  }

  HtmlTemplateImpl(TemplatePart root, HtmlTemplateRenderMetrics metrics) {
    _root = root;
    _metrics = metrics;
  }

  TemplatePart getRoot() {
    return _root;
  }

  HtmlTemplateRenderMetrics getMetrics() {
    return _metrics;
  }

  private final TemplatePart _root;
  private final HtmlTemplateRenderMetrics _metrics;
}
