/*
 * Column widget whose label width comes from its config and passes through
 * processLengthWithPxDefault when present.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.widget.Widget;

import java.util.Optional;

public class InputColumnWidget<T extends InputColumnWidgetConfig> extends Widget<T>
{
  public InputColumnWidget( T compiledElement )
  {
    super( compiledElement );
  }

  public Optional<String> getLabelWidth()
  {
    return getConfig().getLabelWidth().map( this::processLengthWithPxDefault );
  }
}
