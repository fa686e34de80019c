/*
 * Servlet filter that gzips HTTP response bodies when the request's Accept-Encoding header
 * contains "gzip". It sets Content-Encoding, then gives the chain a wrapper whose writer and
 * output stream both feed one GZIP stream over the real response stream. After the chain returns,
 * it closes the wrapper so the gzip data is finished. Other requests pass through unchanged.
 */
package gw.servlet.filter;

import gw.internal.xml.util.StreamUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class CompressionFilter implements Filter {

  public void init(FilterConfig filterConfig) throws ServletException {
  }

  public void destroy() {
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    if ((request instanceof HttpServletRequest) && (response instanceof HttpServletResponse)) {
      HttpServletRequest httpRequest = (HttpServletRequest) request;
      HttpServletResponse httpResponse = (HttpServletResponse) response;

      String acceptsEncoding = httpRequest.getHeader("Accept-Encoding");

      // This is a plain substring test, so any header value mentioning gzip qualifies.
      if ((acceptsEncoding != null) && acceptsEncoding.contains("gzip")) {
        // Set before the chain runs so the header goes out ahead of any compressed body.
        httpResponse.setHeader("Content-Encoding", "gzip");
        CompressionResponseWrapper responseWrapper = new CompressionResponseWrapper(httpResponse);
        chain.doFilter(request, responseWrapper);
        // Closing finishes the gzip stream; the return skips the uncompressed pass-through below.
        responseWrapper.close();
        return;
      }
    }

    chain.doFilter(request, response);
  }

  public static class CompressionResponseWrapper extends HttpServletResponseWrapper {

    /**
     * Both are created lazily. Which one exists records whether the writer or the stream was asked
     * for first, keeping the servlet rule that a response uses only one of them.
     */
    private ServletOutputStream _compressionOutputStream = null;
    private PrintWriter _printWriter = null;

    public CompressionResponseWrapper(HttpServletResponse response) {
      super(response);
    }

    @Override
    public void setContentLength(int len) {
      // The body is compressed, so the uncompressed length does not apply.
    }

    @Override
    public void setContentLengthLong(long len) {
      // The body is compressed, so the uncompressed length does not apply.
    }

    @Override
    public PrintWriter getWriter() throws IOException {
      // A stream with no writer means getOutputStream was called first.
      if (_printWriter == null && _compressionOutputStream != null) {
        throw new IllegalStateException("Cannot get Response Writer after the OutputStream has been obtained");
      }

      if (_printWriter == null) {
        _compressionOutputStream = new CompressionOutputStream(getResponse().getOutputStream());
        // Text is buffered, encoded by StreamUtil's writer and written into the gzip stream.
        // flushBuffer and close push the buffer through.
        _printWriter = new PrintWriter(new BufferedWriter(StreamUtil.getOutputStreamWriter(_compressionOutputStream)));
      }

      return _printWriter;
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
      if (_printWriter != null) {
        throw new IllegalStateException("Cannot get Response OutputStream after the Writer has been obtained");
      }

      if (_compressionOutputStream == null) {
        _compressionOutputStream = new CompressionOutputStream(getResponse().getOutputStream());
      }

      return _compressionOutputStream;
    }

    @Override
    public void flushBuffer() throws IOException {
      // The writer is flushed first so its buffered text reaches the gzip stream before that
      // stream is flushed.
      if (_printWriter != null) {
        _printWriter.flush();
      }
      if (_compressionOutputStream != null) {
        _compressionOutputStream.flush();
      }
    }

    public void close() throws IOException {
      flushBuffer();

      if (_printWriter != null) {
        // Closing the writer also closes the streams beneath it. The stream branch below covers a
        // response that used only getOutputStream.
        _printWriter.close();
      }

      if (_compressionOutputStream != null) {
        _compressionOutputStream.close();
      }
    }
  }

  public static class CompressionOutputStream extends ServletOutputStream {

    private final GZIPOutputStream _gzipOutputStream;
    private final ServletOutputStream _delegate;

    private CompressionOutputStream(ServletOutputStream delegate) {
      _delegate = delegate;
      // The GZIPOutputStream constructor writes the gzip header to the delegate, hence the
      // IOException handling.
      try {
        _gzipOutputStream = new GZIPOutputStream(delegate);
      } catch (IOException ioe) {
        throw new RuntimeException("Unable to create compressed output stream", ioe);
      }
    }

    @Override
    public boolean isReady() {
      // Readiness and the write listener come from the underlying response stream, which receives
      // the compressed bytes.
      return _delegate.isReady();
    }

    @Override
    public void setWriteListener(WriteListener writeListener) {
      _delegate.setWriteListener(writeListener);
    }

    public void close() throws IOException {
      // Closing the gzip stream writes its trailer and closes the delegate.
      _gzipOutputStream.close();
    }

    public void flush() throws IOException {
      _gzipOutputStream.flush();
    }

    /**
     * Only the single-byte write is overridden, so array writes inherited from OutputStream reach
     * the gzip stream one byte at a time.
     */
    public void write(int i) throws IOException {
      _gzipOutputStream.write(i);
    }
  }
}
