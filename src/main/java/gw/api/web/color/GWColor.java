package gw.api.web.color;

import com.google.common.base.Strings;

import java.awt.Color;
import java.util.Optional;

/**
 * GWColor is a color object that can be retrieved from a theme color type,
 * a css color name or a PCF color parameter, etc.
 * It wraps a java.awt.Color and has methods to get the css for rendering
 * (rgba string, hex string or css class name).
 * Instances are obtained through the public factory methods, e.g.
 * - `createFromCssColorLevel3(CssColorLevel3)` - Enum exists
 * with all css colors.  EX: CssColorsLevel3.red
 * - `createFromHex(String hex)` - hex string in format of "#ffffff",
 * "fff", "#f88", "f88"
 */
@SuppressWarnings("WeakerAccess")
public class GWColor {
  /**
   * Must stay declared above the THEME_* constants: static fields initialize in order, and a null
   * here would make those constructors fail. new Color(0) is opaque black.
   */
  private static Color DEFAULT_COL = new Color(0);
  private static String CSS_CLASS_PREFIX = "gw-app--gwcolor--";

  public static GWColor createFromHex(String hexStr) {
    return new GWColor(hexStr);
  }

  public static GWColor createFromRGBA(int r, int g, int b, float a) {
    return new GWColor(r, g, b, a);
  }

  public static GWColor createFromCssColorLevel3(CssColorsLevel3 cssColor) {
    return new GWColor(cssColor.getHexStr(), cssColor, null);
  }

  /** Constructs a simple GWColor with a specific gw color theme type.
   *  This is the type of color used when using a theme color. */
  public static GWColor createFromThemeType(String themeType) {
    // Theme colors carry placeholder opaque black, so their hex is "#000000". Rendering goes
    // through the css class, and no inline value is offered.
    return new GWColor(DEFAULT_COL, null, themeType);
  }

  /**
   * Converts nullOrStrOrGWColor from a color string to a GWColor if the
   * function type is an expression or from a pcf color reference.  Optional
   * is returned.
   */
  public static Optional<GWColor> processColorExpressionResult(Object nullOrStrOrGWColor) {
    // Accepts only null, a GWColor or a String; any other type throws ClassCastException at the
    // cast below.
    if(nullOrStrOrGWColor == null) {
      return Optional.empty();
    }
    if(nullOrStrOrGWColor instanceof GWColor) {
      return Optional.of((GWColor)nullOrStrOrGWColor);
    }
    String str = (String)nullOrStrOrGWColor;
    if(Strings.isNullOrEmpty(str)) {
      return Optional.empty();
    }
    return createFromPCFColorString(str);
  }

  /*
   * Theme Colors
   */
  public static final GWColor THEME_NEW = createFromThemeType("new");
  public static final GWColor THEME_BLANK = createFromThemeType("blank");
  public static final GWColor THEME_DISABLED = createFromThemeType("disabled");
  public static final GWColor THEME_ACTIVE = createFromThemeType("active");
  public static final GWColor THEME_INACTIVE = createFromThemeType("inactive");
  public static final GWColor THEME_URGENCY_NONE = createFromThemeType("urgencynone");
  public static final GWColor THEME_URGENCY_LOW = createFromThemeType("urgencylow");
  public static final GWColor THEME_URGENCY_MEDIUM = createFromThemeType("urgencymedium");
  public static final GWColor THEME_URGENCY_HIGH = createFromThemeType("urgencyhigh");
  public static final GWColor THEME_URGENCY_CRITICAL = createFromThemeType("urgencycritical");
  public static final GWColor THEME_IMPORTANCE_NONE = createFromThemeType("importancenone");
  public static final GWColor THEME_IMPORTANCE_LOW = createFromThemeType("importancelow");
  public static final GWColor THEME_IMPORTANCE_MEDIUM = createFromThemeType("importancemedium");
  public static final GWColor THEME_IMPORTANCE_HIGH = createFromThemeType("importancehigh");
  public static final GWColor THEME_IMPORTANCE_CRITICAL = createFromThemeType("importancecritical");
  public static final GWColor THEME_NUMBERS_NEGATIVE = createFromThemeType("numbersnegative");
  public static final GWColor THEME_NUMBERS_NEUTRAL = createFromThemeType("numbersneutral");
  public static final GWColor THEME_NUMBERS_POSITIVE = createFromThemeType("numberspositive");
  public static final GWColor THEME_PROGRESS_UNSTARTED = createFromThemeType("progressunstarted");
  public static final GWColor THEME_PROGRESS_INPROGRESS = createFromThemeType("progressinprogress");
  public static final GWColor THEME_PROGRESS_BLOCKED = createFromThemeType("progressblocked");
  public static final GWColor THEME_PROGRESS_OVERDUE = createFromThemeType("progressoverdue");
  public static final GWColor THEME_PROGRESS_COMPLETE = createFromThemeType("progresscomplete");
  public static final GWColor THEME_PROGRESS_ABANDONDED = createFromThemeType("progressabandoned");
  public static final GWColor THEME_ACTION_SAFE = createFromThemeType("actionsafe");
  public static final GWColor THEME_ACTION_NEUTRAL = createFromThemeType("actionneutral");
  public static final GWColor THEME_ACTION_DANGER = createFromThemeType("actiondanger");
  public static final GWColor THEME_OUTCOME_POSITIVE = createFromThemeType("outcomepositive");
  public static final GWColor THEME_OUTCOME_NEUTRAL = createFromThemeType("outcomeneutral");
  public static final GWColor THEME_OUTCOME_NEGATIVE = createFromThemeType("outcomenegative");
  public static final GWColor THEME_ALERT_WARNING = createFromThemeType("alertwarning");
  public static final GWColor THEME_ALERT_ERROR = createFromThemeType("alerterror");
  public static final GWColor THEME_ALERT_INFO = createFromThemeType("alertinfo");
  public static final GWColor THEME_ALERT_SUCCESS = createFromThemeType("alertsuccess");
  public static final GWColor THEME_ALERT_NEUTRAL = createFromThemeType("alertneutral");
  public static final GWColor THEME_TIER_4 = createFromThemeType("tier4");
  public static final GWColor THEME_TIER_3 = createFromThemeType("tier3");
  public static final GWColor THEME_TIER_2 = createFromThemeType("tier2");
  public static final GWColor THEME_TIER_1 = createFromThemeType("tier1");
  public static final GWColor THEME_HIGHLIGHT = createFromThemeType("highlight");
  public static final GWColor THEME_HIGHLIGHT_ALT = createFromThemeType("highlightalt");
  public static final GWColor THEME_CALLOUT = createFromThemeType("callout");
  public static final GWColor THEME_CALLOUT_ALT = createFromThemeType("calloutalt");
  public static final GWColor THEME_APP_FONT = createFromThemeType("appfont");
  public static final GWColor THEME_APP_LIGHT_FONT = createFromThemeType("applightfont");
  public static final GWColor THEME_APP_BACKGROUND = createFromThemeType("appbg");
  public static final GWColor THEME_BLINK_ERROR = createFromThemeType("blinkerror");
  public static final GWColor THEME_BLINK_NEW = createFromThemeType("blinknew");
  public static final GWColor THEME_CUSTOM = createFromThemeType("custom");


  private final Optional<CssColorsLevel3> _cssAssignedColor;
  private final Optional<String> _gwThemeColorType;
  private final Color _colorObj;
  private final String _hexCss;
  private final String _rgbaCss;

  /**
   * New GWColor from int values ranging from 0-255 and alpha
   * value range of 0.0-1.0. Float values will be rounded.
   * IMPORTANT - color ranges and alpha range
   */
  private GWColor(int r, int g, int b, float a) {
    // Alpha is scaled and rounded, e.g. a=0.7 gives 178.5, which rounds to 179. java.awt.Color
    // throws IllegalArgumentException if any component ends up outside 0-255, e.g. a=1.2 gives
    // 306.
    this(new Color(r, g, b, Math.round(255 * a)), null, null);
  }

  /**
   * New GWColor from a hex color with an optional css color enum
   * and an optional gw color theme type.
   */
  private GWColor(String hex, CssColorsLevel3 css, String themeType) {
    // The hex string is parsed here, so an invalid string throws during construction.
    this(getColorFromHexString(hex), css, themeType);
  }

  /**
   * New GWColor with gw color theme type and custom hex color
   */
  private GWColor(String hex, String themeType) {
    this(hex, null, themeType);
  }

  /**
   * New GWColor with custom hex color.
   *
   * @param hex hex string in format of "#ffffff", "fff", "#f88", "f88"
   */
  private GWColor(String hex) {
    this(hex, null);
  }

  private GWColor(Color col, CssColorsLevel3 css, String themeType) {
    _colorObj = col;
    // getRGB packs alpha into the top byte; the mask drops it, so 0xB3FF8800 gives "#ff8800". %06x
    // zero-pads, so blue gives "#0000ff".
    _hexCss = String.format("#%06x", _colorObj.getRGB() & 0xffffff);
    // Alpha is shown as a fraction of 255, so 179 prints as about 0.7019608 rather than 0.7.
    float alphaVal = _colorObj.getAlpha() / 255f;
    _rgbaCss = "rgba(" + _colorObj.getRed() + "," + _colorObj.getGreen() + "," + _colorObj.getBlue() + "," + alphaVal + ")";
    _cssAssignedColor = Optional.ofNullable(css);
    _gwThemeColorType = Optional.ofNullable(themeType);
  }


  /**
   * Processes a pcf color string into a GWColor instance.
   * A css color name gives a css color, a "#rgb" or "#rrggbb" string a hex color,
   * and any other string a theme type.  Optional.empty() is returned
   * for a null or empty string.
   */
  public static Optional<GWColor> createFromPCFColorString(String cssOrThemeColor) {
    if(Strings.isNullOrEmpty(cssOrThemeColor)) {
      return Optional.empty();
    }
    // Everything below sees the lowercased string, so a mixed-case theme type is stored in
    // lowercase.
    cssOrThemeColor = cssOrThemeColor.toLowerCase();
    // The order matters: a css color name wins, then a hex form, and anything else becomes a theme
    // type.
    if(CssColorsLevel3.isValidEnum(cssOrThemeColor)) {
      return Optional.of(GWColor.createFromCssColorLevel3(CssColorsLevel3.valueOf(cssOrThemeColor)));
    }
    // Only "#rgb" and "#rrggbb" count as hex here. "fff" without '#' falls through to a theme
    // type, although createFromHex would accept it. "#ggg" passes this check and then throws in
    // Color.decode.
    if(cssOrThemeColor.charAt(0) == '#' && (cssOrThemeColor.length() == 4 || cssOrThemeColor.length() == 7)) {
      return Optional.of(GWColor.createFromHex(cssOrThemeColor));
    }
    return Optional.of(GWColor.createFromThemeType(cssOrThemeColor));
  }


  /*
     Rendering API
   */

  /** return inline color value (rgba) when neither a css color nor a theme type is set */
  public Optional<String> getInlineAttrIfNotCssOrThemeType(){
    // Only plain rgba/hex colors get an inline value; css and theme colors are styled by class
    // instead.
    if(!_cssAssignedColor.isPresent() && !_gwThemeColorType.isPresent()) {
      return Optional.of(getRGBACss());
    }
    return Optional.empty();
  }

  /**
   * Return css class name that can be applied to any element to set the according
   * color style.  Will return empty if neither a css color nor a theme type is set.
   *
   * @param style style name used in the class name
   */
  public Optional<String> getCssClassForWidgetRenderer(String style){
    // A css color is checked before a theme type, so it takes precedence if both are set. With
    // style "bg" and theme "alerterror", the result is "gw-app--gwcolor--bg--alerterror".
    if(_cssAssignedColor.isPresent()) {
      return _cssAssignedColor.map((c)-> CSS_CLASS_PREFIX+style+"--"+c);
    } else if(_gwThemeColorType.isPresent()) {
      return _gwThemeColorType.map((t)-> CSS_CLASS_PREFIX+style+"--"+t);
    }
    return Optional.empty();
  }

  /* Return css rgba string
  * ex: rgba(255,255,255,0.7) */
  public String getRGBACss() {
    return _rgbaCss;
  }

  /* Return css hex string, alpha value is removed
  * ex: #ffffff */
  public String getHexCss(){
    return _hexCss;
  }

  /** Returns css color name from CssColorsLevel3 enum if one is set */
  public Optional<String> getCssColorLevel3Name(){
    // Uses the enum's toString, the same text as in the css class name.
    return _cssAssignedColor.map(Enum::toString);
  }

  /** Return theme color name, empty if none is used */
  public Optional<String> getGWThemeColorType() {
    return _gwThemeColorType;
  }


  /*
   *  Other helper function
   */

  /**
   * returns a Color based off of a hex color string,
   * throws if the string does not have a valid length.
   */
  private static Color getColorFromHexString(String hexStr) {
    // A null string throws NullPointerException and an empty one StringIndexOutOfBoundsException
    // at charAt(0).
    String str = hexStr;
    // turn something like 123 into #123
    if (str.charAt(0) != '#') {
      str = "#" + str;
    }
    // turn something like #123 into #112233
    if (str.length() == 4) {
      // Each digit is doubled, so "#f88" becomes "#ff8888".
      str = "#" + str.charAt(1) + str.charAt(1) + str.charAt(2) + str.charAt(2) + str.charAt(3) + str.charAt(3);
    }
    // Only 3 or 6 digits survive; "#1234" or "12345" are rejected.
    if(str.length() != 7) {
      throw new wsi.local.gw.wsi.pl.datachangeapi.faults.IllegalArgumentException("Invalid hex color string: "+hexStr);
    }
    // Non-hex digits make Color.decode throw NumberFormatException. The resulting color is always
    // opaque.
    return Color.decode(str);
  }
}
