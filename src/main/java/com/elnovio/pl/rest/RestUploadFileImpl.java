/*
 * Wraps an uploaded multipart item by copying all of its content into a memory buffer, deleting
 * the original item, and then rejecting the upload if the buffered size is over the configured
 * limit. The size, name and MIME type are fixed at construction. Each getInputStream call reads
 * over a fresh copy of the buffered bytes, so the content can be read any number of times.
 */
package com.elnovio.pl.rest;

import gw.api.rest.RestUploadFile;
import gw.api.system.PLConfigParameters;
import gw.pl.util.ArgCheck;
import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

public class RestUploadFileImpl implements RestUploadFile {

  private final String _fileName;

  private final String _mimeType;

  private long _contentSize;

  private ByteArrayOutputStream _contentInMemory;

  private static final long BYTES_PER_MB = 1048576L;

  public RestUploadFileImpl(FileItem fileItem) {
    ArgCheck.nonNull(fileItem, "fileItem");

    _fileName = fileItem.getName();
    _mimeType = fileItem.getContentType();

    try {
      _contentInMemory = new ByteArrayOutputStream();
      StreamUtil.copy(fileItem.getInputStream(), _contentInMemory);
      // Called only after the copy succeeds, so from here on the in-memory buffer is the only copy
      // of the content this object uses.
      fileItem.delete();
    } catch (Exception e) {
      throw new RuntimeException("File content could not be parsed", e);
    }

    // The limit is checked against the buffered byte count and the comparison is strict, so a file
    // of exactly the limit is accepted.
    _contentSize = _contentInMemory.size();
    long maxFileUploadSizeBytes = getMaximumFileUploadSizeLimit();
    if (_contentSize > maxFileUploadSizeBytes) {
      throw new RestUploadFileImpl.IndividualFileSizeException(getMaximumFileUploadSizeLimit());
    }

  }

  /**
   * The configured value is in megabytes, so a setting of 5 gives 5 * 1048576 = 5242880 bytes.
   */
  public static long getMaximumFileUploadSizeLimit() {
    return BYTES_PER_MB * PLConfigParameters.MaximumFileUploadSize.getValue();
  }

  @Override
  public String getMIMEType() {
    return _mimeType;
  }

  @Override
  public InputStream getInputStream() throws IOException {
    if (_contentInMemory != null) {
      // toByteArray makes a new array on each call, so streams handed out earlier are not affected
      // by later reads.
      return new ByteArrayInputStream(_contentInMemory.toByteArray());
    }
    //should never happen
    return null;
  }

  @Override
  public long getSize() {
    return _contentSize;
  }

  @Override
  public String getName() {
    return _fileName;
  }

  /**
   * Carries the limit in bytes, not megabytes, as computed by getMaximumFileUploadSizeLimit.
   */
  public static class IndividualFileSizeException extends RuntimeException {

    private final long _sizeLimit;

    IndividualFileSizeException(long sizeLimit) {
      _sizeLimit = sizeLimit;
    }

    public long getSizeLimit() {
      return _sizeLimit;
    }

  }
}
