/*
 * Compiles a Gosu template file once, against a symbol table holding the render-context and
 * value-provider names plus one symbol per tag of the construction-time provider. Each render then
 * runs the compiled generator with the caller's provider bound under the value-provider name. Tag
 * symbols read that binding when they are evaluated, so the provider passed to render feeds every
 * tag. Output goes through HTML_ESCAPER.
 */
package com.elnovio.pl.web.render.template;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;

import gw.lang.GosuShop;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.template.ITemplateGenerator;
import gw.lang.parser.template.StringEscaper;
import gw.lang.parser.template.TemplateParseException;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;

public class GosuTemplate
  implements WebTemplate {

  private ITemplateGenerator _template;
  private String _templateFile;
  /**
   * Class of the provider used at compile time, reported by getValueProviderClass.
   */
  private Class _valueProviderClass;

  public GosuTemplate(File templateFile,
                      RenderTemplateValueProvider blockProvider) {
    _templateFile = templateFile.getName();

    _template = precompile(templateFile, blockProvider);
    _valueProviderClass = blockProvider.getClass();
  }

  public String render(RenderTemplateValueProvider valueProvider) {
    ISymbolTable table = TypeSystem.getCompiledGosuClassSymbolTable();

    StringWriter writer = new StringWriter();

    try {
      // The scope is pushed here and popped in finally, so the shared compiled-class symbol table
      // is restored even when execution throws.
      table.pushScope();
      table.putSymbol(GosuShop.createSymbol(GosuTemplateSymbol.VALUE_PROVIDER_SYMBOL, TypeSystem.get(RenderTemplateValueProvider.class), valueProvider));
      _template.execute(writer, HTML_ESCAPER, table);
    } catch (Throwable t) {
      throw new RuntimeException("Template \"" + _templateFile + "\" failed", t);
    } finally {
      table.popScope();
    }
    return writer.toString();
  }


  public Class getValueProviderClass() {
    return _valueProviderClass;
  }

  /**
   * Handed to the generator as its StringEscaper, delegating to HTMLRenderUtil.escape.
   */
  public static final StringEscaper HTML_ESCAPER = new StringEscaper() {
    public String escape(String str) {
      return HTMLRenderUtil.escape(str);
    }
  };

  private ITemplateGenerator precompile(File templateFile, RenderTemplateValueProvider blockProvider) {

    if (!templateFile.exists()) {
      throw new RuntimeException("Web template file " + templateFile.getAbsolutePath() + " does not exist");
    }

    ISymbolTable table = TypeSystem.getCompiledGosuClassSymbolTable();

    try {
      table.pushScope();
      // Both names are declared with null values only so that compilation can resolve their names
      // and types; render binds the real value provider before execution.
      table.putSymbol(GosuShop.createSymbol(GosuTemplateSymbol.RENDER_CONTEXT_SYMBOL, TypeSystem.get(RenderContext.class), null));
      table.putSymbol(GosuShop.createSymbol(GosuTemplateSymbol.VALUE_PROVIDER_SYMBOL, TypeSystem.get(RenderTemplateValueProvider.class), null));

      // Each tag becomes a GosuTemplateSymbol typed by its handler's return type, so the template
      // can refer to the tag by name.
      for (Iterator iterator = blockProvider.getAllTags().iterator(); iterator.hasNext();) {
        String tag = (String) iterator.next();
        table.putSymbol(new GosuTemplateSymbol(tag, blockProvider.getBlock(tag)));
      }

      ITemplateGenerator template = GosuShop.createTemplateHost().getTemplate(FileUtil.getFileReader(templateFile));
      template.compile(table);
      return template;
    } catch (IOException e) {
      throw new RuntimeException("IOException loading web template file " + templateFile.getAbsolutePath() + ": "
                                 + e.getClass() + " - " + e.getMessage());
    } catch (TemplateParseException e) {
      throw new RuntimeException("Error parsing web template file " + templateFile.getAbsolutePath() + ": " + e.getMessage());
    } finally {
      table.popScope();

    }
  }

}
