/*
 * Default methods that turn a widget's icon config into values for rendering. The icon expression
 * is evaluated against the widget itself, the icon type string is mapped to an IconTypeEnum, and
 * the color expression's result is cast to GWColor. Implementations can override
 * getDefaultIconType and getDefaultIconStr to supply fallbacks. These apply when the config leaves
 * the type unset or the icon expression yields an empty string.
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

/**
 * An interface which defines all functionality
 * required by a widget which provides an icon.
 * <p/>
 * Generally, users should not need to implement or extend
 * this interface directly.
 */
public interface IWidgetWithIcon<T extends IWidgetWithIconConfig>
    extends PCFThisSymbolProvider, IWidget<T> {
  default IconTypeEnum getDefaultIconType() {
    return IconTypeEnum.pngFileName;
  }

  default String getDefaultIconStr() {
    return null;
  }

  default WebImage getIconAsWebImage() {
    Optional<IMethodHandle> icon = getConfig().getIcon();
    if (icon.isPresent()) {
      // Only the png file name type yields a WebImage, so any other resolved type returns null.
      IconTypeEnum type = IconTypeEnum.getValueOfOrDefault(getConfig().getIconType(), getDefaultIconType());
      if (type == IconTypeEnum.pngFileName) {
        String iconStr = ExpressionUtil.asStringOrEmpty(icon.get(), this);
        // An empty expression result falls back to the default string; if that is also null or
        // empty, null is returned.
        if (iconStr.isEmpty()) {
          iconStr = getDefaultIconStr();
        }
        if (!Strings.isNullOrEmpty(iconStr)) {
          return WebImage.get(iconStr);
        }
      }
    }
    return null;
  }

  default boolean hasIcon() {
    // Can be true with no configured icon, for example when only a custom icon class type is set,
    // while getIconAsWebImage still returns null.
    return getConfig().getIcon().isPresent() ||
        !Strings.isNullOrEmpty(getDefaultIconStr()) ||
        getDefaultIconType() == IconTypeEnum.customIconClass ||
        getIconType() == IconTypeEnum.customIconClass;
  }

  default IconTypeEnum getIconType() {
    return IconTypeEnum.getValueOfOrDefault(getConfig().getIconType(), getDefaultIconType());
  }

  default Optional<GWColor> getIconColor() {
    // A color expression result that is not a GWColor throws ClassCastException here.
    return getConfig().getIconColor()
        .map(m -> m.invoke(this))
        .map(GWColor.class::cast);
  }

  default Optional<String> getIconStr() {
    // Unlike getIconAsWebImage, this ignores the icon type and uses the default string whenever
    // the expression result is null or empty.
    String iconStr = ExpressionUtil.asStringOrEmpty(getConfig().getIcon()
        .orElse(null), this);
    if (Strings.isNullOrEmpty(iconStr)) {
      iconStr = getDefaultIconStr();
    }
    return Optional.ofNullable(iconStr);
  }
}
