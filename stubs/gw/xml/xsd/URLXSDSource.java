// Stand-in for the scripting-language runtime's gw.xml.xsd.URLXSDSource (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

/**
 * A schema read from a URL (a file, or a resource on the class path).
 */
public class URLXSDSource implements XSDSource {

  private final URL _url;

  public URLXSDSource(URL url) {
    _url = url;
  }

  public URL getURL() {
    return _url;
  }

  @Override
  public String getDescription() {
    return _url.toString();
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return _url.openStream();
  }

  @Override
  public byte[] getXSDBytes() {
    try (InputStream in = getInputStream()) {
      return in.readAllBytes();
    }
    catch (IOException e) {
      throw new UncheckedIOException("Cannot read schema " + _url, e);
    }
  }
}
