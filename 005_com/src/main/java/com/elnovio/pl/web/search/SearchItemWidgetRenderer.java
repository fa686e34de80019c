/*
 * Renders a search item from the SearchItemWidgetTemplate template, marks the element with
 * gw-noTrack, reports SearchItemWidget as its styling tag and passes the evaluated label to the
 * template model.
 */
package com.elnovio.pl.web.search;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class SearchItemWidgetRenderer<T extends SearchItemWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IStyleContainerRenderer
{
  public SearchItemWidgetRenderer( RenderContext context, T widget )
  {
    super(context, widget);
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssClassBuilder )
  {
    super.buildExtraElementCssClasses( cssClassBuilder );
    cssClassBuilder.addClass( "gw-noTrack" );
  }

  @Override
  public String getContentStylingTag()
  {
    return "SearchItemWidget";
  }

  @Override
  protected String getTemplatePath()
  {
    return "SearchItemWidgetTemplate";
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model )
  {
    super.populateModel( model );
    String labelValue = getWidget().getLabel();
    // The label key goes into the model only when the evaluated label is non-empty, so a null or
    // empty label leaves the key unset for the template.
    model.putConditional( !Strings.isNullOrEmpty( labelValue ), "label", labelValue );
  }

}
