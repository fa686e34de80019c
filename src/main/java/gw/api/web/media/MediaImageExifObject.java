package gw.api.web.media;

import java.util.List;

/**
 * MediaImageExifObject extends MediaImageWithThumbObject and provides new fields used
 * for Exif data.
 */
@SuppressWarnings("unused")
public interface MediaImageExifObject extends MediaImageWithThumbObject
{
  // Title of listed info
  String getListedInfoTitle();
  // List of infos. Can be multiple items or null if not used
  List<String> getListedInfo();
  // Paragraph text
  String getParagraphInfo();
  /* JSON string containing exif info. The exif can be parsed/used in a lot of ways so
     its up to the implementor to decide how to, and then pass whatever they want in JSON
     string form.
  */
  String getExifJsonString();
}
