/*
 * Media file upload widget that accepts multiple files, allows uploads whenever the widget is
 * available, and offers no download and no value action.
 */
package com.elnovio.pl.web.value;

import gw.document.ContentDisposition;

public class MediaFileValueWidget<T extends MediaFileValueWidgetConfig> extends AbstractFileUploadWidget<T> {
  public MediaFileValueWidget(T config) {
    super(config);
  }

  @Override
  public boolean canUploadFiles() {
    return isAvailable();
  }

  @Override
  public ContentDisposition getDownload() {
    return null;
  }

  @Override
  public boolean isValueActionAvailable() {
    return false;
  }

  @Override
  public boolean isMultiple() {
    return true;
  }
}
