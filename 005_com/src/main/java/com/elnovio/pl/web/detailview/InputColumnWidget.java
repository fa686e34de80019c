package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.layout.Column;
import com.elnovio.pl.web.widget.Widget;

import java.util.Optional;

/**
 * A layout column that holds inputs. Adjacent columns get dividers when the detail view asks for
 * them.
 */
public class InputColumnWidget<T extends InputColumnWidgetConfig> extends Widget<T> implements Column
{
  public InputColumnWidget(T compiledElement)
  {
    super(compiledElement);
  }

  /**
   * Get the label width of this column.
   *
   * @return an Optional containing the label width if the width string contains a value
   */
  @Override
  public Optional<String> getLabelWidth()
  {
    // The config already treats an empty label width as absent, so only non-empty values are
    // passed to processLengthWithPxDefault.
    return getConfig().getLabelWidth().map(this::processLengthWithPxDefault);
  }

  public boolean isHighlighted()
  {
    return getConfig().isHighlighted();
  }

  public boolean isHasBorders()
  {
    return getConfig().isHasBorders();
  }
}
