/*
 * Holds the configured settings of an input widget: bold flags, the label-above expression, the
 * empty-label suppression flag and three value-section sizes. InputWidget reads these values and
 * converts them for rendering.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.sizing.IValueSectionWidthSizing;
import com.elnovio.pl.web.value.ValueWrapperWidgetConfig;

import java.util.Optional;

public class InputWidgetConfig extends ValueWrapperWidgetConfig implements IValueSectionWidthSizing
{
  private boolean              _boldLabel;
  /**
   * Expression handle that may be null; InputWidget treats null as "label not above".
   */
  private IMethodHandle        _labelAbove;
  private boolean              _boldValue;
  private boolean              _suppressEmptyLabel = false;
  /**
   * Raw size strings; null means unset, and each is exposed as an Optional that is empty in that
   * case.
   */
  private String _valueSectionWidth;
  private String _valueSectionMinWidth;
  private String _valueSectionMaxWidth;

  public boolean isBoldLabel()
  {
    return _boldLabel;
  }

  public boolean isSuppressEmptyLabel()
  {
    return _suppressEmptyLabel;
  }

  public IMethodHandle isLabelAbove()
  {
    return _labelAbove;
  }

  public boolean isBoldValue()
  {
    return _boldValue;
  }

  public Optional<String> getValueSectionWidth()
  {
    return Optional.ofNullable( _valueSectionWidth );
  }

  public Optional<String> getValueSectionMinWidth()
  {
    return Optional.ofNullable( _valueSectionMinWidth );
  }

  public Optional<String> getValueSectionMaxWidth()
  {
    return Optional.ofNullable( _valueSectionMaxWidth );
  }
}
