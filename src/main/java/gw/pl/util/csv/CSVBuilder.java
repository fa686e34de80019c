package gw.pl.util.csv;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes comma-separated values: values are added to the current line, newLine ends it.
 */
public class CSVBuilder {
  private final Writer _writer;
  private boolean _lineStarted;

  public CSVBuilder(Writer writer) {
    _writer = writer;
  }

  /**
   * Adds the value as it is; null adds an empty value.
   */
  public CSVBuilder add(Object value) throws IOException {
    startValue();
    if (value != null) {
      _writer.write(value.toString());
    }
    return this;
  }

  /**
   * Adds the text, in quotes if it holds a comma, quote or line break.
   */
  public CSVBuilder addEscaped(String text) throws IOException {
    startValue();
    if (text != null) {
      _writer.write(CSVUtil.needsEscaping(text) ? CSVUtil.buildEscapedString(text) : text);
    }
    return this;
  }

  public CSVBuilder newLine() throws IOException {
    _writer.write("\n");
    _lineStarted = false;
    return this;
  }

  private void startValue() throws IOException {
    if (_lineStarted) {
      _writer.write(',');
    }
    _lineStarted = true;
  }
}
