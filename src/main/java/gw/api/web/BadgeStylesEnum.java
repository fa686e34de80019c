/*
 * Maps each badge style constant to a lowercase CSS class name, and passes a null style through as
 * null.
 */
package gw.api.web;

/**
 * Combination of available styles for the badge
 */
public enum BadgeStylesEnum {
  NONE,
  INFO,
  WARNING,
  ERROR,
  SUCCESS,
  TIER1,
  TIER2,
  TIER3,
  TIER4,
  HIGHLIGHT,
  HIGHLIGHT_ALT,
  CALLOUT,
  CALLOUT_ALT;

  public String cssClass() {
    // For example, HIGHLIGHT_ALT yields gw-badge-style--highlight_alt.
    return ("gw-badge-style--" + name()).toLowerCase();
  }

  public static String cssClassOf(BadgeStylesEnum badgeStyle) {
    if (badgeStyle == null) {
      return null;
    }
    return badgeStyle.cssClass();
  }

}
