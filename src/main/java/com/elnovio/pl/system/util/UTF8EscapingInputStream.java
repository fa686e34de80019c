/*
 * Turns character text into a byte stream in which every char above 126 becomes a backslash-u
 * escape with four lowercase hex digits. A byte order mark is dropped when it is the first
 * character examined. read() pulls one line at a time from the reader, escapes it, and appends
 * StringUtil.PROPERTY_NEWLINE. It then hands out that buffer one char at a time and returns -1
 * once the reader runs out of lines.
 */
package com.elnovio.pl.system.util;

import com.elnovio.util.FileUtil;
import com.elnovio.util.StringUtil;

import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class UTF8EscapingInputStream extends InputStream {
  private static final char BOM = (char) 0xfeff ;  // byte order mark

  private BufferedReader _reader;
  private String _buf;
  private int _bufPosition;
  private boolean _firstCharRead;

  public UTF8EscapingInputStream(File file) throws IOException {
    _reader = new BufferedReader(FileUtil.getFileReader(file));
  }

  public UTF8EscapingInputStream(byte[] source) throws UnsupportedEncodingException {
    _reader = new BufferedReader(StreamUtil.getInputStreamReader(new ByteArrayInputStream(source)));
  }

  public UTF8EscapingInputStream(InputStream source) throws UnsupportedEncodingException {
    _reader = new BufferedReader(StreamUtil.getInputStreamReader(source));
  }

  /**
   * Returns the lowercase hex digit of the nibble at the given bit offset; for example, ch 0x00e9
   * at offset 4 gives 0xE, which is 'e'.
   */
  private static char hexDigit(char ch, int offset) {
    int val = (ch >> offset) & 0xF;
    if (val <= 9) {
      return (char) ('0' + val);
    } else {
      return (char) ('a' + val - 10);
    }
  }

  public int read() throws IOException {
    if (_buf == null || _bufPosition >= _buf.length()) {
      _bufPosition = 0;
      // release the buffer for GC
      _buf = null;
      while (_buf == null || _buf.length() == 0) {
        String s = _reader.readLine();
        if (s == null) {
          // End of input is signalled only once the reader has no more lines.
          return -1;
        } else {
          StringBuilder raw = new StringBuilder(s);
          for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (isByteOrderMark(c)) {
              raw.deleteCharAt(i);
              i--;
            } else if (c > 126) {
              // escape it
              raw.deleteCharAt(i);
              raw.insert(i, hexDigit(c, 0));
              raw.insert(i, hexDigit(c, 4));
              raw.insert(i, hexDigit(c, 8));
              raw.insert(i, hexDigit(c, 12));
              raw.insert(i, 'u');
              raw.insert(i, '\\');
              // Adding five, plus the loop's own increment, moves past all six inserted characters
              // so that the escape is never scanned again.
              i += 5;
            }
          }
          raw.append(StringUtil.PROPERTY_NEWLINE);
          _buf = raw.toString();
        }
      }
    }
    return _buf.charAt(_bufPosition++);
  }

  private boolean isByteOrderMark(char c) {
    boolean result;
    // The flag is set on the first call, so only the very first character examined in the whole
    // stream can count as a byte order mark.
    if (_firstCharRead) {
      result = false;
    }
    else {
      _firstCharRead = true;
      result = c == BOM;
    }
    return result;
  }

  /**
   * Counts only the characters left in the current line buffer, not any lines still unread.
   */
  public int available() throws IOException {
    return (_buf == null) ? 0 : _buf.length() - _bufPosition;
  }

  public void close() throws IOException {
    // Clearing the field makes a second close do nothing.
    if (null != _reader) {
      _reader.close();
      _reader = null;
    }
  }

}
