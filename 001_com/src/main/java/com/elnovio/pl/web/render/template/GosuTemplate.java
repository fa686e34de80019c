/*
 * Compiles a Gosu template file once and runs it on each render. Compiling and running both use
 * the shared compiled-class symbol table. Each pushes a scope that holds the render context and
 * the value provider under fixed names, and pops it again in finally. At compile time those two
 * symbols carry only their types, with null values, plus one GosuTemplateSymbol for each tag of
 * the provider. At render time they carry the real objects, which tag symbols read when asked for
 * their value.
 */
package com.elnovio.pl.web.render.template;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.util.FileUtil;

import gw.lang.GosuShop;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.template.ITemplateGenerator;
import gw.lang.parser.template.StringEscaper;
import gw.lang.parser.template.TemplateParseException;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/**
 * WebTemplate implementation that compiles a Gosu template and executes it.
 */
public class GosuTemplate implements WebTemplate {
    private ITemplateGenerator _template;
    private String _templateFile;
    private Class _valueProviderClass;

    /**
     * The provider given here fixes the tags the template compiles against and the class that
     * getValueProviderClass reports.
     */
    public GosuTemplate(File templateFile, RenderTemplateValueProvider blockProvider) {
		_templateFile = templateFile.getName();
        _template = precompile(templateFile, blockProvider);
        _valueProviderClass = blockProvider.getClass();
    }

    public void render(RenderContext context, RenderTemplateValueProvider valueProvider) {
        ISymbolTable table = TypeSystem.getCompiledGosuClassSymbolTable();
        try {
			table.pushScope();
        	table.putSymbol(GosuShop.createSymbol(GosuTemplateSymbol.RENDER_CONTEXT_SYMBOL, TypeSystem.get(RenderContext.class), context));
        	table.putSymbol(GosuShop.createSymbol(GosuTemplateSymbol.VALUE_PROVIDER_SYMBOL, TypeSystem.get(RenderTemplateValueProvider.class), valueProvider));
			// Output goes to the context's writer, and expression results pass through
			// HTML_ESCAPER.
			_template.execute(context.getOut(), HTML_ESCAPER, table);
		} catch (Throwable t) {
            throw new RuntimeException("Template \"" + _templateFile + "\" failed",t);
        } finally {
            table.popScope();
        }
    }

    public Class getValueProviderClass() {
        return _valueProviderClass;
    }

    private ITemplateGenerator precompile(File templateFile, RenderTemplateValueProvider blockProvider) {
		// A missing file fails at once, giving its absolute path.
		if (!templateFile.exists()) {
			throw new RuntimeException("Web template file " + templateFile.getAbsolutePath() + " does not exist");
		}
		
        ISymbolTable table = TypeSystem.getCompiledGosuClassSymbolTable();
        try {
			table.pushScope();
        	table.putSymbol(GosuShop.createSymbol(GosuTemplateSymbol.RENDER_CONTEXT_SYMBOL, TypeSystem.get(RenderContext.class), null));
        	table.putSymbol(GosuShop.createSymbol(GosuTemplateSymbol.VALUE_PROVIDER_SYMBOL, TypeSystem.get(RenderTemplateValueProvider.class), null));

			String tag;
			// Every tag of the provider becomes a symbol, so the template can use any registered
			// tag name as a variable.
			for (Iterator iterator = blockProvider.getAllTags().iterator(); iterator.hasNext();) {
				tag = (String) iterator.next();
				table.putSymbol(new GosuTemplateSymbol(tag, blockProvider.getBlock(tag)));
			}

            ITemplateGenerator template = GosuShop.createTemplateHost().getTemplate(FileUtil.getFileReader(templateFile));
            // Compiling against the pushed scope lets the parser check the types of the two fixed
            // symbols and of each tag symbol.
            template.compile(table);
			return template;
        } catch (IOException e) {
			throw new RuntimeException("IOException loading web template file " + templateFile.getAbsolutePath() 
					+ ": " + e.getClass() + " - " + e.getMessage());
		} catch (TemplateParseException e) {
			throw new RuntimeException("Error parsing web template file " + templateFile.getAbsolutePath() 
					+ ": " + e.getMessage());
		} finally {
            table.popScope();
        }
    }

	public static final StringEscaper HTML_ESCAPER = new StringEscaper() {
		public String escape(String str) {
			return HTMLRenderUtil.escape(str);
		}
	};
}
