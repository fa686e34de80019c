/*
 * Renders a panel iterator entry's checkbox from a template without a wrapper template and adds a
 * checkbox CSS class. The model it fills holds the checked state plus the render id and id of an
 * enclosing panel iterator. That iterator is looked up again each time the model is filled. The
 * model still gets usable values when the checkbox has no enclosing iterator.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.render.RenderContext;

import java.util.Optional;

public class PanelIteratorEntryCheckBoxWidgetRenderer<T extends PanelIteratorEntryCheckBoxWidget<?>> extends TemplateBasedWidgetRenderer<T>
{
  public PanelIteratorEntryCheckBoxWidgetRenderer( RenderContext rc, T widget )
  {
    super( rc, widget );
  }

  @Override
  protected String getTemplatePath()
  {
    return "panel/PanelIteratorEntryCheckBoxWidgetTemplate";
  }

  @Override
  protected Optional<String> getWrapperTemplateName()
  {
    return Optional.empty();
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    // The base classes are built first, so the checkbox class is added alongside them instead of
    // replacing them.
    super.buildExtraElementCssClasses( cssBuilder );
    cssBuilder.addClass( "gw-PanelIteratorCheckBox" );
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model)
  {
    // Null when no panel iterator encloses the checkbox; the model entries below allow for that
    // case.
    PanelIteratorWidget iterator = getPanelSetScope();
    addOuterElementClassesStylesAndAttributesToModel( model );
    // With an iterator whose id is "items", target becomes "items,-". Without an iterator, scope
    // is null and target is just "-".
    model
      .put( "checked", getWidget().isChecked() )
      .put( "scope", iterator != null ? iterator.getRenderId() : null )
      .put("target", iterator != null ? iterator.getId() + ",-" : "-");
  }

  private PanelIteratorWidget getPanelSetScope()
  {
    // Searches this widget's ancestors for a PanelIteratorWidget.
    return (PanelIteratorWidget) PCFElementFindUtil.findAncestorByClass( getWidget(), PanelIteratorWidget.class );
  }
}
