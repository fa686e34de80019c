/*
 * Renders a template widget by executing its compiled template into the response writer,
 * HTML-escaping its output. The template sees the symbols declared for the widget config's symbol
 * gatherer method, plus __renderContext and __valueProvider. These are put into a fresh scope on
 * the shared compiled Gosu class symbol table, and the widget is pushed onto PCFType for the
 * duration. Any exception is written into the page as ERROR_PREFIX plus the stack trace instead of
 * propagating.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.config.PCFType;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.template.GosuTemplate;
import com.elnovio.pl.web.render.template.RenderTemplateValueProvider;
import com.elnovio.pl.web.render.template.StaticTemplateValueProvider;
import com.elnovio.util.ExceptionUtil;

import gw.lang.GosuShop;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.template.ITemplateGenerator;
import gw.lang.reflect.TypeSystem;

public class TemplateRenderer extends WidgetRenderer
{
  public static final String ERROR_PREFIX = "Exception while rendering template:\n";

  protected void renderBegin( RenderContext context, Widget widget )
  {
    TemplateWidget templateWidget = (TemplateWidget) widget;
    ITemplateGenerator template = templateWidget.getTemplate();

    // A null template, which comes from a blank body, renders nothing.
    if ( template != null )
    {
      ISymbolTable symbols = getSymbolsFromWidget( templateWidget );
      renderTemplate( context, template, symbols, widget );
    }
  }

  private ISymbolTable getSymbolsFromWidget( TemplateWidget templateWidget )
  {
    return ( (TemplateWidgetConfig)templateWidget.getCompiledElement() ).getSymbolGathererMethod().getDeclCompileSymbolTable();
  }

  void renderTemplate( RenderContext context, ITemplateGenerator template, ISymbolTable symbols, Widget widget )
  {
    ISymbolTable symbolTable = TypeSystem.getCompiledGosuClassSymbolTable();
    // The widget is pushed before the scope and popped after it in finally, so both are undone in
    // reverse order even when execution fails.
    PCFType.pushWidget(widget);
    symbolTable.pushScope();
    try
    {
      for( Object o : symbols.getSymbols().values() )
      {
        ISymbol symbol = (ISymbol)o;
        // Config symbols go in first. The two fixed names are put afterwards.
        symbolTable.putSymbol( symbol );
      }
      symbolTable.putSymbol( GosuShop.createSymbol( "__renderContext",
                                                    TypeSystem.get( RenderContext.class ),
                                                    context ) );
      symbolTable.putSymbol( GosuShop.createSymbol( "__valueProvider",
                                                    TypeSystem.get( RenderTemplateValueProvider.class ),
                                                    StaticTemplateValueProvider.getInstance() ) );
      template.execute( context.getOut(), GosuTemplate.HTML_ESCAPER, symbolTable );
    }
    catch( Exception e )
    {
      context.write( ERROR_PREFIX );
      context.write( ExceptionUtil.getStackTrace( e ) );
    }
    finally
    {
      symbolTable.popScope();
      PCFType.popWidget();
    }
  }
}
