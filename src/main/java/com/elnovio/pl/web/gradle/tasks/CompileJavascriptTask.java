/*
 * Collects the .js files under the configured JS root from the lib, core, app and customer
 * subdirectories, in that order, and compiles them with the Closure compiler at whitespace-only
 * level. The single result is written under one file name to every configured JS output directory.
 * Outside production, a source map that embeds the original file texts is base64-encoded and
 * appended as an inline sourceMappingURL comment. registerTaskInputs bases up-to-date checks on a
 * combined hash of the same file list plus the production flag, and getOutputFiles declares the
 * same paths that doJavascript writes.
 */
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

public class CompileJavascriptTask extends WebTask {

  private static final Logger LOGGER = Logging.getLogger(CompileJavascriptTask.class);

  /**
   * The ** in the glob crosses directory boundaries, so any path ending in .js at any depth
   * matches.
   */
  private static final PathMatcher JS_MATCHER = FileSystems.getDefault().getPathMatcher("glob:**.js");

  public static final String NAME = "compileJavascript";

  /**
   * Gets javascript files in the order in which they should be compiled.
   *
   * @return a list of file paths to compile
   */
  private List<Path> getJavascriptFiles() {
    // Fails before any subdirectory is resolved, because all four subdirectories are resolved
    // against this root.
    checkNotNull(getExtension().getJsRootDir(), "You must specify a root JS directory.");

    getLogger().info("Loading Javascript files from: " + getExtension().getJsRootDir());

    // The order we add these will be the order the files are compiled.
    return findJsFilesInPaths(Paths.get("lib"),
                              Paths.get("core"),
                              Paths.get("app"),
                              Paths.get("customer"));
  }

  @OutputFiles
  public Map<String, Path> getOutputFiles() {
    // Gives every output directory a unique key, because toMap throws on duplicate keys. With
    // directories a and b the result is {JS_OUT_0: a/<jsFileName>, JS_OUT_1: b/<jsFileName>}.
    AtomicInteger keyCounter = new AtomicInteger();
    return Arrays.stream(getExtension().getJsOutputDirs())
                 .collect(Collectors.toMap(f -> "JS_OUT_" + keyCounter.getAndIncrement(),
                                           path -> path.resolve(getExtension().getJsFileName())));
  }

  private List<Path> findJsFiles(Path fromJsRoot) {
    return Resources.getAllFilesInDir(getExtension().getJsRootDir().resolve(fromJsRoot), JS_MATCHER);
  }

  private List<Path> findJsFilesInPaths(Path... pathsFromJsRoot) {
    // The LinkedList collector keeps the argument order, so every lib file comes before every core
    // file, and so on. The combiner is only used by parallel streams.
    return Arrays.stream(pathsFromJsRoot)
                 .map(this::findJsFiles)
                 .collect(LinkedList::new, LinkedList::addAll, LinkedList::addAll);
  }

  /**
   * Builds the same paths that getOutputFiles declares, so the files written match the declared
   * outputs.
   */
  private List<Path> getOutputPaths(Path[] outputDirectories, String fileName) {
    return Arrays.stream(outputDirectories)
                 .map(path -> path.resolve(fileName))
                 .collect(Collectors.toList());
  }

  public void registerTaskInputs() {
    // The Callable makes Gradle compute the hash when it evaluates inputs, not at registration, so
    // the directory is rescanned with the final extension values.
    getInputs().property("JS_INPUTS",
                         (Callable<String>) () -> WebIncremental.Helper.calculateCumulativeShaOfFiles(getProject(), getJavascriptFiles()));
    getInputs().property("PROD", getExtension().isProduction());
  }

  @TaskAction
  public void doJavascript() {
    List<Path> nonTypescriptJsFiles = getJavascriptFiles();

    LOGGER.info("Compiling Javascript code...");
    LOGGER.info("Found " + nonTypescriptJsFiles.size() + " Javascript files.");
    // A source map is appended only when the build is not in production.
    String result = minifyJs(nonTypescriptJsFiles, !getExtension().isProduction());

    Resources.prepareAndWriteFiles(getOutputPaths(getExtension().getJsOutputDirs(), getExtension().getJsFileName()), result);
  }

  private String minifyJs(List<Path> jss, boolean includeMap) {

    CompilerOptions compilerOptions = new CompilerOptions();
    CompilationLevel.WHITESPACE_ONLY.setOptionsForCompilationLevel(compilerOptions);
    WarningLevel.DEFAULT.setOptionsForWarningLevel(compilerOptions);
    // A non-null source map output path is what makes Closure fill closureResult.sourceMap. The
    // map is read from that result in memory further down.
    compilerOptions.setSourceMapOutputPath(getTemporaryDir().toPath().resolve(getExtension().getJsFileName() + ".js.map").toString());

    com.google.javascript.jscomp.Compiler compiler = new com.google.javascript.jscomp.Compiler();
    compiler.disableThreads();

    List<SourceFile> externs;
    try {
      // The default browser externs declare browser globals, so references to them in the inputs
      // are not reported as undefined.
      externs = CommandLineRunner.getDefaultExterns();
    } catch (IOException e) {
      throw new RuntimeException("Unable to load browser externs: ", e);
    }

    // Each path becomes a SourceFile in list order, so the compiled output keeps the lib, core,
    // app, customer order.
    Result closureResult = compiler.compile(
        externs,
        jss.stream().map(it -> SourceFile.builder().buildFromPath(it)).collect(Collectors.toList()),
        compilerOptions
    );

    if (closureResult.success) {
      String outputSource = compiler.toSource();
      StringBuilder jsResult = new StringBuilder(outputSource);

      //Flag to append sourceMap
      if (includeMap) {
        StringBuilder rawJsMap = new StringBuilder();

        try {
          closureResult.sourceMap.appendTo(rawJsMap, getExtension().getJsFileName());
        } catch (IOException e) {
          throw new GradleException("Unable to store source map.", e);
        }

        jsResult.append(fillInAndEncodeSourceMap(jss, rawJsMap.toString()));
      }

      return jsResult.toString();
    }

    // Only errors are reported, not warnings, and each one is preceded by a newline. For example,
    // errors E1 and E2 give "\nE1\nE2".
    String err = Arrays.stream(closureResult.errors).map(JSError::toString).reduce("", (accum, e) -> accum + "\n" + e);

    throw new GradleException(err);
  }

  /**
   * Overwrites sourcesContent so that entry i holds the text of jss[i], then wraps the JSON in a
   * base64 data URI comment.
   */
  private String fillInAndEncodeSourceMap(List<Path> jss, String rough) {
    String resultingContent;
    try {
      JSONObject obj = new JSONObject(rough);

      //Make sure the sources all have the correct content.
      List<String> fileSources = jss.stream().map(this::readAllLines).collect(Collectors.toList());
      obj.put("sourcesContent", fileSources);
      resultingContent = obj.toString();
    } catch (JSONException ex) {
      throw new GradleException("Unable to parse sourcemap JSON", ex);
    }

    return "\n//# sourceMappingURL=data:application/json;charset=utf-8;base64," +
           new String(Base64.getEncoder().encode(resultingContent.getBytes(Charset.forName("UTF-8"))));
  }

  private String readAllLines(Path path) {
    try {
      // readAllLines decodes as UTF-8 and drops line terminators, so CRLF files come back with LF
      // and with no trailing newline.
      return String.join("\n", Files.readAllLines(path));
    } catch (IOException e) {
      throw new GradleException("Unable to read JS file", e);
    }
  }
}
