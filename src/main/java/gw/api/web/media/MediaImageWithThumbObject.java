package gw.api.web.media;

/**
 * MediaImageWithThumbObject extends MediaImageObject and provides extra fields used
 * for a small thumbnail version of the media image.
 */
@SuppressWarnings("unused")
public interface MediaImageWithThumbObject extends MediaImageObject
{
  // url of the thumbnail image
  String getThumbUrl();

  // supplier for the thumbnail image
  InputStreamSupplier getThumbInputStream();
}
