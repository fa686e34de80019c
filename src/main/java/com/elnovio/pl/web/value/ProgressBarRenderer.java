package com.elnovio.pl.web.value;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.render.RenderContext;

/**
 * Base renderer that maps a percentage and a status onto a progress bar template.
 */
public abstract class ProgressBarRenderer<T extends AbstractProgressBarWidget<?>> extends AbstractFormElementWidgetRenderer<T>
{
  public ProgressBarRenderer( RenderContext context, T ProgressBarWidget )
  {
    super( context, ProgressBarWidget );
  }

  protected abstract String[] getAdditionalBarClasses();

  /**
   * Retrieve percent completed to show out of 100.
   *
   * @return A value between 0 and 100 reflecting percent completed, or a negative value if progress is unknown.
   *         Values outside the range 0-100 are shown as a full-width bar.
   */
  protected abstract int getPercentage();

  /**
   * @return A message to show in the progress bar
   */
  protected abstract String getStatus();

  @Override
  protected boolean labelAsEditable()
  {
    return false;
  }

  @Override
  protected DataValueGetSetType getDataValueGetSetType()
  {
    return DataValueGetSetType.TEXT;
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model )
  {
    super.populateModel( model );
    // Example: 45 gives barWidth 45 and percentComplete 45. -1 gives the unknown class, no
    // percentComplete, and barWidth 100. 150 gives no state class and barWidth 100.
    int percentage = getPercentage();
    String status = getStatus();
    CssClassBuilder barClasses = new CssClassBuilder();
    barClasses.addClasses( getAdditionalBarClasses() );
    barClasses.addConditionalClass( percentage == 0, "gw-progress--bar-empty" );
    barClasses.addConditionalClass( percentage == 100, "gw-progress--bar-full" );
    barClasses.addConditionalClass( percentage < 0, "gw-progress--unknown" );
    // An empty status becomes null, so the template treats it like a missing status.
    model.put( "status", Strings.emptyToNull( status ) );
    // Left out when the percentage is outside 0 to 100, so no number is shown for unknown or
    // out-of-range progress.
    model.putConditional( percentage >= 0 && percentage <= 100, "percentComplete", percentage );
    model.put( "barWidth", (percentage >= 0 && percentage <= 100) ? percentage : 100 );
    // Negative values also shift the label, since they are below 30.
    model.put( "isShiftedLabel", (percentage < 30) ); // Shift the status label when little progress is made

    model.put( "barClasses", barClasses );
  }

  @Override
  protected String getTemplatePath()
  {
    return "value/ProgressBar";
  }

}
