/*
 * Runs the TypeScript build script as a Node task and declares what it writes. The script, working
 * directory and arguments are set only after the project is evaluated. The outputs are four
 * compiled files and a types directory under the TS build output directory. The input hash covers
 * every .ts file under the TS root except node_modules and the build output directory. The
 * extension is looked up once and cached.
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
  private WebCompileExtension _webCompileExtension;

  public CompileTsTask() {
    // This is deferred to afterEvaluate so the extension is read after the build script has
    // configured it, not while the task is being constructed.
    getProject().afterEvaluate(project -> {
      final WebCompileExtension extension = getExtension();

      // Use the build script specified in the extension.
      setScript(extension.getTsRoot()
                         .resolve(extension.getTsBuildFileName())
                         .toFile());

      // Set the working dir as the typescript root.
      setWorkingDir(extension.getTsRoot()
                             .toFile());

      // getFiles resolves these same four names against the build output directory, so the
      // arguments and the declared outputs must stay in step.
      setArgs(Arrays.asList(
          "--output", extension.getCompiledTsFile(),
          "--debug-output", extension.getDebugCompiledTsFile(),
          "--embedded-output", extension.getCompiledEmbeddedTsFile(),
          "--debug-embedded-output", extension.getDebugCompiledEmbeddedTsFile()));
    });
  }

  @OutputDirectories
  public Map<String, Path> getTypesDirectory() {
    return ImmutableMap.of("TYPES", getExtension().getTsBuildOutputDir().resolve("types"));
  }

  @OutputFiles
  public Map<String, Path> getFiles() {
    WebCompileExtension extension = getExtension();
    Path buildDir = extension.getTsBuildOutputDir();

    return ImmutableMap.of(
        "APP", buildDir.resolve(extension.getCompiledTsFile()),
        "APP_DEBUG", buildDir.resolve(extension.getDebugCompiledTsFile()),
        "EMBEDDED", buildDir.resolve(extension.getCompiledEmbeddedTsFile()),
        "EMBEDDED_DEBUG", buildDir.resolve(extension.getDebugCompiledEmbeddedTsFile()));
  }

  private FileTree getInputFiles() {
    Path tsRoot = getExtension().getTsRoot();
    Path buildDir = getExtension().getTsBuildOutputDir();

    List<String> excludes = Lists.newArrayList("node_modules");

    // Example: with root /w/ts and build dir /w/ts/build, "build" is excluded, so files written
    // there do not change the input hash. A build dir outside the root needs no exclusion.
    if (buildDir.startsWith(tsRoot)) {
      excludes.add(tsRoot.relativize(buildDir).toString());
    }

    // Collect all `.ts` files in the ts source code root
    return getProject().fileTree(tsRoot, (tree) -> {
      tree.exclude(excludes);
      tree.include("**/*.ts");
    });
  }

  public void registerTaskInputs() {
    // Wrapping the hash in a Callable makes it run only when Gradle reads the input, not during
    // configuration.
    getInputs().property("TS_DIR", (Callable<String>) () -> WebIncremental.Helper.calculateCumulativeShaOfFiles(getProject(),
            getInputFiles().getFiles()
                    .stream()
                    .map(File::toPath)
                    .collect(Collectors.toList())));
  }

  private WebCompileExtension getExtension() {
    if (_webCompileExtension == null) {
      _webCompileExtension = getProject().getExtensions().getByType(WebCompileExtension.class);
    }
    return _webCompileExtension;
  }
}
