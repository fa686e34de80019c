/*
 * Wraps one uploaded multipart file item as a web file whose content is copied into a byte buffer
 * or a temporary file. The constructor works out the file name and MIME type. It then checks the
 * session's upload count, the single-file size, the remaining total size and the MIME whitelist,
 * in that order, and throws at the first check that fails. The session's byte and count totals are
 * raised only after the content has been stored. actuallyReleaseResources lowers those totals
 * again and drops the stored content. getInputStream returns a new stream on each call.
 */
package com.elnovio.pl.web.controller.request;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.WebSession;
import com.elnovio.pl.web.document.AbstractMarkWebFile;

import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.api.system.PLLoggerCategory;
import gw.pl.util.FileUtil;
import gw.util.Predicate;
import gw.util.StreamUtil;
import gw.util.concurrent.LocklessLazyVar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

public class DocumentUploadWebFile extends AbstractMarkWebFile {

  /**
   * Holds only the last path segment of the name the client sent, or "file" when the item has no
   * name.
   */
  private final String _fileName;
  private final String _mimeType;
  /**
   * Fixed in the constructor; it decides which of the two content fields getInputStream reads.
   */
  private final boolean _inMemory;
  /**
   * These are the bytes charged against the session total. The value is set to 0 on release, so a
   * second release does not subtract them again.
   */
  private long _contentSize;
  private ByteArrayOutputStream _contentInMemory = null;
  private File _contentOnDisk;
  @VisibleForTesting
  public static final LocklessLazyVar<Predicate<String>> _supportedMimeTypes = new LocklessLazyVar<Predicate<String>>() {
    @Override
    protected Predicate<String> init() {
      return PLConfigParameters.WhiteListDocumentUploadMimeTypes.getValue()
          ? mimeType -> (PLDependencies.getMimeTypeManager().getDescription(mimeType) != null)
          : mimeType -> true;
    }
  };

  /**
   * The config values are in megabytes, so a setting of 10 gives 10 * 1048576 = 10485760 bytes.
   */
  private static final long BYTES_PER_MB = 1024 * 1024;

  /**
   * A private common base for the limit failures; the public subclasses carry the numbers a caller
   * needs to build a message.
   */
  private static class LimitException extends RuntimeException {
  }

  public static class IndividualSizeException extends LimitException {
    private final long _sizeLimit;

    IndividualSizeException(long sizeLimit) {
      _sizeLimit = sizeLimit;
    }

    public long getSizeLimit() {
      return _sizeLimit;
    }
  }
  public static class TotalSizeException extends LimitException {
    private final long _spaceRequested;
    private final long _availableSpace;

    TotalSizeException(long spaceRequested, long availableSpace) {
      _spaceRequested = spaceRequested;
      _availableSpace = availableSpace;
    }

    public long getSpaceRequested() {
      return _spaceRequested;
    }

    public long getAvailableSpace() {
      return _availableSpace;
    }
  }

  public static class TotalCountException extends LimitException {
    private final long _availableCount;

    TotalCountException(long availableCount) {
      _availableCount = availableCount;
    }

    public long getAvailableCount() {
      return _availableCount;
    }
  }

  public DocumentUploadWebFile(FileItem fileItem) {
    // File.getName strips any leading directories, so "/tmp/a.pdf" becomes "a.pdf".
    _fileName = fileItem.getName() != null ? new File(fileItem.getName()).getName() : "file";
    String contentType = fileItem.getContentType();
    if ("application/octet-stream".equals(contentType)
          || "application/x-elnovio-upload".equals(contentType)) {
      // If no specific content type was given for the file, attempt to detect the content type from
      // the file extension.
      int fileExtIndex = _fileName.lastIndexOf(".");
      // A result greater than 0 skips names with no dot and names that start with a dot. For
      // "report.pdf" the lookup key is ".pdf", dot included; if the lookup returns null, the
      // generic type is kept.
      if (fileExtIndex > 0) {
        String fileExt = _fileName.substring(fileExtIndex);
        String fileExtMimeType = PLDependencies.getMimeTypeManager().getMimeType(fileExt);
        if (fileExtMimeType != null) {
          contentType = fileExtMimeType;
        }
      }
    }
    _mimeType = contentType;
    _contentSize = fileItem.getSize();

    WebSession session = PLDependencies.getWebController().getSession();
    long maxFileUploadSizeBytes = getMaximumFileUploadSizeLimit();
    // This is the byte allowance left for the session. A 50 MB total with 45 MB used leaves 5 MB,
    // so a 6 MB file fails here even when it is under the per-file limit.
    long availableUploadSizeBytes = getMaximumFileUploadTotalSizeLimit() - session.getDocumentUploadUsedSizeBytes();
    long maxFileUploadCount = getMaximumFileUploadCountLimit();
    long availableUploadCount = maxFileUploadCount - session.getDocumentUploadCount();

    // The count limit is only enforced when it is positive.
    if (maxFileUploadCount > 0 && availableUploadCount < 1) {
      // A value below 1 means the session already holds the maximum; with a maximum of 5 and 5
      // held, the value is 0.
      throw new TotalCountException(availableUploadCount);
    }

    // Every check runs before any content is copied, so a rejected file leaves the session totals
    // unchanged.
    if (_contentSize > maxFileUploadSizeBytes) {
      throw new IndividualSizeException(maxFileUploadSizeBytes);
    }

    if (_contentSize > availableUploadSizeBytes) {
      throw new TotalSizeException(_contentSize, availableUploadSizeBytes);
    }

    if (!_supportedMimeTypes.get().evaluate(_mimeType)) {
      throw new UserDisplayableException(DisplayKey.get("Document.Upload.Failure.MimeType", _fileName, _mimeType));
    }

    try {
      _inMemory = fileItem.isInMemory();
      if (_inMemory) {
        _contentInMemory = new ByteArrayOutputStream();
        StreamUtil.copy(fileItem.getInputStream(), _contentInMemory);
      } else {
        // Any file the helper created is removed, so fileItem.write starts at an empty path.
        _contentOnDisk = FileUtil.createDeletableTempFile("UploadedAttachment", null);
        if (_contentOnDisk.exists()) {
          //noinspection ResultOfMethodCallIgnored
          _contentOnDisk.delete();
        }
        fileItem.write(_contentOnDisk);
      }
      fileItem.delete();  // release the FileItem's own storage
    } catch (Exception e) {
      // Any storage failure ends up here, and the session totals have not been raised yet.
      throw new RuntimeException("Document content could not be stored", e);
    }
    // The totals are raised last, so they count only content that was actually stored.
    // actuallyReleaseResources reverses both increments.
    session.addDocumentUploadUsedSizeBytes(_contentSize);
    session.addDocumentUploadCount(1);
  }

  public static long getMaximumFileUploadSizeLimit() {
    // BYTES_PER_MB is a long, so the product is computed in long arithmetic.
    return BYTES_PER_MB * PLConfigParameters.MaximumFileUploadSize.getValue();
  }

  public static long getMaximumFileUploadTotalSizeLimit() {
    return BYTES_PER_MB * PLConfigParameters.MaximumTotalUploadSize.getValue();
  }

  public static long getMaximumFileUploadCountLimit() {
    // A value of zero or less turns off the count check in the constructor.
    return PLConfigParameters.MaximumFileUploadCount.getValue();
  }

  @Override
  public String getMIMEType() {
    return _mimeType;
  }

  @Override
  public InputStream getInputStream() throws IOException {
    if (_inMemory) {
      // The buffer is copied on each call, so every caller gets its own stream starting at byte 0.
      return new ByteArrayInputStream(_contentInMemory.toByteArray());
    } else {
      // Each call opens a new file stream, and the caller must close it.
      return new FileInputStream(_contentOnDisk);
    }
  }

  @Override
  public long getSize() {
    return _contentSize;
  }

  @Override
  public String getName() {
    return _fileName;
  }

  @Override
  protected void actuallyReleaseResources() {
    // delete file
    if (_contentOnDisk != null && !_contentOnDisk.delete()) {
      PLLoggerCategory.DOCUMENT.debug("Failed to release disk file");
    }
    _contentInMemory = null;
    _contentOnDisk = null;

    if (_contentSize > 0) {
      // The finally block zeroes the size even if the session update throws, which prevents a
      // second deduction.
      try {
        PLDependencies.getWebController().getSession().addDocumentUploadUsedSizeBytes(-_contentSize);
      } finally {
        _contentSize = 0;
      }
    }

    // The count is lowered on every release, with no check on the size.
    PLDependencies.getWebController().getSession().addDocumentUploadCount(-1);
  }
}
