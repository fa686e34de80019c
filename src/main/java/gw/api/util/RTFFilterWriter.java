package gw.api.util;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A writer for RTF output: characters outside 7-bit ASCII, which an RTF file cannot hold as they
 * are, are written as RTF Unicode escapes (a 16-bit signed value followed by a '?' fallback).
 * Everything else, RTF control words included, passes through unchanged.
 */
public class RTFFilterWriter extends FilterWriter {

  public RTFFilterWriter(Writer out) {
    super(out);
  }

  @Override
  public void write(int c) throws IOException {
    char ch = (char) c;
    if (ch > 127) {
      out.write("\\u" + (short) ch + "?");
    } else {
      out.write(ch);
    }
  }

  @Override
  public void write(char[] cbuf, int off, int len) throws IOException {
    for (int i = off; i < off + len; i++) {
      write(cbuf[i]);
    }
  }

  @Override
  public void write(String str, int off, int len) throws IOException {
    for (int i = off; i < off + len; i++) {
      write(str.charAt(i));
    }
  }
}
