/*
 * Adds the EXIF, listing and paragraph accessors of MediaImageExifObject on top of the thumbnail
 * wrapper, each forwarding straight to the wrapped source. URL generation and the widget render id
 * still come from the parent class and its subclasses.
 */
package com.elnovio.pl.web.media;

import gw.api.web.media.MediaImageExifObject;

import java.util.List;

public abstract class MediaImageExifObjectWrapper extends MediaImageWithThumbObjectWrapper<MediaImageExifObject> implements MediaImageExifObject {

  public MediaImageExifObjectWrapper(MediaImageExifObject source) {
    super(source);
  }

  @Override
  public String getListedInfoTitle() {
    return getMediaObject().getListedInfoTitle();
  }

  @Override
  public List<String> getListedInfo() {
    return getMediaObject().getListedInfo();
  }

  @Override
  public String getParagraphInfo() {
    return getMediaObject().getParagraphInfo();
  }

  @Override
  public long getFileSize() {
    return getMediaObject().getFileSize();
  }

  @Override
  public String getFileName() {
    return getMediaObject().getFileName();
  }

  @Override
  public String getExifJsonString() {
    return getMediaObject().getExifJsonString();
  }
}
