package gw.api.web;

import java.util.Optional;

/*
 * Specifies the possible options for styling certain widgets
 * These options can be used to control the styling of a widget or a token definition
 */
public enum WidgetStyleEnum {
  // Inherites the style from the parent
  Inherit,
  
  // Uses the background color and font color style choosen by the master admin
  CustomerBackgroundAndColor,
  
  // Gets the default style for this widget type
  WidgetDefault,
  
  // Gets the application default style
  AppDefault,
  
  // Gets the PE default style
  UIDefault,
  
  // Uses the (i) styling
  Info,
  
  // Uses the new or draft status styling
  New,
  
  // Uses the error styling
  Error,
  
  // Uses the warning styling
  Warning,
  
  // Uses the archived / inactive styling
  Archived,
  
  // Uses the 2nd level highlight styling
  Highlight,

  // Uses the 3rd level highlight styling
  Highlight_Alt,

  // Uses the callout (intensionally for the exclamation point sprite
  Callout,
  
  // Uses the transparent version of the Callout widget class (intended for attention seekers/calls to action that don't convey information
  Callout_Alt;

  /*
     Convenience methods for calculating the css names for the styling enum
   */
  public static String getCssClass(WidgetStyleEnum styleEnum) {
    // The class name is built from the constant name, so Highlight_Alt gives
    // gw-widget-style--Highlight_Alt; renaming a constant changes its CSS class.
    return styleEnum == null
      ? null
      : "gw-widget-style--" + styleEnum.toString();
  }

  public static String getCssClass(Optional<WidgetStyleEnum> optStyleEnum) {
    // A null Optional and an empty Optional both give null.
    if (optStyleEnum == null)
      return null;
    return optStyleEnum
      .map(WidgetStyleEnum::getCssClass)
      .orElse(null);
  }

}
