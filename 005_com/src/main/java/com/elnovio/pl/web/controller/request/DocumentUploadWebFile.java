package com.elnovio.pl.web.controller.request;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.WebSession;
import com.elnovio.pl.web.document.AbstractMarkWebFile;

import gw.api.system.PLConfigParameters;
import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

/**
 * Holds one uploaded file's content, in memory or in a temp file, and charges its size and one
 * slot against the session's upload limits until resources are released.
 */
public class DocumentUploadWebFile extends AbstractMarkWebFile
{
  private final String _fileName;
  private final String _mimeType;
  private final boolean _inMemory;

  private long _contentSize;

  private ByteArrayOutputStream _contentInMemory = null;
  private File _contentOnDisk;

  private static final long BYTES_PER_MB = 1024 * 1024;

  /**
   * Common base of the three limit exceptions; being private, callers catch the public subclasses.
   */
  private static class LimitException extends RuntimeException
  {
  }

  public static class IndividualSizeException extends LimitException
  {
    private final long _sizeLimit;

    IndividualSizeException( long sizeLimit )
    {
      _sizeLimit = sizeLimit;
    }

    public long getSizeLimit()
    {
      return _sizeLimit;
    }

  }

  public static class TotalSizeException extends LimitException
  {
    private final long _spaceRequested;
    private final long _availableSpace;

    TotalSizeException( long spaceRequested, long availableSpace )
    {
      _spaceRequested = spaceRequested;
      _availableSpace = availableSpace;
    }

    public long getSpaceRequested()
    {
      return _spaceRequested;
    }

    public long getAvailableSpace()
    {
      return _availableSpace;
    }

  }

  public static class TotalCountException extends LimitException
  {
    private final long _availableCount;

    TotalCountException( long availableCount )
    {
      _availableCount = availableCount;
    }

    public long getAvailableCount()
    {
      return _availableCount;
    }

  }

  /**
   * Create a WebFile, checking sizes given limits, and carrying the (temporary) content
   * stored in the passed-in FileItem
   *
   * @param fileItem the FileItem with the content
   * @throws LimitException one of its subclasses, if uploaded content exceeds a configured limit
   */
  public DocumentUploadWebFile( FileItem fileItem )
  {
    // Keeps only the last path element of the supplied name; a missing name becomes "file".
    _fileName = (fileItem.getName() != null) ?
                new File( fileItem.getName() ).getName() :
                "file";
    String contentType = fileItem.getContentType();
    // Generic upload types are replaced by the type mapped from the extension when one is known;
    // e.g. "report.pdf" looks up ".pdf". A name like ".profile" has index 0 and is not looked up.
    if( "application/octet-stream".equals( contentType ) ||
        "application/x-elnovio-upload".equals( contentType ) )
    {
      int fileExtIndex = _fileName.lastIndexOf( "." );
      if( fileExtIndex > 0 )
      {
        String fileExt = _fileName.substring( fileExtIndex );
        String fileExtMimeType = PLDependencies.getMimeTypeManager().getMimeType( fileExt );
        if( fileExtMimeType != null )
        {
          contentType = fileExtMimeType;
        }
      }
    }
    _mimeType = contentType;
    _contentSize = fileItem.getSize();

    WebSession session = PLDependencies.getWebController().getSession();
    long maxFileUploadSizeBytes = getMaximumFileUploadSizeLimit();
    // Remaining total budget; e.g. a 50 MB limit with 20 MB used leaves 31,457,280 bytes.
    long availableUploadSizeBytes = getMaximumFileUploadTotalSizeLimit() -
                                    session.getDocumentUploadUsedSizeBytes();
    long maxFileUploadCount = getMaximumFileUploadCountLimit();
    long availableUploadCount = maxFileUploadCount - session.getDocumentUploadCount();

    // A count limit of 0 or less turns the count check off; e.g. limit 10 with 10 already uploaded
    // leaves 0 and throws.
    if( maxFileUploadCount > 0 && availableUploadCount < 1 )
    {
      throw new TotalCountException( availableUploadCount );
    }

    // All limits are checked, count first, before any content is copied, so a rejected file is
    // never charged to the session.
    if( _contentSize > maxFileUploadSizeBytes )
    {
      throw new IndividualSizeException( maxFileUploadSizeBytes );
    }

    if( _contentSize > availableUploadSizeBytes )
    {
      throw new TotalSizeException( _contentSize, availableUploadSizeBytes );
    }

    try
    {
      _inMemory = fileItem.isInMemory();
      if( _inMemory )
      {
        _contentInMemory = new ByteArrayOutputStream();
        StreamUtil.copy( fileItem.getInputStream(), _contentInMemory );
      }
      else
      {
        _contentOnDisk = FileUtil.createDeletableTempFile( "UploadedAttachment", null );
        fileItem.write( _contentOnDisk );
      }
      // The FileItem's own storage is deleted once copied, leaving this object the only holder of
      // the content.
      fileItem.delete();
    }
    catch (Exception e)
    {
      // Any copy failure is wrapped, and the session accounting below is then not done.
      throw new RuntimeException( "Document content could not be stored", e );
    }

    // Account for this upload in the session's used size and count,
    // which are given back when the resources are released...
    session.addDocumentUploadUsedSizeBytes( _contentSize );
    session.addDocumentUploadCount( 1 );
  }

  /**
   * Return the maximum allowed upload size for files being uploaded.
   */
  public static long getMaximumFileUploadSizeLimit()
  {
    // The configured value is in megabytes; e.g. 5 gives 5,242,880 bytes. BYTES_PER_MB is a long,
    // so the product is computed in long.
    return BYTES_PER_MB * PLConfigParameters.MaximumFileUploadSize.getValue();
  }

  /**
   * Return the maximum allowed upload size for all files being uploaded.
   */
  public static long getMaximumFileUploadTotalSizeLimit()
  {
    return BYTES_PER_MB * PLConfigParameters.MaximumTotalUploadSize.getValue();
  }

  /**
   * Return the maximum allowed count of files being uploaded.
   */
  public static long getMaximumFileUploadCountLimit()
  {
    return PLConfigParameters.MaximumFileUploadCount.getValue();
  }


  /**
   * The WebFile interface.
   */
  public String getMIMEType()
  {
    return _mimeType;
  }

  public InputStream getInputStream() throws IOException
  {
    if( _inMemory )
    {
      // Each call returns a new stream over a fresh copy of the bytes, so the content can be read
      // more than once.
      return new ByteArrayInputStream( _contentInMemory.toByteArray() );
    }
    return new FileInputStream( _contentOnDisk );
  }

  public long getSize()
  {
    return _contentSize;
  }

  /**
   * Returns the original name of the uploaded file, without any path
   */
  public String getName()
  {
        return _fileName ;
  }

  /**
   * Release held temporary resources.
   */
  protected void actuallyReleaseResources()
  {
    if( _contentOnDisk != null )
    {
      _contentOnDisk.delete();
    }

    _contentInMemory = null;
    _contentOnDisk = null;

    // A zero-length upload gives back no bytes, but its count slot is still released below;
    // zeroing in finally keeps a second release from giving bytes back twice.
    if( _contentSize > 0 )
    {
      try
      {
        // store negative, thereby freeing up the space
        PLDependencies.getWebController().getSession().addDocumentUploadUsedSizeBytes( - _contentSize );
      }
      finally
      {
        _contentSize = 0;
      }
    }

    // store negative, thereby freeing up this slot
    // from the count
    PLDependencies.getWebController().getSession().addDocumentUploadCount( -1 );
  }
}
