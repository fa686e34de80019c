/*
 * Builds the template model for a lone panel iterator entry checkbox, with no wrapper template and
 * no default ARIA data. The model gets the outer element's classes, styles and attributes, the
 * checked state, and a scope and target taken from the nearest enclosing panel iterator.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;

import java.util.Optional;

/**
 * Renders the checkbox of a {@link com.elnovio.pl.web.panel.PanelIteratorEntryWidget} on its own, without a wrapper, and adds the
 * gw-PanelIteratorCheckBox class to it.
 */
public class PanelIteratorEntryCheckBoxWidgetRenderer<T extends PanelIteratorEntryCheckBoxWidget<?>> extends TemplateBasedWidgetRenderer<T> {

  public PanelIteratorEntryCheckBoxWidgetRenderer( RenderContext context, T widget ) {
    super( context, widget );
  }

  @Override
  protected String getTemplatePath() {
    return "panel/PanelIteratorEntryCheckBoxWidgetTemplate";
  }

  @Override
  protected Optional<String> getWrapperTemplateName() {
    return Optional.empty();
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder ) {
    super.buildExtraElementCssClasses( cssBuilder );
    cssBuilder.addClass( "gw-PanelIteratorCheckBox" );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.empty();
  }

  @Override
  @SuppressWarnings({"UnusedDeclaration", "squid:UnusedPrivateMethod"})
  protected void populateModel( HtmlTemplate.Model model ) {
    // Looks up the nearest ancestor that is a PanelIteratorWidget. The result is null when the
    // checkbox is not inside one, and the model below falls back for that case.
    PanelIteratorWidget iterator = getPanelSetScope();
    addOuterElementClassesStylesAndAttributesToModel( model );
    // With an enclosing iterator whose id is "items", target becomes "items,-" and scope becomes
    // that iterator's render id. With no iterator, scope is null and target is just "-".
    model
        .put( "checked", ((PanelIteratorEntryCheckBoxWidget)getWidget()).isChecked() )
        .put( "scope", iterator != null ? iterator.getRenderId() : null )
        .put( "target", iterator != null ? iterator.getId() + ",-" : "-" );
  }

  private PanelIteratorWidget getPanelSetScope() {
    return PCFElementFindUtil.findAncestorByClass( getWidget(), PanelIteratorWidget.class );
  }

}
