package gw.api.web.media;

/**
 * ImageStyle defines how an image will be styled in addition to the sizing
 * and object fit.  All styles are set using css classes
 */
public enum ImageStyle
{
  None,
  WhiteMatte,
  BlackMatte,
  Rounded,
  RoundedAndRaised,
  Custom;

  /**
   * The class name comes from name(), so renaming a constant changes its css class, e.g.
   * "gw-image-style--RoundedAndRaised".
   */
  public String cssClass() {
    return "gw-image-style--" + name();
  }
  public static String cssClassOf(ImageStyle imageStyle) {
    // Null in gives null out, so no class is emitted.
    if(imageStyle == null) {
      return null;
    }
    return imageStyle.cssClass();
  }
}
