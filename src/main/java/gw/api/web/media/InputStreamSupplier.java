package gw.api.web.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStreamSupplier is used to allow for flexibility in fetching either an image
 * or a thumbnail of an image.  InputStream supplier allows the implementer to decide
 * at runtime to perform IO only on demand and also to provide different IO streams
 */
@FunctionalInterface
public interface InputStreamSupplier
{
  /**
   * IO happens only when get is called, not when the supplier is made, and it may throw
   * IOException.
   */
  InputStream get() throws IOException;
}
