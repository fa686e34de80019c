package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.PCFVerificationContext;

/**
 * Toolbar button for checked values; it keeps the parent's creation steps and supplies default
 * flags.
 */
public class CheckedValuesToolbarButtonWidget<T extends CheckedValuesToolbarButtonWidgetConfig> extends ToolbarButtonWidget<T>
{

  public CheckedValuesToolbarButtonWidget(T compiledElement) {
    super(compiledElement);
  }

  @Override
  protected void onPostCreate( PCFVerificationContext context )
  {
    super.onPostCreate( context );
  }

  @Override
  public String getFlags()
  {
    String flags = super.getFlags();
    // When the parent has no flags set, the default string "any *" is returned instead of null.
    return flags == null ? "any *" : flags;
  }
}
