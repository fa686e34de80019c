/*
 * Wraps a Writer and forwards both write overrides, flush and close to it, so every IOException
 * reaches the caller. The print overloads reach those overrides through Writer's own write(String)
 * and write(int). Each println overload calls print and then println().
 */
package com.elnovio.util.io;

import java.io.IOException;
import java.io.Writer;

/**
 * A print writer that reports write failures: unlike java.io.PrintWriter, which only sets an error
 * flag, every print and println throws the IOException of the writer underneath.
 */
public class CheckedPrintWriter extends Writer {
  /**
   * Read once at class load. Every println writes this platform separator, not a fixed newline.
   */
  private static final String LINE_SEPARATOR = System.getProperty("line.separator");

  private final Writer _out;

  public CheckedPrintWriter(Writer out) {
    // Writer(Object) makes the wrapped writer the lock object that Writer's own methods
    // synchronize on.
    super(out);
    _out = out;
  }

  @Override
  public void write(char[] cbuf, int off, int len) throws IOException {
    _out.write(cbuf, off, len);
  }

  @Override
  public void write(String str, int off, int len) throws IOException {
    _out.write(str, off, len);
  }

  @Override
  public void flush() throws IOException {
    _out.flush();
  }

  @Override
  public void close() throws IOException {
    _out.close();
  }

  /**
   * Writes String.valueOf(obj), so null prints as "null".
   */
  public void print(Object obj) throws IOException {
    write(String.valueOf(obj));
  }

  public void print(String str) throws IOException {
    // This resolves to String.valueOf(Object), so a null string prints as "null", like a null
    // object.
    write(String.valueOf(str));
  }

  public void print(char c) throws IOException {
    // Writer.write(int) writes the low 16 bits, so the character itself is written, not its code
    // as digits.
    write(c);
  }

  public void print(int i) throws IOException {
    write(String.valueOf(i));
  }

  public void print(long l) throws IOException {
    write(String.valueOf(l));
  }

  public void print(double d) throws IOException {
    write(String.valueOf(d));
  }

  public void print(boolean b) throws IOException {
    write(String.valueOf(b));
  }

  public void println() throws IOException {
    write(LINE_SEPARATOR);
  }

  public void println(Object obj) throws IOException {
    // These are two separate writes. If writing the separator fails, the text has already gone to
    // the wrapped writer.
    print(obj);
    println();
  }

  public void println(String str) throws IOException {
    print(str);
    println();
  }

  public void println(char c) throws IOException {
    print(c);
    println();
  }

  public void println(int i) throws IOException {
    print(i);
    println();
  }

  public void println(long l) throws IOException {
    print(l);
    println();
  }

  public void println(double d) throws IOException {
    print(d);
    println();
  }

  public void println(boolean b) throws IOException {
    print(b);
    println();
  }
}
