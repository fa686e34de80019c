package gw.pl.io;

import java.io.IOException;

/**
 * Work done with a stream opened on a file; the stream is closed afterwards by the caller that
 * opened it.
 */
public interface StreamBlock<T> {
  void run(T stream) throws IOException;
}
