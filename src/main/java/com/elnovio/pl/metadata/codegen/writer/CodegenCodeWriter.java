/*
 * Buffers each file that CodeModel emits in memory and writes it under a base directory on close,
 * skipping files whose bytes already match the disk copy. Callers call openBinary for each file,
 * then close to flush every buffer. getOutputFiles lists every target path, written or not.
 */
package com.elnovio.pl.metadata.codegen.writer;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.elnovio.pl.metadata.codegen.util.Logger;
import com.sun.codemodel.CodeWriter;
import com.sun.codemodel.JPackage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CodegenCodeWriter extends CodeWriter {

  private final Logger _logger;
  private final Path _base;
  private final ArrayList<CodeBuffer> _buffers;


  public CodegenCodeWriter(Path base, Logger logger) {
    // encoding is the inherited CodeWriter field; setting it makes generated sources UTF-8.
    encoding = Charsets.UTF_8.name();
    _base = base;
    _buffers = Lists.newArrayList();
    _logger = logger;
  }


  @Override
  public OutputStream openBinary(JPackage pkg, String filename) throws IOException {
    // The target path is resolved now, but nothing touches the disk until close.
    CodeBuffer buffer = new CodeBuffer(pkg, filename);
    _buffers.add(buffer);
    return buffer.getOutputStream();
  }

  @Override
  public void close() throws IOException {
    for (CodeBuffer buffer : _buffers) {
      buffer.close();
    }
  }

  public List<Path> getOutputFiles() {
    ArrayList<Path> result = new ArrayList<>();

    for (CodeBuffer buffer : _buffers) {
      result.add(buffer.getOutputFile());
    }

    return result;
  }


  private class CodeBuffer {

    private final Path _file;
    private final ByteArrayOutputStream _outputStream;

    CodeBuffer(JPackage pkg, String filename) {
      _file = resolveFilePath(_base, pkg, filename);
      _outputStream = new ByteArrayOutputStream();
    }

    OutputStream getOutputStream() {
      return _outputStream;
    }

    Path getOutputFile() {
      return _file;
    }

    void close() throws IOException {
      byte[] generatedBytes = _outputStream.toByteArray();

      // For example, a regenerated file identical to the existing one is neither rewritten nor
      // logged.
      if (shouldWrite(generatedBytes)) {
        _logger.info("Writing %s", _file.getFileName());

        // Missing package directories are created first, because Files.write does not create
        // parent directories.
        Files.createDirectories(_file.getParent());
        Files.write(_file, generatedBytes);
      }
    }

    private boolean shouldWrite(byte[] generatedBytes) throws IOException {
      return !Files.exists(_file) || !Arrays.equals(generatedBytes, Files.readAllBytes(_file));
    }

    private Path resolveFilePath(Path base, JPackage pkg, String filename) {
      // For example, package a.b with file X.java becomes a/b/X.java under base; a file in the
      // unnamed package goes directly in base.
      String separator = base.getFileSystem().getSeparator();
      String relativePath = pkg.isUnnamed()
        ? filename
        : pkg.name().replace(".", separator) + separator + filename;

      return base.resolve(relativePath);
    }

  }

}
