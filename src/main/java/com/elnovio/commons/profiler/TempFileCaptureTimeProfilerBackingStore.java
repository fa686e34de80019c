/*
 * Buffers a profiler frame tree in a temporary file. Each frame is appended as one JSON line as it
 * is captured; retrieval closes the writer, rebuilds the tree from those lines and deletes the
 * file. The rebuild expects children to appear before their parent, so the last line read is the
 * root.
 */
package com.elnovio.commons.profiler;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.api.profiler.ProfilerFrame;
import gw.pl.util.FileUtil;
import gw.util.Stack;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * An implementation of {@link CaptureTimeProfilerBackingStore} which writes
 * {@link StoredProfilerFrame} instances as JSON to a temporary file.
 */
class TempFileCaptureTimeProfilerBackingStore implements CaptureTimeProfilerBackingStore
{
  private final File _backingFile;

  private CheckedPrintWriter _writer;

  public TempFileCaptureTimeProfilerBackingStore() throws IOException
  {
    _backingFile = FileUtil.createDeletableTempFile("gwprof", ".tmp");
    _writer = new CheckedPrintWriter(FileUtil.getFileWriter(_backingFile));
  }

  File getBackingFile()
  {
    return _backingFile;
  }

  @Override
  public void write(ProfilerFrame frame)
  {
    // Writes made after retrieval or close are ignored.
    if (_writer == null)
    {
      return;
    }
    InternalMethods.asProfilerFrameInternal(frame).write(_writer);
  }

  @Override
  public StoredProfilerFrame retrieveEntryPointProfilerFrame() throws IOException
  {
    if (_writer != null)
    {
      _writer.close();
      _writer = null;
    }
    BufferedReader reader = new BufferedReader(FileUtil.getFileReader(_backingFile));
    try
    {
      return retrieveEntryPointProfilerFrame(reader);
    }
    finally
    {
      reader.close();
      //noinspection ResultOfMethodCallIgnored
      _backingFile.delete();
    }
  }

  /**
   * Rebuilds the tree with a stack. Each frame pops as many frames as it declares children and
   * fills the slots from last to first, which keeps the children in their original order. For
   * lines C1, C2, P, where P declares 2 children, P takes C2 into slot 1 and C1 into slot 0 and is
   * then pushed. A well-formed file leaves exactly one frame, the root.
   */
  static StoredProfilerFrame retrieveEntryPointProfilerFrame(BufferedReader reader) throws IOException
  {
    try
    {
      Stack<StoredProfilerFrame> stack = new Stack<>();
      StoredProfilerFrame storedFrame;
      while((storedFrame = ProfilerSerializerHelper.readProfilerFrame(reader)) != null)
      {
        int numChildren = storedFrame.getNumChildren();
        assert stack.size() >= numChildren;
        for (int j=0; j<numChildren; j++)
        {
          storedFrame.setChild(numChildren-j-1, stack.pop());
        }
        stack.push(storedFrame);
      }

      assert stack.size() == 1 : stack.size();
      return stack.pop();
    }
    finally
    {
      reader.close();
    }
  }

  /**
   * Closes the writer without deleting the file; an IOException from closing is rethrown as
   * UncheckedIOException.
   */
  @SuppressWarnings("RedundantThrows")
  @Override
  public void close()
  {
    if (_writer != null) {
      try {
        _writer.close();
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      _writer = null;
    }
  }

}
