package gw.api.web;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file accessed through the web application
 */

public interface WebFile {
  /**
   * Returns an input stream to this file
   * @return an input stream to this file
   */
  public InputStream getInputStream()
          throws IOException;

  /**
   * Returns the size, in bytes, of this file
   * @return the size, in bytes, of this file
   */
  public long getSize();

  /**
   * Returns the media type of this file
   * @return the media type of this file
   */
  public String getMIMEType();

  /**
   * Returns the filename of this file
   * @return the filename of this file
   */
  public String getName();

  /**
   * Signals that this file may be accessed and should not be released
   */
  public void markResources();

  /**
   * Signals that this file should be released if it is no longer in use
   * (regardless of whether or not it has been accessed). A file that has
   * been marked must be unmarked an equal number of times.
   */
  public void unmarkResources();

  /**
   * Signals that resources associated with this file may be released
   * only if it has been marked an equal number of times as it has been
   * unmarked.  It may be released if it has not been marked at all.
   */
  public void releaseResources();

}
