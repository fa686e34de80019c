package gw.api.web.media;

import gw.api.web.BadgeStylesEnum;

/**
 * MediaImageObject is a wrapper object for all the data and options
 * that can be used to render an image using widgets like MediaImageInput
 * or MediaImagePreview.
 */
@SuppressWarnings("unused")
public interface MediaImageObject
{
  /** Image alt text */
  String getAltText();

  /**
   * Obj fit determines how the image fits to its size.
   */
  ObjectFit getObjectFit();

  /** Url path of the image, or null */
  String getUrl();

  /** Supplier for full sized image, or null */
  InputStreamSupplier getInputStream();

  /**
   * Badge label text.
   *
   * @return | null if not set
   */
  String getBadgeLabel();

  /** Badge color style. */
  BadgeStylesEnum getBadgeStyle();


  /**
   * Custom Image style can be set to customize the image.
   */
  ImageStyle getImageStyle();

  /**
   * Mime & ContentType
   */
  String getContentType();

  // size stored in bytes, -1 for not set
  long getFileSize();
  // file name of image if set, null if not
  String getFileName();
}
