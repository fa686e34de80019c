/*
 * Resolves a widget's icon from its config. The icon, color and alt text handles are evaluated
 * with the widget itself as the argument. The raw type string is parsed into an IconTypeEnum.
 * Overridable defaults fill in a missing type or empty icon string, and the result is returned as
 * a WebImage, color, icon string or alt text. Every method reads the config through
 * IWidgetWithIconConfig, so getConfig() must return an object implementing it.
 */
package com.elnovio.pl.web.action.icon;

import com.google.common.base.Strings;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.widget.IWidget;
import com.elnovio.pl.web.widget.IconTypeEnum;

import gw.api.web.color.GWColor;

import java.util.Optional;

public interface IWidgetWithIcon<T extends IWidgetWithIconConfig> extends PCFThisSymbolProvider, IWidget<T> {

  /**
   * Override point, passed as the fallback each time the configured type string is parsed.
   */
  default IconTypeEnum getDefaultIconType() {
    return IconTypeEnum.pngFileName;
  }

  /**
   * Override point that only replaces an empty evaluated icon, so with no icon handle configured
   * getIconAsWebImage still returns null.
   */
  default String getDefaultIconStr() {
    return null;
  }

  default WebImage getIconAsWebImage() {
    Optional<IMethodHandle> icon = ((IWidgetWithIconConfig) getConfig()).getIcon();

    if (icon.isPresent()) {
      IconTypeEnum type = IconTypeEnum.getValueOfOrDefault(((IWidgetWithIconConfig) getConfig()).getIconType(),
          getDefaultIconType());

      // For PNG icons the evaluated string is the image name; if it evaluates to "" the default
      // icon string is used, and if that is null or empty no image is returned.
      if (type == IconTypeEnum.pngFileName) {
        String iconStr = ExpressionUtil.asStringOrEmpty(icon.get(), this);

        if (iconStr.isEmpty()) {
          iconStr = getDefaultIconStr();
        }

        if (!Strings.isNullOrEmpty(iconStr)) {
          return WebImage.get(iconStr);
        }
      } else if (type != IconTypeEnum.customIconClass) {
        String iconStr = ExpressionUtil.asStringOrEmpty(icon.get(), this);

        if (!Strings.isNullOrEmpty(iconStr)) {
          // Other icon types map to a pre-rendered PNG for printing
          String pngFileName = "print-png/print." + type + "." + iconStr + ".png";
          return WebImage.get(pngFileName);
        }
      }
    }

    return null;
  }

  /**
   * Also true for a customIconClass type with no icon handle, although getIconAsWebImage returns
   * null for that type.
   */
  default boolean hasIcon() {
    return ((IWidgetWithIconConfig) getConfig()).getIcon().isPresent() ||
        !Strings.isNullOrEmpty(getDefaultIconStr()) ||
        getDefaultIconType() == IconTypeEnum.customIconClass ||
        getIconType() == IconTypeEnum.customIconClass ? true : false;
  }

  default IconTypeEnum getIconType() {
    return IconTypeEnum.getValueOfOrDefault(
        ((IWidgetWithIconConfig) getConfig()).getIconType(),
        getDefaultIconType());
  }

  default Optional<GWColor> getIconColor() {
    // The color expression's result is cast to GWColor, so any other type throws
    // ClassCastException; a null result gives an empty Optional.
    return ((IWidgetWithIconConfig) getConfig()).getIconColor().map(m -> m.invoke(this)).map(GWColor.class::cast);
  }

  default Optional<String> getIconStr() {
    String iconStr = ExpressionUtil.asStringOrEmpty(
        ((IWidgetWithIconConfig) getConfig()).getIcon().orElse(null),
        this);

    if (Strings.isNullOrEmpty(iconStr)) {
      iconStr = getDefaultIconStr();
    }

    return Optional.ofNullable(iconStr);
  }

  default Optional<String> getIconAltText() {
    String iconAltText = ExpressionUtil.getString((((IWidgetWithIconConfig) getConfig()).getIconAltText()), this).orElse(null);

    // With no alt text, falls back to the icon string itself, including the default icon string.
    return iconAltText != null ? Optional.of(iconAltText) : getIconStr();
  }

}
