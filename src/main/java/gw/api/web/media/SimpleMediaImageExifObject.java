/*
 * Holds the display data for one image in plain mutable fields. Each constructor fills only the
 * image source it is given (urls or stream suppliers), and setters fill the remaining fields after
 * construction. Getters return the stored values as they are, with no validation. The only derived
 * value is the default thumb url of the single-url constructor. Stream suppliers are stored but
 * never called here, so any IO happens only when a reader calls get() on them.
 */
package gw.api.web.media;

import gw.api.web.BadgeStylesEnum;

import java.util.List;

/**
 * SimpleMediaImageExifObject is a simple implementation of MediaImageExifObject
 * which holds the fields that are used for the media image display.  It does
 * not read exif data itself; it just acts as a wrapper for an image (url or
 * inputStream supplier) that supports a thumbnail with multiple data fields.
 */
@SuppressWarnings("unused")
public class SimpleMediaImageExifObject implements MediaImageExifObject
{
  private String _thumbUrl;
  private InputStreamSupplier _thumbInputStream;
  private String _url;
  private InputStreamSupplier _inputStream;
  private String _contentType;
  private String _altText;
  private String _badgeLabel;
  private BadgeStylesEnum _badgeStyle;
  /**
   * These defaults apply after every constructor except the copy constructor, which overwrites
   * them with the source's values, even when those values are null.
   */
  private ObjectFit _objectFit = ObjectFit.Contain;
  private ImageStyle _imageStyle = ImageStyle.Rounded;
  private String _listedInfoTitle;
  private List<String> _listedInfo;
  private String _paragraphInfo;
  /**
   * -1 marks the size as unset, matching the MediaImageObject contract for getFileSize; zero is a
   * real size.
   */
  private long _fileSize = -1;
  private String _fileName;
  private String _exifJSONString;

  /**
   * Construct with url only.  The thumbnail url defaults to url + "_thumb"
   */
  public SimpleMediaImageExifObject(String url) {
    // The thumb url is the url plus a suffix, so "img/a.png" gives "img/a.png_thumb"; setThumbUrl
    // can replace it later.
    _url = url;
    _thumbUrl = url + "_thumb";
  }

  /**
   * Construct with url path and thumbnail url path.
   */
  public SimpleMediaImageExifObject(String url, String thumbUrl) {
    _url = url;
    _thumbUrl = thumbUrl;
  }

  /**
   * Construct with inputStream for thumb
   */
  public SimpleMediaImageExifObject(InputStreamSupplier inputStream) {
    // The url, the thumb url and the full-size stream all stay null here until their setters are
    // called.
    _thumbInputStream = inputStream;
  }

  /**
   * Construct with inputStream for image and inputStream for thumb
   */
  public SimpleMediaImageExifObject(
    InputStreamSupplier inputStream,
    InputStreamSupplier thumbInputStream) {
    _inputStream = inputStream;
    _thumbInputStream = thumbInputStream;
  }

  /**
   * The copy is shallow: the listed-info list and both stream suppliers are the same objects as in
   * the source, so changing that list shows through both instances.
   */
  public SimpleMediaImageExifObject(SimpleMediaImageExifObject source) {
    _listedInfoTitle = source._listedInfoTitle;
    _listedInfo = source._listedInfo;
    _paragraphInfo = source._paragraphInfo;
    _fileSize = source._fileSize;
    _fileName = source._fileName;
    _exifJSONString = source._exifJSONString;
    _url = source._url;
    _thumbUrl = source._thumbUrl;
    _inputStream = source._inputStream;
    _thumbInputStream = source._thumbInputStream;
    _contentType = source._contentType;
    _altText = source._altText;
    _badgeLabel = source._badgeLabel;
    _badgeStyle = source._badgeStyle;
    _objectFit = source._objectFit;
    _imageStyle = source._imageStyle;
  }

  public void setListedInfoTitle(String listedInfoTitle) {
    _listedInfoTitle = listedInfoTitle;
  }

  @Override
  public String getListedInfoTitle() {
    return _listedInfoTitle;
  }

  @Override
  public List<String> getListedInfo() {
    return _listedInfo;
  }
  /**
   * The list reference is stored as given; later changes the caller makes to it are visible
   * through getListedInfo.
   */
  public void setListedInfo(List<String> listedInfo) {
    _listedInfo = listedInfo;
  }

  @Override
  public String getParagraphInfo() {
    return _paragraphInfo;
  }
  public void setParagraphInfo(String paragraphInfo) {
    _paragraphInfo = paragraphInfo;
  }

  @Override
  public long getFileSize() {
    return _fileSize;
  }
  public void setFileSize(long fileSize) {
    _fileSize = fileSize;
  }

  @Override
  public String getFileName() {
    return _fileName;
  }
  public void setFileName(String fileName) {
    _fileName = fileName;
  }

  public void setExifJsonString(String jsonString) {
    _exifJSONString = jsonString;
  }
  @Override
  public String getExifJsonString() {
    return _exifJSONString;
  }

  @Override
  public String getThumbUrl() {
    return _thumbUrl;
  }
  public void setThumbUrl(String thumbUrl) {
    _thumbUrl = thumbUrl;
  }

  @Override
  public InputStreamSupplier getThumbInputStream() {
    return _thumbInputStream;
  }
  public void setThumbInputStream(InputStreamSupplier inputStream) {
    _thumbInputStream = inputStream;
  }

  public void setAltText(String alt) {
    _altText = alt;
  }
  @Override
  public String getAltText() {
    return _altText;
  }

  /**
   * Null is accepted and replaces the Contain default; ObjectFit.cssClassOf then yields null for
   * it.
   */
  public void setObjectFit(ObjectFit fit) {
    _objectFit = fit;
  }
  @Override
  public ObjectFit getObjectFit() {
    return _objectFit;
  }

  public void setUrl(String url) {
    _url = url;
  }
  @Override
  public String getUrl() {
    return _url;
  }

  @Override
  public InputStreamSupplier getInputStream() {
    return _inputStream;
  }
  public void setInputStream(InputStreamSupplier inputStream) {
    _inputStream = inputStream;
  }

  public void setBadgeLabel(String badgeLabel) {
    _badgeLabel = badgeLabel;
  }
  @Override
  public String getBadgeLabel() {
    return _badgeLabel;
  }

  public void setBadgeStyle(BadgeStylesEnum style) {
    _badgeStyle = style;
  }
  @Override
  public BadgeStylesEnum getBadgeStyle() {
    return _badgeStyle;
  }

  /**
   * Null is accepted and replaces the Rounded default; ImageStyle.cssClassOf then yields null for
   * it.
   */
  public void setImageStyle(ImageStyle style) {
    _imageStyle = style;
  }
  @Override
  public ImageStyle getImageStyle() {
    return _imageStyle;
  }


  @Override
  public String getContentType() {
    return _contentType;
  }

  /**
   * No constructor sets the content type, so it stays null unless this is called.
   */
  public void setContentType(String contentType) {
    _contentType = contentType;
  }

}
