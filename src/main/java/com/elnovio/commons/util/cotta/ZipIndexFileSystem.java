/*
 * Builds an in-memory outline of a zip's directories and files without any of their contents. Each
 * entry becomes a directory or an empty file in an InMemoryFileSystem, so existence and listing
 * queries work. Reading content, asking for a length or converting to a java.io.File all throw
 * UnsupportedOperationException. Paths are shown as the zip name followed by the path in brackets.
 */
package com.elnovio.commons.util.cotta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.memory.InMemoryFileSystem;

/**
 * Treats a zip file as a directory/file source index.
 */
public class ZipIndexFileSystem extends AbstractZipFileSystem {
  protected final InMemoryFileSystem _entrySystem = new InMemoryFileSystem();
  protected final TFileFactory _factory = new TFileFactory(_entrySystem);

  public ZipIndexFileSystem(final InputStream in, String name) throws IOException {
    super(in, name);
    // Runs after super returns, so the in-memory system and the factory already exist when
    // readZipEntry uses them.
    load(in);
  }

  @Override
  protected void readZipEntry(final ZipInputStream zipIn, final ZipEntry entry) throws TIoException {
    String pathString = "/" + entry.getName();
    if (entry.isDirectory()) {
      _factory.dir(pathString).ensureExists();
    }
    else {
      // Only the name is recorded; the entry's bytes are never read, and the next getNextEntry
      // call skips past them.
      _factory.file(pathString).create();
    }
  }

  @Override
  public final boolean fileExists(final TPath path) {
    return _entrySystem.fileExists(path);
  }

  @Override
  public final boolean dirExists(final TPath path) {
    return _entrySystem.dirExists(path);
  }

  @Override
  public final TPath[] listDirs(final TPath path) {
    return _entrySystem.listDirs(path);
  }

  @Override
  public final TPath[] listFiles(final TPath path) {
    return _entrySystem.listFiles(path);
  }

  @Override
  public final String pathString(final TPath path) {
    return _name + "[" + path.toPathString() + "]";
  }

  @Override
  public InputStream createInputStream(final TPath path) throws TIoException {
    throw new UnsupportedOperationException();
  }

  @Override
  public FileChannel createInputChannel(final TPath path) throws TIoException {
    throw new UnsupportedOperationException();
  }

  @Override
  public long fileLength(final TPath path) {
    throw new UnsupportedOperationException();
  }

  @Override
  public File toJavaFile(final TPath path) {
    // The exception message is the simple name of the runtime class.
    throw new UnsupportedOperationException(this.getClass().getSimpleName());
  }
}
