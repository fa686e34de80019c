/*
 * Renders a panel iterator from a template with a group role, adding a class when it has
 * checkboxes. When a paging widget exists, it is rendered separately into the model's
 * "pagingWidget" entry. The child predicate then excludes it from the normal child rendering, so
 * it does not appear twice.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.iterator.IteratorPagingWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;
import java.util.function.Predicate;

@SuppressWarnings("squid:UnusedPrivateMethod")
public class PanelIteratorWidgetRenderer extends TemplateBasedWidgetRenderer<PanelIteratorWidget<?>> {

  public PanelIteratorWidgetRenderer( RenderContext context, PanelIteratorWidget<?> widget ) {
    super( context, widget );
  }

  @Override
  protected String getTemplatePath() {
    return "panel/PanelIteratorWidget";
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model ) {
    super.populateModel( model );
    Optional<IteratorPagingWidget<?>> pagingWidget = getWidget().getPagingWidget();
    pagingWidget.ifPresent( w ->
      model.put( "pagingWidget", unescapeRenderedWidget( w ) )
    );
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder ) {
    super.buildExtraElementCssClasses( cssBuilder );
    cssBuilder.addConditionalClass( getWidget().hasCheckBoxes(), "gw-hasCheckboxes" );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole( AriaRole.group );
  }

  @Override
  protected Predicate<Widget> getChildRenderPredicate() {
    // The comparison is by identity: only the paging widget instance itself is filtered out. When
    // there is no paging widget, every child passes.
    return w -> getWidget().getPagingWidget().map( paging -> w != paging ).orElse( true );
  }
}
