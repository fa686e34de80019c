package gw.plugin.cluster;

import java.io.IOException;
import java.io.Serializable;

/**
 * A transport that sends a request to one member and waits for its response.
 */
public interface ClusterUnicastTransport extends ClusterTransport {
  /**
   * @param to the address the member's transport returned from start
   * @param timeout in milliseconds
   * @return the response, or null if the request was not handled
   */
  byte[] call(byte[] request, Serializable to, int timeout) throws IOException;
}
