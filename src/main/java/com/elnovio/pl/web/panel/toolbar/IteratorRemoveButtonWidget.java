/*
 * Remove button for an iterator that supplies the flag expression "any *" whenever its config sets
 * no flags.
 */
package com.elnovio.pl.web.panel.toolbar;

public class IteratorRemoveButtonWidget<T extends IteratorRemoveButtonWidgetConfig> extends IteratorButtonWidget<T>
{
  public IteratorRemoveButtonWidget( T config )
  {
    super( config );
  }

  @Override
  public String getFlags()
  {
    // default flag value if not provided..
    String flags = super.getFlags();
    return flags == null ? "any *" : flags;
  }

}
