package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.detailview.inputs.IInput;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.color.GWColor;

import java.util.Optional;

/**
 * A label-only input; it has no value section, so value boldness and widths stay off or empty.
 */
public class LabelWidget<T extends LabelWidgetConfig> extends Widget<T> implements IInput, IWidgetWithIcon<T>
{
  public LabelWidget(T config)
  {
    super(config);
  }

  /**
   * Returns the label value to display in this label widget. This is an expression and will be evaluated during every request.
   * The field will be empty if the label expression has not been defined.
   *
   * @return the label expression result
   */
  @Override
  public String getLabel()
  {
    IMethodHandle label = getConfig().getLabel();
    if (label == null)
    {
      return "";
    }
    // Re-evaluated on every call, with no caching. A null result gives "", the same as a missing
    // expression.
    Object labelValue = label.invoke(this);
    return labelValue == null ? "" : labelValue.toString();
  }


  /**
   * Returns whether or not this label's text should be bold.
   *
   * @return true iff the labels text should be bold
   */
  @Override
  public boolean isBoldLabel()
  {
    return getConfig().isBoldLabel();
  }

  @Override
  public boolean isBoldValue()
  {
    return false;
  }

  @Override
  public Optional<String> getValueSectionWidth()
  {
    return Optional.empty();
  }

  @Override
  public Optional<String> getValueSectionMinWidth()
  {
    return Optional.empty();
  }

  @Override
  public Optional<String> getValueSectionMaxWidth()
  {
    return Optional.empty();
  }

  @Override
  public PCFElement getPcfElement()
  {
    return this;
  }

  @Override
  public boolean isLabelAbove()
  {
    // Always placed above, whatever the config says.
    return true;
  }

  @Override
  public boolean isSuppressEmptyLabel()
  {
    return false;
  }

  @Override
  public String getLabelStyleClass()
  {
    // Null means no extra label style class.
    return null;
  }

  /**
   * Returns the color used for the font. The result will be empty if the color is invalid or the
   * color expression has not been defined.
   *
   * @return the font color, if any
   */
  public Optional<GWColor> getFontColor()
  {
    // Invoked on every call; a result that is not a valid color yields empty.
    return getConfig().getFontColor()
            .map(m -> m.invoke(this))
            .flatMap(GWColor::processColorExpressionResult);
  }
}
