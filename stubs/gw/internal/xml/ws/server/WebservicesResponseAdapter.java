// Stand-in for the scripting-language runtime's gw.internal.xml.ws.server.WebservicesResponseAdapter (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws.server;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * Where the answer of a web service call goes: the servlet response.
 */
public class WebservicesResponseAdapter {

  private final HttpServletResponse _response;

  public WebservicesResponseAdapter(HttpServletResponse response) {
    _response = response;
  }

  public void setContentType(String contentType) {
    _response.setContentType(contentType);
  }

  public void setStatus(int status) {
    _response.setStatus(status);
  }

  public OutputStream getOutputStream() throws IOException {
    return _response.getOutputStream();
  }
}
