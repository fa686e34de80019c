/*
 * Feeds the progress bar base with the widget's percentage and status, read once when the renderer
 * is created. It adds a data-gw-percent attribute, adds an action id when the widget has an action
 * on completion, and sets the ARIA role to progressbar. It also turns the bar's animation off at
 * or above 100 percent, or when the widget requests it.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class ProgressValueWidgetRenderer<T extends ProgressValueWidget<?>> extends ProgressBarRenderer<T>
{
  /**
   * Field initializers run after the super constructor returns, so getWidget() already holds the
   * widget here.
   */
  private final int _percentComplete = getWidget().getProgressPercentage();
  private final String _status = getWidget().getProgressStatus();

  public ProgressValueWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  protected String[] getAdditionalBarClasses()
  {
    return new String[0];
  }

  @Override
  protected int getPercentage()
  {
    return _percentComplete;
  }

  @Override
  protected String getStatus()
  {
    return _status;
  }

  @Override
  protected void buildExtraElementAttributes( HtmlAttributeBuilder attrBuilder )
  {
    super.buildExtraElementAttributes( attrBuilder );
    attrBuilder.addAttribute( "data-gw-percent", Integer.toString( _percentComplete ) );
    // The action id is the widget's render id plus "_act", and it is added only when the widget
    // has an action on completion.
    attrBuilder.addConditionalAttribute( getWidget().hasActionOnComplete(), "data-gw-action", getWidget().getRenderId() + "_act" );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    return optionalAriaInfoForRole( AriaRole.progressbar );
  }

  @Override
  protected final void populateModel( HtmlTemplate.Model model )
  {
    super.populateModel( model );
    // For example, 100 or 120 puts hideAnimation true, while 50 without the widget flag leaves the
    // key out.
    model.putConditional( _percentComplete >= 100 || getWidget().isHideAnimation(), "hideAnimation", true );
  }
}
