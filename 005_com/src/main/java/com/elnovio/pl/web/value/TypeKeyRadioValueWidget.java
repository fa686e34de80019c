package com.elnovio.pl.web.value;

/**
 * A type key field rendered as radio buttons.
 */
public class TypeKeyRadioValueWidget<T extends TypeKeyRadioValueWidgetConfig> extends TypeKeyValueWidget<T>
{
  /**
   * Constructor that takes the WidgetConfig.
   *
   * @param config the configuration for this widget.
   */
  public TypeKeyRadioValueWidget(T config)
  {
    super(config);
  }

  /**
   * Radio buttons offer no "none" choice.
   */
  @Override
  protected boolean isNoneOptionSupported() {
    return false;
  }

}
