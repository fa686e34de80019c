/*
 * An image button whose default icon is the custom icon class gw-search-icon.
 */
package com.elnovio.pl.web.search;

import com.elnovio.pl.web.action.ImageButtonWidget;
import com.elnovio.pl.web.widget.IconTypeEnum;

public class SearchItemButtonWidget<T extends SearchItemButtonWidgetConfig> extends ImageButtonWidget<T>
{
  public SearchItemButtonWidget( T config )
  {
    super(config);
  }

  @Override
  public IconTypeEnum getDefaultIconType() {
    return IconTypeEnum.customIconClass;
  }

  @Override
  public String getDefaultIconStr() {
    // When the config sets an icon type, no default icon string is supplied.
    if (getConfig().getIconType().isPresent()) {
      return null;
    }
    return "gw-search-icon";
  }

}
