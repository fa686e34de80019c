package gw.document;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * What a document source or a document production returns for a document: its contents as a
 * stream, their MIME type, and how to read them. For the URL response types the stream holds the
 * URL of the document.
 */
public class DocumentContentsInfo
{
  public enum ContentResponseType
  {
    /** The stream holds the document itself. */
    DOCUMENT_CONTENTS,
    /** The stream holds a URL the server reads the document from. */
    URL,
    /** The stream holds a URL the browser is sent to. */
    URL_DIRECT
  }

  private ContentResponseType _responseType;
  private InputStream _inputStream;
  private String _responseMimeType;
  private ContentDispositionType _contentDispositionType = ContentDispositionType.DEFAULT;

  public DocumentContentsInfo( ContentResponseType responseType, InputStream content, String mimeType )
  {
    _responseType = responseType;
    _inputStream = content;
    _responseMimeType = mimeType;
  }

  /**
   * The content is given as text; the stream returns its UTF-8 bytes.
   */
  public DocumentContentsInfo( ContentResponseType responseType, String content, String mimeType )
  {
    this( responseType, content == null ? null : new ByteArrayInputStream( content.getBytes( StandardCharsets.UTF_8 ) ), mimeType );
  }

  public ContentResponseType getResponseType()
  {
    return _responseType;
  }

  public InputStream getInputStream()
  {
    return _inputStream;
  }

  public String getResponseMimeType()
  {
    return _responseMimeType;
  }

  public void setResponseMimeType( String responseMimeType )
  {
    _responseMimeType = responseMimeType;
  }

  public ContentDispositionType getContentDispositionType()
  {
    return _contentDispositionType;
  }

  public void setContentDispositionType( ContentDispositionType contentDispositionType )
  {
    _contentDispositionType = contentDispositionType;
  }
}
