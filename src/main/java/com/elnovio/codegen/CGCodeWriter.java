package com.elnovio.codegen;

import com.elnovio.codegen.declarations.CGClassBase;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes generated classes under an output directory, one file per top-level class in the
 * directory of its package. A file whose content is unchanged is not rewritten.
 */
public class CGCodeWriter {
  private final Path _outputDir;
  private final CGOptions _options;
  private final List<Path> _outputFiles = new ArrayList<>();

  public CGCodeWriter(Path outputDir) {
    this(outputDir, new CGOptions());
  }

  public CGCodeWriter(Path outputDir, CGOptions options) {
    _outputDir = outputDir;
    _options = options;
  }

  public CGOptions getOptions() {
    return _options;
  }

  /**
   * @return whether the file was created or its content changed
   */
  public boolean write(CGClassBase<?> generatedClass) throws IOException {
    Path dir = _outputDir;
    if (!generatedClass.getPackageName().isEmpty()) {
      dir = dir.resolve(generatedClass.getPackageName().replace('.', '/'));
    }
    Path file = dir.resolve(generatedClass.getSimpleName() + "." + generatedClass.getFileExtension());
    _outputFiles.add(file);
    byte[] content = generatedClass.writeSource().getBytes(StandardCharsets.UTF_8);
    if (Files.exists(file) && Arrays.equals(Files.readAllBytes(file), content)) {
      return false;
    }
    Files.createDirectories(dir);
    Files.write(file, content);
    return true;
  }

  /**
   * Every file written or found unchanged so far.
   */
  public List<Path> getOutputFiles() {
    return _outputFiles;
  }
}
