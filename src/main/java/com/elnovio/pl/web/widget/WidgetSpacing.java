package com.elnovio.pl.web.widget;

import java.util.Optional;

/**
 * Enumerates the different spacing options that can be applied to a Widget through field configuration.
 */
public enum WidgetSpacing {

  large("--spacing--large"),
  normal(null), // Do not apply a specific CSS class.
  none("--spacing--none"),
  ;

  private String _suffix;

  WidgetSpacing(String suffix) {
    _suffix = suffix;
  }

  public static String getCssClass(String prefix, Optional<WidgetSpacing> optSpacingEnum) {
    if (optSpacingEnum == null) {
      return null;
    }

    // For example, prefix "card" with large gives "card--spacing--large". Normal, an empty
    // Optional or a null Optional all give null, so no class is added.
    return optSpacingEnum.map( it -> it._suffix == null ? null : prefix + it._suffix ).orElse( null );
  }

}
