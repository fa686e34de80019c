package com.elnovio.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A thread that reads a stream, such as a child process's output, line by line until it ends, so
 * the process does not block on a full pipe.
 */
public abstract class StreamGobbler extends Thread {
  private final InputStream _in;

  protected StreamGobbler(InputStream in) {
    _in = in;
    setDaemon(true);
  }

  protected abstract void handleLine(String line);

  @Override
  public void run() {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(_in))) {
      String line;
      while ((line = reader.readLine()) != null) {
        handleLine(line);
      }
    } catch (IOException e) {
      // The stream closed under the reader, e.g. the process was destroyed; nothing more to read.
    }
  }

  /**
   * Appends each line, with a line break, to a StringBuffer.
   */
  public static class StringBufferStreamGobbler extends StreamGobbler {
    private final StringBuffer _buffer;

    public StringBufferStreamGobbler(InputStream in, StringBuffer buffer) {
      super(in);
      _buffer = buffer;
    }

    @Override
    protected void handleLine(String line) {
      _buffer.append(line).append('\n');
    }
  }
}
