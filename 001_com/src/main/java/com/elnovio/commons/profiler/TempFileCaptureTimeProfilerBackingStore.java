/*
 * Stores captured profiler frames in a temporary file, one JSON line per frame, and rebuilds the
 * frame tree from that file on retrieval. Frames must arrive children before parent, so that each
 * frame follows all of its child subtrees. Retrieval closes the writer, reads the lines back with
 * a stack and then deletes the file, so the store can be retrieved only once.
 */
package com.elnovio.commons.profiler;

import com.elnovio.util.FileUtil;

import gw.api.profiler.ProfilerFrame;
import gw.util.Stack;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * CaptureTimeProfilerBackingStore implementation that writes profiler data to a temporary file (on the local hard
 * drive).
 */
class TempFileCaptureTimeProfilerBackingStore implements CaptureTimeProfilerBackingStore {
  private final File _backingFile;

  private PrintWriter _writer;

  public TempFileCaptureTimeProfilerBackingStore() throws IOException {
    _backingFile = File.createTempFile("gwprof", ".tmp");
    _backingFile.deleteOnExit();
    // Frames can be written only while this writer is non-null.
    _writer = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(_backingFile)));
  }

  File getBackingFile() {
    return _backingFile;
  }

  @Override
  public void write(ProfilerFrame frame) {
    // Writes after close or retrieval are silently dropped.
    if (_writer != null) {
      frame.write(_writer);
    }
  }

  @Override
  public StoredProfilerFrame retrieveEntryPointProfilerFrame() throws IOException {
    if (_writer != null) {
      // Closing flushes the buffered writer before the file is reread.
      _writer.close();
      _writer = null;
    }
    BufferedReader reader = new BufferedReader(FileUtil.getFileReader(_backingFile));
    try {
      return retrieveEntryPointProfilerFrame(reader);
    } finally {
      reader.close();
      //noinspection ResultOfMethodCallIgnored
      _backingFile.delete();
    }
  }

  /**
   * Each frame pops its children off the stack, last child first, into their slots. For example,
   * for lines A, B, then C with two children, C takes B into slot 1 and A into slot 0. Only C
   * remains on the stack, and it becomes the entry point.
   */
  static StoredProfilerFrame retrieveEntryPointProfilerFrame(BufferedReader reader) throws IOException {
    try {
      Stack<StoredProfilerFrame> stack = new Stack<StoredProfilerFrame>();
      StoredProfilerFrame storedFrame;
      while ((storedFrame = ProfilerSerializerHelper.readProfilerFrame(reader)) != null) {
        final int numChildren = storedFrame.getNumChildren();
        assert stack.size() >= numChildren;
        for (int j = 0; j < numChildren; j++) {
          storedFrame.setChild(numChildren - j - 1, stack.pop());
        }
        stack.push(storedFrame);
      }
      // A well-formed file leaves only the root on the stack; this is checked only when assertions
      // are on.
      assert stack.size() == 1 : stack.size();
      return stack.pop();
    } finally {
      reader.close();
    }
  }

  @Override
  public void close() {
    // Closing without retrieving leaves the file to be deleted at JVM exit.
    if (_writer != null) {
      _writer.close();
      _writer = null;
    }
  }
}
