package gw.api.rest;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file uploaded through a REST request.
 */
public interface RestUploadFile {
  InputStream getInputStream() throws IOException;

  long getSize();

  String getMIMEType();

  String getName();
}
