/*
 * Runs a Node build script from the TypeScript root through the node plugin's NodeTask, passing
 * four output file names as arguments. The script, working directory and arguments are set in an
 * afterEvaluate callback, so they use the extension values the build script configured. The
 * declared outputs are a types directory and four files under the TS build output directory. The
 * input is one hash over every .ts file under the TS root, excluding node_modules and, when
 * nested, the build output directory.
 */
package com.elnovio.pl.web.gradle.tasks;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.elnovio.pl.web.gradle.extensions.WebCompileExtension;
import com.moowork.gradle.node.task.NodeTask;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.gradle.api.file.FileTree;
import org.gradle.api.tasks.OutputDirectories;
import org.gradle.api.tasks.OutputFiles;

public class CompileTsTask extends NodeTask {

  public static final String NAME = "compileTs";

  /**
   * Looked up lazily by getExtension and then reused.
   */
  private WebCompileExtension _webCompileExtension;

  public CompileTsTask() {
    // Deferred so the extension values are read only after the project has been evaluated.
    getProject().afterEvaluate(project -> {
      WebCompileExtension ext = getExtension();

      setScript(ext.getTsRoot().resolve(ext.getTsBuildFileName()).toFile());
      setWorkingDir(ext.getTsRoot());
      // The file names are passed as configured. The script decides where they go, while getFiles
      // declares them relative to the TS build output directory.
      setArgs(Arrays.asList(
          "--output", ext.getCompiledTsFile(), "--debug-output", ext.getDebugCompiledTsFile(),
          "--embedded-output", ext.getCompiledEmbeddedTsFile(), "--debug-embedded-output", ext.getDebugCompiledEmbeddedTsFile()
      ));
    });

  }

  @OutputDirectories
  public Map<String, Path> getTypesDirectory() {
    return ImmutableMap.of(
        "TYPES", getExtension().getTsBuildOutputDir().resolve("types")
    );
  }

  @OutputFiles
  public Map<String, Path> getFiles() {
    WebCompileExtension ext = getExtension();
    Path buildRoot = ext.getTsBuildOutputDir();
    return ImmutableMap.of(
        "APP", buildRoot.resolve(ext.getCompiledTsFile()),
        "APP_DEBUG", buildRoot.resolve(ext.getDebugCompiledTsFile()),
        "EMBEDDED", buildRoot.resolve(ext.getCompiledEmbeddedTsFile()),
        "EMBEDDED_DEBUG", buildRoot.resolve(ext.getDebugCompiledEmbeddedTsFile())
    );
  }

  private FileTree getInputFiles() {
    Path tsRoot = getExtension().getTsRoot();
    Path tsBuildRoot = getExtension().getTsBuildOutputDir();
    List<String> excludes = Lists.newArrayList("node_modules");

    // If the build output is in the node root, exclude it
    if (tsBuildRoot.startsWith(tsRoot)) {
      excludes.add(tsRoot.relativize(tsBuildRoot).toString());
    }
    return getProject().fileTree(tsRoot, ct -> ct.exclude(excludes).include("**/*.ts"));
  }

  public void registerTaskInputs() {
    // The Callable rebuilds the file tree and hashes it only when Gradle evaluates inputs.
    getInputs().property(
        "TS_DIR",
        (Callable<String>) () -> WebIncremental.Helper.calculateCumulativeShaOfFiles(
            getProject(),
            getInputFiles().getFiles().stream().map(File::toPath).collect(Collectors.toList())
        )
    );
  }

  private WebCompileExtension getExtension() {
    if (_webCompileExtension == null) {
      _webCompileExtension = getProject().getExtensions().getByType(WebCompileExtension.class);
    }

    return _webCompileExtension;
  }
}
