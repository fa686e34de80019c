/*
 * Renders an iterator's header checkbox from a template, with no wrapper and the div placeholder
 * template. The model carries the checkbox's checked state and a scope taken from client state
 * built on whichever iterator the subclass returns from getAssociatedIterator. The checked state
 * is also recorded in the render context as the widget's rendered value.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import java.util.Optional;

public abstract class IteratorHeaderCheckBoxWidgetRendererBase<T extends IteratorCheckBoxBaseWidget<?>> extends TemplateBasedWidgetRenderer<T> {
  public IteratorHeaderCheckBoxWidgetRendererBase( RenderContext context, T widget ) {
    super( context, widget );
  }

  @Override
  public boolean hasVisibleContent() {
    // When the widget has no associated row iterator the extra check defaults to true, so only the
    // base visibility applies.
    return super.hasVisibleContent() && getWidget().getAssociatedRowIterator().map( it -> it.isHeaderCheckboxVisible( getContext() ) ).orElse( true );
  }

  @Override
  protected Optional<String> getWrapperTemplateName() {
    return Optional.empty();
  }

  @Override
  protected Optional<String> getPlaceholderTemplateName() {
    return DIV_WRAPPER_TEMPLATE_NAME;
  }

  @Override
  protected String getTemplatePath() {
    return "listview/IteratorHeaderCheckBoxWidgetTemplate";
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder ) {
    super.buildExtraElementCssClasses( cssBuilder );
    cssBuilder.addClass( "gw-ValueWidget" );
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model ) {
    IteratorCheckBoxClientState clientState = new IteratorCheckBoxClientState( getAssociatedIterator() );

    addOuterElementClassesStylesAndAttributesToModel( model, "gw-noTrack" );
    T widget = getWidget();
    boolean checked = widget.isChecked();

    model
        .put( "scope", clientState.getScope() )
        .put( "checked", checked );

    // Stored as "true" or "false", the string form of the checked flag.
    getContext().rememberRenderedValue( widget, String.valueOf( checked ) );
  }

  /**
   * Subclasses choose the iterator whose client state supplies the checkbox scope.
   */
  protected abstract IteratorWidget getAssociatedIterator();
}
