package com.elnovio.pl.web.controller.request;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.system.PLConfigParameters;
import gw.api.web.WebFile;
import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang.StringUtils;

/**
 * Holds an uploaded file's name, MIME type, size and content. The content is taken out of the
 * FileItem when the object is built and is read back from this object afterwards.
 */
public class DocumentUploadWebFile implements WebFile {
   String _fileName;
   String _filePath;
   String _mimeType;   
   long _contentSize;
   ByteArrayOutputStream _contentInMemory = null;
   File _contentOnDisk;

   private boolean _inMemory;

  public DocumentUploadWebFile (String filePath, FileItem file) {
    _filePath = filePath;

   /**
   * A supplied file path takes precedence over the name reported by the uploaded item.
   */
   if (!StringUtils.isEmpty(filePath)) {
      _fileName = filePath;
    }
    else {
      _fileName = file.getName();
    }

   String contentType = file.getContentType();
   /**
   *  For generic upload content types, derive the MIME type from the file extension when one is known.
   */
   if ("application/octet-stream".equals(contentType) || "application/upload".equals(contentType)) {
       // Only a dot after the first character counts as an extension, so ".profile" gets no
       // lookup. The extension keeps its dot: "report.pdf" looks up ".pdf".
       int fileExtIndex = _fileName.lastIndexOf(".");
       if (fileExtIndex > 0) {
           String fileExt = _fileName.substring(fileExtIndex);
           String fileExtMimeType = PLDependencies.getMimeTypeManager().getMimeType(fileExt);
           if (fileExtMimeType != null) {
               contentType = fileExtMimeType;
           }
       }
   }

   // If no extension or no mapping is found, the content type reported by the upload is kept.
   _mimeType = contentType;
   _contentSize = file.getSize();

   // The parameter is in megabytes. The cast to long comes before the multiplications so the
   // product cannot overflow int; 10 gives 10485760 bytes. A size exactly equal to the limit is
   // accepted.
   long maxSize = ((long) PLConfigParameters.MaximumFileUploadSize.getValue()) * 1024 * 1024;
   if (_contentSize > maxSize) {
     throw new RuntimeException ("Document size exceeds configured maximum! Maximum size: " + maxSize + ", document size: " + _contentSize);
   }

   try {
     _inMemory = file.isInMemory();
     if (_inMemory) {
       _contentInMemory = new ByteArrayOutputStream();
       StreamUtil.copy(file.getInputStream(), _contentInMemory);
     }
     else {
       _contentOnDisk = FileUtil.createDeletableTempFile ("UploadedAttachment", null);
       // The temp file sits in the deletable temp directory, whose hourly cleanup removes it once
       // it is an hour old; it is removed here again so write() gets a path with no file on it.
       _contentOnDisk.delete();
       file.write (_contentOnDisk);
     }
   }
   catch (Exception e) {
     // Any copy or write failure becomes unchecked, so a half-built object is never returned.
     throw new RuntimeException ("Document content could not be stored", e);
   }
  }

  /**
   * Every call returns a new stream that starts at the beginning, so the content can be read more
   * than once. The caller closes it.
   */
  public InputStream getInputStream () throws IOException {
    if (_inMemory) {
      return new ByteArrayInputStream(_contentInMemory.toByteArray ());
    }
    else {
      return new FileInputStream (_contentOnDisk);
    }
  }

  public long getSize () {
    return _contentSize;
  }

  public String getName () {
    return _fileName;
  }

  public String getPath() {
    return _filePath;
  }

  public String getMIMEType () {
    return _mimeType;
  }
}
