package com.elnovio.pl.web.gradle.tasks;

import com.google.javascript.jscomp.CommandLineRunner;
import com.google.javascript.jscomp.CompilationLevel;
import com.google.javascript.jscomp.CompilerOptions;
import com.google.javascript.jscomp.JSError;
import com.google.javascript.jscomp.Result;
import com.google.javascript.jscomp.SourceFile;
import com.google.javascript.jscomp.WarningLevel;
import com.elnovio.pl.web.gradle.tasks.util.Resources;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.gradle.api.GradleException;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;
import org.gradle.api.tasks.OutputFiles;
import org.gradle.api.tasks.TaskAction;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concatenates and minifies the plain JavaScript under the configured root into one file, and
 * writes an identical copy into every configured output directory.
 */
public class CompileJavascriptTask extends WebTask {

  private static final Logger LOGGER = Logging.getLogger(CompileJavascriptTask.class);
  /**
   * The "**" part of the glob crosses directory boundaries, so .js files in nested folders match
   * as well.
   */
  private static final PathMatcher JS_MATCHER = FileSystems.getDefault().getPathMatcher("glob:**.js");
  public static final String NAME = "compileJavascript";

  private List<Path> getJavascriptFiles() {
    // This is checked first because every search path below is resolved against this root.
    checkNotNull(getExtension().getJsRootDir(), "You must specify a root JS directory.");
    getLogger().info("Loading Javascript files from: " + getExtension().getJsRootDir());

    // Return files in a fixed directory order (instead of the default alphabetical ordering)
    return findJsFilesInPaths(Paths.get("lib"), Paths.get("core"), Paths.get("app"), Paths.get("customer"));
  }

  @OutputFiles
  public Map<String, Path> getOutputFiles() {
    // Gradle only needs the keys to be distinct. With two output directories they are JS_OUT_0 and
    // JS_OUT_1. The counter is atomic because a lambda can only capture an effectively final
    // local.
    AtomicInteger keyCounter = new AtomicInteger();
    return Arrays.stream(getExtension().getJsOutputDirs())
            .collect(Collectors.toMap((f) -> ("JS_OUT_" + keyCounter.getAndIncrement()),
                    (path -> path.resolve(getExtension().getJsFileName()))));
  }

  // Finds all of the javascript files in the given directory path
  private List<Path> findJsFiles(Path fromJsRoot) {
    return Resources.getAllFilesInDir(getExtension().getJsRootDir().resolve(fromJsRoot), JS_MATCHER);
  }

  /**
   * Each directory's files are appended in argument order, so all of lib comes before core, then
   * app, then customer. The compiled output keeps this order.
   */
  private List<Path> findJsFilesInPaths(Path... pathsFromJsRoot) {
    return Arrays.stream(pathsFromJsRoot)
      .map(this::findJsFiles)
      .collect(LinkedList::new, LinkedList::addAll, LinkedList::addAll);
  }

  private List<Path> getOutputPaths(Path[] outputDirectories, String fileName) {
     return Arrays.stream(outputDirectories).map((path) -> path.resolve(fileName))
             .collect(Collectors.toList());
  }

  public void registerTaskInputs() {
    // The Callable defers hashing until Gradle evaluates the inputs, rather than doing it when the
    // input is registered.
    getInputs().property("JS_INPUTS", (Callable<String>) () -> WebIncremental.Helper.calculateCumulativeShaOfFiles(getProject(),
                getJavascriptFiles()));
    // Production mode decides whether a source map is appended, so switching it must invalidate
    // the output.
    getInputs().property("PROD", getExtension().isProduction());
  }

  @TaskAction
  public void doJavascript() {
    List<Path> nonTypescriptJsFiles = getJavascriptFiles();

    LOGGER.info("Compiling Javascript code...");
    LOGGER.info("Found " + nonTypescriptJsFiles.size() + " Javascript files.");

    // Minify the JS; outside production a source map is appended.
    String result = minifyJs(nonTypescriptJsFiles, !getExtension().isProduction());
    Resources.prepareAndWriteFiles(getOutputPaths(getExtension().getJsOutputDirs(),
            getExtension().getJsFileName()), result);
  }

  private String minifyJs(List<Path> jsFiles, boolean includeMap) {
    CompilerOptions compilerOptions = new CompilerOptions();
    // Whitespace-only compilation strips whitespace and comments but does not rename symbols, so
    // globals shared across files keep their names.
    CompilationLevel.WHITESPACE_ONLY.setOptionsForCompilationLevel(compilerOptions);

    WarningLevel.DEFAULT.setOptionsForWarningLevel(compilerOptions);
    // A non-null map output path is what makes the compiler produce result.sourceMap. The map is
    // later inlined into the output instead of being shipped from this temporary path.
    compilerOptions.setSourceMapOutputPath(getTemporaryDir().toPath()
            .resolve(getExtension().getJsFileName() + ".js.map")
            .toString());

    com.google.javascript.jscomp.Compiler compiler = new com.google.javascript.jscomp.Compiler();
    compiler.disableThreads();

    List<SourceFile> defaultExterns;
    try {
      defaultExterns = CommandLineRunner.getDefaultExterns();
    } catch (IOException e) {
      throw new RuntimeException("Unable to load browser externs: ", e);
    }

    Result result = compiler.compile(
            // Externs are things like global variables that should be ignored when minifying.
            defaultExterns,
            jsFiles.stream().map((path) -> SourceFile.builder().buildFromPath(path)).collect(Collectors.toList()),
            compilerOptions);

    if(result.success) {
      StringBuilder optimizedSource = new StringBuilder(compiler.toSource());

      if (includeMap) {
        StringBuilder sourceMapBuilder = new StringBuilder();
        try {
          result.sourceMap.appendTo(sourceMapBuilder, getExtension().getJsFileName());
        } catch (IOException e) {
          // This should never actually happen, since appendTo writes to a StringBuilder and not an IO stream
          throw new GradleException("Unable to store source map.", e);
        }

        // The map is appended after the code so that the sourceMappingURL comment is the last line
        // of the file.
        optimizedSource.append(fillInAndEncodeSourceMap(jsFiles, sourceMapBuilder.toString()));
      }

      return optimizedSource.toString();
    } else {
      // This combines the list of errors into a single error string and throws an exception with the cumulative string
      String error = Arrays.stream(result.errors.toArray((JSError[])new JSError[0]))
          .map(JSError::toString)
          .reduce("", (left, right) -> left + "\n" + right);

      throw new GradleException(error);
    }
  }

  // Populates the "sourcesContent" value with the exact code that is tied to the source map.
  // Then base64-encodes the source map and attaches it to the bottom of the output file.
  private String fillInAndEncodeSourceMap(List<Path> jsFiles, String sourceMap) {
    String resultingContent;

    try {
      JSONObject sourceMapJson = new JSONObject(sourceMap);

      // Collect the content of all of the files used as a list
      List<String> fileSources = jsFiles.stream()
              .map(this::readAllLines)
              .collect(Collectors.toList());

      // Entries are paired with "sources" by index, so this list follows the order of jsFiles.
      sourceMapJson.put("sourcesContent", fileSources);

      resultingContent = sourceMapJson.toString();
    } catch (JSONException e) {
      throw new GradleException("Unable to parse sourcemap JSON", e);
    }

    // Attach the source mapping file to the bottom as a base64 encoded string.
    return "\n//# sourceMappingURL=data:application/json;charset=utf-8;base64," +
      new String(Base64.getEncoder().encode(resultingContent.getBytes(Charset.forName("UTF-8"))));
  }

  private String readAllLines(Path path) {
    try {
      // Joining with "\n" normalises line endings to LF and drops any trailing newline.
      // readAllLines decodes the file as UTF-8.
      return String.join("\n", Files.readAllLines(path));
    } catch (IOException e) {
      // We don't expect reading a file to be a problem.
      throw new GradleException("Unable to read JS file", e);
    }
  }
}
