package com.elnovio.pl.web.controller.keepalive;

import com.elnovio.pl.web.controller.WebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;

import gw.api.system.PLLoggerCategory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.stream.IntStream;

import javax.servlet.http.HttpServletResponse;

/**
 * WebRequestHandler that answers keep-alive requests with an empty GIF image.
 */
public class KeepAliveRequestHandler implements WebRequestHandler {

  /**
   * Matched anywhere in the request URL, not only at the end of the path.
   */
  private static final String KEEP_ALIVE = "KeepAlive.do";

  /**
   * The casts in intsToBytes keep the low 8 bits, so values above 0x7f are stored as negative
   * bytes with the same bit pattern.
   */
  private static final byte[] EMPTY_GIF =
      intsToBytes(0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 0x01, 0x00, 0x01, 0x00, 0xf0, 0x01,
          0x00, 0xff, 0xff, 0xff, 0x00, 0x00, 0x00, 0x21, 0xf9, 0x04, 0x01, 0x0a, 0x00,
          0x00, 0x00, 0x2c, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00, 0x00, 0x02,
          0x02, 0x44, 0x01, 0x00, 0x3b);

  public boolean shouldHandleRequest(WebRequestInfo request) {
    return request.getRequestWrapper().getRequest().getRequestURL().indexOf(KEEP_ALIVE) >= 0;
  }

  public void handleRequest(WebRequestInfo request) throws IOException {
    HttpServletResponse response = request.getResponse();
    // Content type and cache headers have to be set before the body is written, because writing
    // can commit the response.
    response.setContentType("image/gif");
    WebRequestInfo.Util.setNoCacheHeader(response);
    response.getOutputStream().write(EMPTY_GIF);

    // The guard avoids reading the remote address when debug logging is off.
    if (PLLoggerCategory.UI_REQUEST.isDebugEnabled()) {
      String remoteAddress = request.getRequestWrapper().getRequest().getRemoteAddr();
      PLLoggerCategory.UI_REQUEST.debug("KeepAlive received from {}", remoteAddress);
    }
  }

  private static byte[] intsToBytes(int... ints) {
    ByteBuffer buffer = ByteBuffer.allocate(ints.length);
    IntStream.of(ints)
        .forEach(i -> buffer.put((byte) i));
    return buffer.array();
  }

}
