/*
 * Rewrites text files so their line breaks follow DOS ("\r\n") or UNIX ("\n") form. convertFile
 * skips files the filter rejects, converts the whole content in memory through convertStream, and
 * overwrites the file only when a change is reported. The conversion also guarantees a line break
 * after the last line.
 */
package com.elnovio.commons.util;

import com.elnovio.util.FileUtil;

import gw.util.StreamUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;
import net.sf.cotta.io.OutputMode;

/**
* Utility for converting line breaks of text files between DOS and UNIX formats.
*/
public class LineBreakUtil {
  public static enum TextFileFormat { DOS, UNIX }

  private final TFileFilter _tfileFilter;

  public LineBreakUtil() {
    // Defaults to SuffixTextFileFilter.DEFAULT_INSTANCE.
    this(SuffixTextFileFilter.DEFAULT_INSTANCE);
  }

  public LineBreakUtil(TFileFilter tfileFilter) {
    _tfileFilter = tfileFilter;
  }

  public void convertFile(TFile file, TextFileFormat fmt) throws IOException {
    if (!_tfileFilter.accept(file)) return;

    boolean changeDetected;
    Reader in = null;
    Writer out = null;
    try {
      in = FileUtil.getFileReader(file);
      out = new StringWriter();
      changeDetected = convertStream(in, out, fmt);
    } finally {
      // Both handles are closed before any write, so the file is not still open for reading while
      // it is overwritten.
      closeHandles(in, out);
    }

    // conversion of the stream happens into a local StringWriter; the file is only
    // rewritten when something changed
    if (changeDetected) {
      OutputStream os = file.io().outputStream(OutputMode.OVERWRITE);
      try {
        os.write(StreamUtil.toBytes(out.toString()));
      } finally {
        os.close();
      }
    }
  }

  // each line should have a line break as the last character,
  // including the last line
  public boolean convertStream(Reader in, Writer out, TextFileFormat fmt) throws IOException {
    boolean changeDetected = false;

    StringBuffer s = new StringBuffer();

    int currentChar = in.read();
    int prevChar = -1;
    // UNIX drops every '\r' and adds a final '\n' if missing; "a\r\nb" becomes "a\nb\n". Empty
    // input also gains "\n" and reports a change.
    if (fmt == TextFileFormat.UNIX) {
      while (currentChar >= 0) {
        if (currentChar != '\r') {
          out.write(currentChar);
          prevChar = currentChar;
        } else {
          changeDetected = true;
        }
        currentChar = in.read();
      }
      if (prevChar != '\n') {
        out.write('\n');
        changeDetected = true;
      }
    } else {
      int prevChar2 = -1;
      while (currentChar >= 0) {
        // DOS inserts '\r' before any '\n' not already after one; setting prevChar to '\r' makes
        // the next step act as if it had been read, so "a\n" becomes "a\r\n".
        if (prevChar != '\r' && currentChar == '\n') {
          out.write(prevChar = '\r');
          changeDetected = true;
        }
        out.write(currentChar);
        prevChar2 = prevChar;
        prevChar = currentChar;
        currentChar = in.read();
      }
      // A trailing lone '\r' gets its '\n'; otherwise "\r\n" is appended unless the text ends in
      // '\n' or its second-last character is '\r'. "a\nb" ends as "a\r\nb\r\n"; empty input
      // becomes "\r\n".
      if (prevChar == '\r') {
        out.write('\n');
        changeDetected = true;
      } else if (prevChar2 != '\r' && prevChar != '\n') {
        out.write('\r');
        out.write('\n');
        changeDetected = true;
      }
    }


    return changeDetected;
  }

  /**
   * Close failures are swallowed so one failing close does not skip the other.
   */
  static void closeHandles(Reader in, Writer out) {
    try {
      if (in != null) {
        in.close();
      }
    } catch (Exception e) {
      //ignore
    }
    try {
      if (out != null) {
        out.close();
      }
    } catch (Exception e) {
      //ignore
    }
  }
}
