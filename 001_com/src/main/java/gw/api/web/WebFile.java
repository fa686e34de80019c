package gw.api.web;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file object provided by the web framework
 */
public interface WebFile {

  /**
   * @return The input stream representing the contents of the file
   */
  public InputStream getInputStream() throws IOException;

  /**
   * @return The length of the file
   */
  public long getSize();

  /**
   * @return MIME type of the file
   */
  public String getMIMEType();

  /**
   * @return The name of the file
   */
  public String getName();
}
