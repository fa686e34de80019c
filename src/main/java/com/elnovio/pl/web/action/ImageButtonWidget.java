/*
 * Image button widget whose default icon depends on the picker-button flag in its config.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.web.widget.IconTypeEnum;

public class ImageButtonWidget<T extends ImageButtonWidgetConfig> extends ButtonWidget<T> {
  public ImageButtonWidget(T config) {
    super(config);
  }

  public boolean isPickerButton() {
    return getConfig().isPickerButton();
  }

  @Override
  public IconTypeEnum getDefaultIconType() {
    // Picker buttons with no configured icon type default to customIconClass, and with no
    // configured icon they default to "gw-search-icon". All other cases return null.
    return isPickerButton() && !getConfig().getIconType().isPresent() ? IconTypeEnum.customIconClass : null;
  }

  @Override
  public String getDefaultIconStr() {
    return isPickerButton() && !getConfig().getIcon().isPresent() ? "gw-search-icon" : null;
  }
}
