package gw.pl.util.csv;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads comma-separated values line by line: nextLine moves to the next line, then nextString gives
 * its values one by one while hasMoreValues is true. A value in double quotes may hold commas, line
 * breaks and doubled double quotes.
 */
public class CSVParser {
  private final PushbackReader _reader;
  private List<String> _values = new ArrayList<String>();
  private int _next;

  public CSVParser(Reader reader) {
    _reader = new PushbackReader(reader, 2);
  }

  public CSVParser(String csvData) {
    this(new StringReader(csvData));
  }

  public boolean hasMoreLines() throws IOException {
    int c = _reader.read();
    if (c == -1) {
      return false;
    }
    _reader.unread(c);
    return true;
  }

  /**
   * Reads the next line; its values are then given by nextString. Returns false, with no values,
   * when the input is at its end.
   */
  public boolean nextLine() throws IOException {
    _values = new ArrayList<String>();
    _next = 0;
    if (!hasMoreLines()) {
      return false;
    }
    StringBuilder value = new StringBuilder();
    boolean quoted = false;
    int c;
    while ((c = _reader.read()) != -1) {
      if (quoted) {
        if (c == '"') {
          int d = _reader.read();
          if (d == '"') {
            value.append('"');
          } else {
            quoted = false;
            if (d != -1) {
              _reader.unread(d);
            }
          }
        } else {
          value.append((char) c);
        }
      } else if (c == '"') {
        quoted = true;
      } else if (c == ',') {
        _values.add(value.toString());
        value.setLength(0);
      } else if (c == '\n' || c == '\r') {
        if (c == '\r') {
          int d = _reader.read();
          if (d != '\n' && d != -1) {
            _reader.unread(d);
          }
        }
        break;
      } else {
        value.append((char) c);
      }
    }
    _values.add(value.toString());
    return true;
  }

  public boolean hasMoreValues() {
    return _next < _values.size();
  }

  /**
   * The next value of the current line, without its quotes.
   */
  public String nextString() throws IOException {
    if (!hasMoreValues()) {
      throw new IOException("No more values on this line");
    }
    return _values.get(_next++);
  }
}
