/*
 * Keeps, per document id, the client-side location of a downloaded temporary file and the time it
 * was recorded. Each id maps to one entry, and setting a location replaces the previous one; clear
 * empties the whole map.
 */
package com.elnovio.pl.web.document;

import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A robust, reusable mechanism for maintaining location maps of temporary document files
 * that have been downloaded from the server to the client (for editing).
 *
 */
public class DocumentTmpFileLocationsMap
{
  /**
   * Raw map from document id to DownloadedFileInfo.
   */
  private Map _entries = new HashMap();

  public boolean isCacheEmpty()
  {
    return _entries.size() == 0;
  }

  public void setDocumentFileLocation( String docId, String fileLocation )
  {
    // The timestamp is taken from the system clock dependency when the location is stored.
    _entries.put( docId, new DownloadedFileInfo( PLDependencies.getSystemClock().getDateTime(), fileLocation ) );
  }

  public void clearDownloadedFileLocation( String docId )
  {
    _entries.remove( docId );
  }

  public int getNumCachedLocations()
  {
    return _entries.size();
  }

  public void clear()
  {
    _entries.clear();
  }

  public String getDocumentFileLocation( String docId )
  {
    DownloadedFileInfo fileInfo = (DownloadedFileInfo) _entries.get( docId );
    // An unknown id gives null rather than an exception.
    return fileInfo == null ? null : fileInfo.getFileLocation();
  }

  /**
   * Value holder pairing a file location with the date it was recorded.
   */
  private static class DownloadedFileInfo
  {
    private String _fileLocation;
    private Date _downloadDate;

    public DownloadedFileInfo( Date downloadDate, String fileLocation )
    {
      _downloadDate = downloadDate;
      _fileLocation = fileLocation;
    }

    public Date getDownloadDate()
    {
      return _downloadDate;
    }

    public void setDownloadDate( Date downloadDate )
    {
      _downloadDate = downloadDate;
    }

    public String getFileLocation()
    {
      return _fileLocation;
    }

    public void setFileLocation( String fileLocation )
    {
      _fileLocation = fileLocation;
    }
  }
}
