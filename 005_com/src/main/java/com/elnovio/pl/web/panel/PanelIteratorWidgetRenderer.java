/*
 * Renders a panel iterator from its template, adds a checkbox marker class and places any paging
 * widget into the model as rendered markup. The same paging widget is also left out of normal
 * child rendering. Together these two overrides keep it from appearing twice. Changing one without
 * the other would either drop the paging controls or duplicate them.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.iterator.IteratorPagingWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.Optional;
import java.util.function.Predicate;

public class PanelIteratorWidgetRenderer extends TemplateBasedWidgetRenderer<PanelIteratorWidget<?>>
{
  public PanelIteratorWidgetRenderer( RenderContext rc, PanelIteratorWidget<?> widget )
  {
    super( rc, widget );
  }

  @Override
  protected String getTemplatePath()
  {
    return "panel/PanelIteratorWidget";
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model )
  {
    // The base model entries are filled first, and pagingWidget is added on top of them.
    super.populateModel( model );
    Optional<IteratorPagingWidget<?>> pagingWidget = getWidget().getPagingWidget();
    // With no paging widget, the key is left out of the model entirely rather than set to null.
    pagingWidget.ifPresent( w -> model.put( "pagingWidget", unescapeRenderedWidget( w ) ) );
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses(cssBuilder);
    cssBuilder.addConditionalClass( getWidget().hasCheckBoxes(), "gw-hasCheckboxes" );
  }

  /**
   * Accepts every child except the paging widget instance itself, compared by identity. When there
   * is no paging widget, every child passes.
   */
  @Override
  protected Predicate<Widget> getChildRenderPredicate()
  {
    // The paging widget is rendered separately through the model
    return w -> getWidget().getPagingWidget().map( paging -> w != paging ).orElse( true );
  }
}
