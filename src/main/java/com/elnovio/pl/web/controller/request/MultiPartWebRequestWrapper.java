/*
 * Parses the multipart request once, in the constructor, through a FileUpload shared by all
 * instances. Form fields go into a multimap of value lists keyed by field name, and file parts go
 * into a map keyed by uploaded file name. Parse errors are logged and leave both collections
 * empty. freeTemporaryResources deletes every stored file item.
 */
package com.elnovio.pl.web.controller.request;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.pl.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.DefaultFileItemFactory;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;

public class MultiPartWebRequestWrapper extends AbstractWebRequestWrapper
{
  private static FileItemFactory fileItemFactory = new DefaultFileItemFactory();

  /**
   * Static and shared, so the header encoding set at each parse stays on this one instance.
   */
  private static FileUpload fileUpload = new FileUpload( fileItemFactory );

  protected HttpServletRequest _request;

  protected ListMultimap<String, String> _paramValues =
          ArrayListMultimap.create();

  protected Map<String, FileItem> _fileItems = new HashMap<>();

  public MultiPartWebRequestWrapper( HttpServletRequest request )
  {
    _request = request;
    readRequestHeaders();
  }

  public HttpServletRequest getRequest()
  {
    return _request;
  }

  // Parameter access

  public String getParameterValue( String key )
  {
    List<String> paramValues = _paramValues.get( key );
    if( paramValues.size() == 0 )
    {
      return null;
    }
    // Repeated values are joined with commas; for example, a and b become "a,b".
    return StringUtil.join( ",", paramValues ).toString();
  }

  public List<String> getAllParameterValues( final String key )
  {
    // Guava gives an empty list, not null, for an absent key.
    return _paramValues.get( key );
  }

  public Collection<FileItem> getFileItems()
  {
    if( _fileItems.isEmpty() )
    {
      // Null when there are no files, matching the base-class default.
      return null;
    }
    return _fileItems.values();
  }

  public FileItem getFileItem( final String key )
  {
    return _fileItems.get( key );
  }

  public void freeTemporaryResources()
  {
    for( FileItem fileItem : _fileItems.values() )
    {
      fileItem.delete();
    }
  }

  // Private methods
  private void readRequestHeaders()
  {
    List fileItemList;
    try
    {
      fileUpload.setHeaderEncoding( _request.getCharacterEncoding() );
      fileItemList = fileUpload.parseRequest( _request );
    }
    catch( FileUploadBase.IOFileUploadException e )
    {
      PLLoggerCategory.DOCUMENT.info( "I/O error occurred while uploading file from HTTP request: " +
                                      e.getLocalizedMessage() );
      // Returns with no fields or files stored, so later parameter reads give null.
      return;
    }
    catch( FileUploadException e )
    {
      PLLoggerCategory.DOCUMENT.error( "Unexpected error occurred while uploading file from HTTP request", e );
      return;
    }

    for( int i = 0; i < fileItemList.size(); i++ )
    {
      FileItem fileItem = (FileItem)fileItemList.get( i );
      String fieldName = fileItem.getFieldName();
      if( fileItem.isFormField() )
      {
        _paramValues.put( fieldName, getFileItemString( fileItem ) );
      }
      else
      {
        // Parts with an empty file name are skipped. A later file with the same name replaces the
        // earlier one in the map.
        if (fileItem.getName().length() > 0 && fileItem.getSize() >= 0)
          _fileItems.put( fileItem.getName(), fileItem );
      }
    }
  }

  private String getFileItemString( FileItem fileItem )
  {
    try
    {
      String encoding = _request.getCharacterEncoding();
      // Uses the request's character encoding when it is set, and otherwise FileItem's default
      // decoding.
      return encoding == null ? fileItem.getString() : fileItem.getString( encoding );
    }
    catch( UnsupportedEncodingException e )
    {
      return fileItem.getString();
    }
  }
}
