/*
 * Adapts an uploaded commons-fileupload FileItem to the AbstractMarkWebFile type by forwarding its
 * stream, size, name and content type. Once resources are released the item is dropped, and from
 * then on every getter returns null or zero.
 */
package com.elnovio.pl.web.controller.request;

import com.elnovio.pl.web.document.AbstractMarkWebFile;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

public class WebFileImpl extends AbstractMarkWebFile {
  private FileItem _file;

  public WebFileImpl(FileItem file) {
    this._file = file;
  }

  public InputStream getInputStream() throws IOException {
    return this._file == null ? null : this._file.getInputStream();
  }

  public long getSize() {
    return this._file == null ? 0L : this._file.getSize();
  }

  /**
   * Keeps only the part after the last forward slash, then the part after the last backslash, so a
   * path separated by either kind of slash ends as a bare file name.
   */
  public String getName() {
    if (this._file == null) {
      return null;
    }
    String name = this._file.getName();

    if (name.indexOf('/') > -1) {
      name = name.substring(name.lastIndexOf('/') + 1);
    }
    if (name.indexOf('\\') > -1) {
      name = name.substring(name.lastIndexOf('\\') + 1);
    }

    return name;
  }

  public String getMIMEType() {
    return this._file == null ? null : this._file.getContentType();
  }

  /**
   * Deletes the item's stored content and clears the reference, so a second call does nothing and
   * later getters report no file.
   */
  protected void actuallyReleaseResources() {
    if (this._file != null) {
      this._file.delete();
      this._file = null;
    }
  }
}
