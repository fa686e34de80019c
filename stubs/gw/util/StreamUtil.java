// Stand-in for the scripting-language runtime's gw.util.StreamUtil (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Stream, reader and byte helpers. Text is UTF-8 unless a charset is named.
 */
public class StreamUtil {

  private static final int BUFFER_SIZE = 8192;

  private StreamUtil() {
  }

  /** Encodes the characters as UTF-8 bytes. */
  public static byte[] toBytes(CharSequence text) {
    return text.toString().getBytes(StandardCharsets.UTF_8);
  }

  /** Decodes UTF-8 bytes into a string. */
  public static String toString(byte[] bytes) {
    return new String(bytes, StandardCharsets.UTF_8);
  }

  /** Decodes a slice of UTF-8 bytes into a string. */
  public static String toString(byte[] bytes, int offset, int length) {
    return new String(bytes, offset, length, StandardCharsets.UTF_8);
  }

  /** Reads the reader to its end and closes it. */
  public static String getContent(Reader reader) throws IOException {
    try {
      StringWriter out = new StringWriter();
      copy(reader, out);
      return out.toString();
    } finally {
      reader.close();
    }
  }

  /** Reads the stream to its end and closes it. */
  public static byte[] getContent(InputStream in) throws IOException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      copy(in, out);
      return out.toByteArray();
    } finally {
      in.close();
    }
  }

  public static Reader getInputStreamReader(InputStream in) {
    return new InputStreamReader(in, StandardCharsets.UTF_8);
  }

  public static Reader getInputStreamReader(InputStream in, String charset) throws UnsupportedEncodingException {
    return new InputStreamReader(in, charset);
  }

  public static Writer getOutputStreamWriter(OutputStream out) {
    return new OutputStreamWriter(out, StandardCharsets.UTF_8);
  }

  public static InputStream getStringInputStream(CharSequence text) {
    return new ByteArrayInputStream(toBytes(text));
  }

  /** Copies all bytes; neither stream is closed. */
  public static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buf = new byte[BUFFER_SIZE];
    int n;
    while ((n = in.read(buf)) != -1) {
      out.write(buf, 0, n);
    }
    out.flush();
  }

  /** Copies all characters; neither side is closed. */
  public static void copy(Reader in, Writer out) throws IOException {
    char[] buf = new char[BUFFER_SIZE];
    int n;
    while ((n = in.read(buf)) != -1) {
      out.write(buf, 0, n);
    }
    out.flush();
  }

  /** Copies the bytes as UTF-8 text to the writer; neither side is closed. */
  public static void copy(InputStream in, Writer out) throws IOException {
    copy(getInputStreamReader(in), out);
  }

  /** Copies the characters as UTF-8 bytes to the stream; neither side is closed. */
  public static void copy(Reader in, OutputStream out) throws IOException {
    Writer writer = getOutputStreamWriter(out);
    copy(in, writer);
  }

  /**
   * Closes each non-null resource, all of them even when one fails; the first failure is thrown
   * once all were tried.
   */
  public static void close(Closeable... closeables) throws IOException {
    if (closeables == null) {
      return;
    }
    IOException failure = null;
    for (Closeable c : closeables) {
      if (c != null) {
        try {
          c.close();
        } catch (IOException e) {
          if (failure == null) {
            failure = e;
          }
        }
      }
    }
    if (failure != null) {
      throw failure;
    }
  }

  public static <T> Stream<T> asStream(Iterator<T> iterator) {
    return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED), false);
  }
}
