/*
 * Turns an SCSS tree into CSS. First it builds a pretheme.css from the icon font maps and the
 * non-themed environment files. Then it builds one CSS file for each theme file whose name is a
 * key in the client properties JSON. Each build writes a generated SCSS file of @import lines to
 * the task's temporary directory, compiles it with jsass, and writes the CSS to every configured
 * CSS output directory. File lists are found once per task instance and kept in _pathCache, and
 * the client properties are loaded lazily into _clientPropsMap, so the input hashing and the task
 * action see the same lists. Per theme, imports run as modifier functions, theme file, global
 * variables, icon font maps and utilities, then the themed sources wrapped in a #themeName block.
 */
package com.elnovio.pl.web.gradle.tasks;

import com.elnovio.pl.web.gradle.tasks.util.Resources;

import io.bit3.jsass.CompilationException;
import io.bit3.jsass.Options;
import io.bit3.jsass.Output;
import io.bit3.jsass.OutputStyle;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.gradle.api.GradleException;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;
import org.gradle.api.tasks.OutputDirectories;
import org.gradle.api.tasks.TaskAction;
import org.json.JSONException;
import org.json.JSONObject;

public class CompileSassTask extends WebTask {

  private static final Logger LOGGER = Logging.getLogger(CompileSassTask.class);

  public static final String NAME = "compileSass";

  private static final PathMatcher SASS_MATCHER = FileSystems.getDefault().getPathMatcher("glob:**.scss");

  /**
   * Keyed by fixed strings and never cleared, so once a list is looked up, file changes made later
   * in the same task instance are not seen.
   */
  private HashMap<String, List<Path>> _pathCache;

  /**
   * Stays null until ensureConfigsLoaded reads the client properties file.
   */
  private JSONObject _clientPropsMap;

  {
    _pathCache = new HashMap<>();
  }

  /**
   * Load paths from a cache. If the cache is not yet populated, load the files using the Supplier,
   * then populate the cache.
   *
   * @param entry      the key to cache the list under
   * @param missAction the Supplier to load the files if not yet cached.
   * @return the list of files
   */
  private List<Path> loadPaths(String entry, Supplier<List<Path>> missAction) {
    // The supplier runs only on the first lookup of a key. The suppliers here never return null,
    // so every result is cached, empty lists included.
    return _pathCache.computeIfAbsent(entry, k -> missAction.get());
  }

  /**
   * Returns only the files included in the client properties configuration.
   *
   * @return List of paths to all files to include in creating a theme.
   */
  private List<Path> getAllThemeFiles() {
    // Must run first, because the supplier below reads _clientPropsMap.
    ensureConfigsLoaded();
    return loadPaths("ALL_THEME_FILES", () -> {
      JSONObject configuredThemes =
          _clientPropsMap.optJSONObject("theme_files_to_include_and_their_display_key_names");

      // optJSONObject gives null both when the key is absent and when its value is not an object.
      // No theme is then built, but the pre-theme file is still compiled.
      if (configuredThemes == null) {
        LOGGER.warn("Unable to parse theme configuration format (\"theme_files_to_include_and_their_display_key_names\"): " + _clientPropsMap.opt("theme_files_to_include_and_their_display_key_names"));
        return Collections.emptyList();
      }

      LOGGER.info("Theme File Names to Display Key Names found on Client Properties json:" + configuredThemes);

      // Scans the themes directory while skipping any partials or global_variables subtree, then
      // keeps only files whose Resources.getFileName value is a key in the configured object.
      return findScss(getExtension().getSassRootDir().resolve("themes"),
                      "partials",
                      "global_variables")
          .stream()
          .filter(path -> configuredThemes.has(Resources.getFileName(path)))
          .collect(Collectors.toList());
    });
  }

  /**
   * Returns all files in themes/partials.
   *
   * @return List of paths to all partial files.
   */
  private List<Path> getAllPartials() {
    return loadPaths("ALL_PARTIALS", () -> {
      List<Path> files = findScss(Paths.get("themes", "partials"));
      LOGGER.info("Found " + files.size() + " partial files.");
      return files;
    });
  }

  /**
   * Returns all files contained in platform/environment/not_themed.
   * These should be included in the first build step, outside of a theme wrapper.
   *
   * @return List of all paths to files in platform/environment/not_themed.
   */
  private List<Path> getNonThemedEnvironmentSass() {
    return loadPaths("NON_ENV_THEMED", () -> {
      List<Path> files = findScss(Paths.get("platform", "environment", "not_themed"));
      LOGGER.info("Found " + files.size() + " environment files.");
      return files;
    });
  }

  private List<Path> getModifierFunctionsSass() {
    return loadPaths("MODIFIER_FUNCTIONS", () -> {
      List<Path> files = findScss(Paths.get("platform", "modifier_functions"));
      LOGGER.info("Found " + files.size() + " modifier function files. " +
                  "These will be compiled per theme before global and utility files but after theme file variables.");
      return files;
    });
  }

  /**
   * Returns all files contained in platform/icon_font_maps.
   * These should be included in the per theme step, outside of the wrapper.
   *
   * @return List of all paths to files in platform/icon_font_maps.
   */
  private List<Path> getFontIconMapSass() {
    return loadPaths("FONT_MAPS", () -> {
      List<Path> files = findScss(Paths.get("platform", "icon_font_maps"));
      LOGGER.info("Found " + files.size() + " font icon files. These will be compiled per theme, outside of the theme wrapper class.");
      return files;
    });
  }

  /**
   * Returns all files contained in themes/global_variables.
   * They should be included per theme as the first step after theme files.
   *
   * @return List of all paths to files in themes/global_variables
   */
  private List<Path> getThemeRequiredSass() {
    return loadPaths("THEME_REQUIRED_SASS", () -> {
      List<Path> files = findScss(Paths.get("themes", "global_variables"));
      LOGGER.info("Found " + files.size() + " global variable files. " +
                  "These will be compiled per theme, outside of the theme wrapper class.");
      return files;
    });
  }

  /**
   * Returns all files contained in platform/mixins_and_functions.
   * These should be included in the per theme step, outside of the wrapper.
   *
   * @return List of all paths to files in platform/mixins_and_functions
   */
  private List<Path> getUtilitySass() {
    return loadPaths("UTILITY_SASS", () -> {
      List<Path> files = findScss(Paths.get("platform", "mixins_and_functions"));
      LOGGER.info("Found " + files.size() + " utility files. These will be compiled per theme, outside of the theme wrapper class.");
      return files;
    });
  }

  /**
   * Returns Sass Files which need to be wrapped with the theme id.
   * Includes:
   * - platform/environment/themed
   * - platform/components
   * - platform/pages
   * - apps
   * - customer
   *
   * @return List of all wrapped theme specific paths.
   */
  private List<Path> getWrappedThemeSpecificSass() {
    return loadPaths("THEME_SASS", () -> {
      // Each directory's files are sorted, and the directories are concatenated in this order,
      // which becomes the import order inside the theme wrapper.
      List<Path> files = getScssInPaths(
          Paths.get("platform", "environment", "themed"),
          Paths.get("platform", "components"),
          Paths.get("platform", "pages"),
          Paths.get("apps"),
          Paths.get("customer")
      );
      LOGGER.info("Found " + files.size() + " sass files to be compiled inside the theme class wrapper for theme.");
      return files;
    });
  }

  private List<Path> getScssInPaths(Path... paths) {
    // forEachOrdered into one ArrayList keeps the argument order of the directories.
    List<Path> explodedPaths = new ArrayList<>();
    Arrays.stream(paths)
          .map(this::findScss)
          .forEachOrdered(explodedPaths::addAll);
    return explodedPaths;
  }

  private File getClientPropertiesFile() {
    checkNotNull(getExtension().getClientProperties(), "A client properties file must be specified.");
    return getProject().file(getExtension().getClientProperties());
  }

  @OutputDirectories
  public Map<String, Path> getCssOutputDirectories() {
    // Fails when no CSS directory is set. Otherwise the keys are CSS_OUT_0, CSS_OUT_1 and so on,
    // one per directory.
    checkArgument(getExtension().getCssOutputDirs().length > 0, "A CSS output directory must be specified.");
    AtomicInteger keyCounter = new AtomicInteger();
    return Arrays.stream(getExtension().getCssOutputDirs())
                 .collect(Collectors.toMap(f -> "CSS_OUT_" + keyCounter.getAndIncrement(), Function.identity()));
  }

  public void registerTaskInputs() {
    // Each hash is computed lazily. This one also triggers the client properties load through
    // getAllThemeFiles.
    getInputs().property("THEME_FILES",
                         (Callable<String>) () -> WebIncremental.Helper.calculateCumulativeShaOfFiles(getProject(), getAllThemeFiles()));
    getInputs().property("PARTIALS",
                         (Callable<String>) () -> WebIncremental.Helper.calculateCumulativeShaOfFiles(getProject(), getAllPartials()));
    getInputs().property("ICON_FONT_MAPS",
                         (Callable<String>) () -> WebIncremental.Helper.calculateCumulativeShaOfFiles(getProject(), getFontIconMapSass()));

    getInputs().property("NON_THEME_ENV",
                         (Callable<String>) () -> WebIncremental.Helper.calculateCumulativeShaOfFiles(getProject(), getNonThemedEnvironmentSass()));
    getInputs().property("MODIFIER_FUNCTIONS",
                         (Callable<String>) () -> WebIncremental.Helper.calculateCumulativeShaOfFiles(getProject(), getModifierFunctionsSass()));
    getInputs().property("THEME_REQUIRED_FILES",
                         (Callable<String>) () -> WebIncremental.Helper.calculateCumulativeShaOfFiles(getProject(), getThemeRequiredSass()));
    getInputs().property("UTILITY",
                         (Callable<String>) () -> WebIncremental.Helper.calculateCumulativeShaOfFiles(getProject(), getUtilitySass()));
    getInputs().property("THEME_SPECIFIC_FILES",
                         (Callable<String>) () -> WebIncremental.Helper.calculateCumulativeShaOfFiles(getProject(), getWrappedThemeSpecificSass()));
    // Hashes the client properties file itself, so changing which themes are listed makes the task
    // out of date.
    getInputs().property("CLIENT_PROPERTIES", (Callable<String>) () -> calculateShaOfFile(getClientPropertiesFile()));
    getInputs().property("PROD", getExtension().isProduction());
  }

  private void ensureConfigsLoaded() {
    if (_clientPropsMap == null) {
      _clientPropsMap = readFileAsJson(getClientPropertiesFile());
    }
  }

  @TaskAction
  public void runTaskAction() {
    ensureConfigsLoaded();
    LOGGER.lifecycle("START: Compiling SASS files...");
    // The pre-theme CSS is built before any theme, and a compile failure there stops the task
    // before the themes.
    compilePreThemeFile();
    List<Path> themeFiles = getAllThemeFiles();

    LOGGER.info("Found " + themeFiles.size() + " theme files.");

    // Themes compile in the path-string order produced by findScss.
    themeFiles.forEach(this::compileSingleThemeFile);

    LOGGER.lifecycle("FINISH: Compiling SASS files...");
  }

  private void compilePreThemeFile() {
    LOGGER.lifecycle("SASS: Compiling Pre Theme...");
    // Uses a fixed name in the temporary directory, so each run overwrites the previous generated
    // file.
    File prethemeBuildFile = new File(getTemporaryDir(), "pretheme.scss");
    StringBuilder fileContent = new StringBuilder();
    writePathsToBuilder(fileContent, getFontIconMapSass());
    writePathsToBuilder(fileContent, getNonThemedEnvironmentSass());

    Resources.prepareAndWriteFile(prethemeBuildFile, fileContent.toString());
    String preThemeResult = compileSubsetSassString(prethemeBuildFile.toPath());

    LOGGER.info("Finished compiling environment files.\n");

    Resources.prepareAndWriteFiles(getOutputPaths(Paths.get("pretheme.css")), preThemeResult);
  }

  private void compileSingleThemeFile(Path themeFile) {

    String themeFileName = themeFile.toFile().getName();
    // findScss only returns .scss files, so a dot is always present. "dark.scss" gives "dark", and
    // "a.b.scss" gives "a.b".
    String themeName = themeFileName.substring(0, themeFileName.lastIndexOf('.'));

    LOGGER.lifecycle("Building SASS Theme: " + themeName + ".");

    // The generated file keeps the theme's own file name, for example dark.scss, inside the
    // temporary directory.
    File themeBuildFile = new File(getTemporaryDir(), themeFileName);

    StringBuilder fileContent = new StringBuilder();
    writePathsToBuilder(fileContent, getModifierFunctionsSass());
    writePathsToBuilder(fileContent, Collections.singletonList(themeFile));
    writePathsToBuilder(fileContent, getThemeRequiredSass());
    writePathsToBuilder(fileContent, getFontIconMapSass());
    writePathsToBuilder(fileContent, getUtilitySass());

    // Imports placed inside a Sass rule block nest their rules, so every themed selector is
    // compiled under #themeName, for example "#dark .button".
    fileContent.append("\n#").append(themeName).append(" { ");
    writePathsToBuilder(fileContent, getWrappedThemeSpecificSass());
    fileContent.append("\n }");

    Resources.prepareAndWriteFile(themeBuildFile, fileContent.toString());

    String themeSass = compileSubsetSassString(themeBuildFile.toPath());
    LOGGER.info("\nCreated Theme: " + themeName + ".\n");

    Resources.prepareAndWriteFiles(getOutputPaths(Paths.get(themeName + ".css")), themeSass);
  }

  private void writePathsToBuilder(StringBuilder builder, List<Path> paths) {
    paths.stream().map(this::createImportStatement).forEachOrdered(builder::append);
  }

  private String createImportStatement(Path scssFilePath) {
    // Sass import strings use forward slashes, so on Windows "C:\s\a.scss" becomes "C:/s/a.scss".
    String pathString = scssFilePath.toString();

    // If file separator is different than our expectations, swap it out.
    if (File.separatorChar != '/') {
      pathString = pathString.replace(File.separatorChar, '/');
    }

    return "@import '" + pathString + "';\n";
  }

  private String compileSubsetSassString(Path scssRoot) {
    io.bit3.jsass.Compiler sassCompiler = new io.bit3.jsass.Compiler();
    Options options = new Options();

    // Output is compressed. Source maps, with the source contents included, are embedded only
    // outside production.
    options.setOutputStyle(OutputStyle.COMPRESSED);
    options.setSourceMapEmbed(!getExtension().isProduction());
    options.setSourceMapContents(!getExtension().isProduction());

    Output compilerOutput;

    try {
      // With a null output URI the CSS is only returned, not written; the callers write it.
      // Compile errors are rethrown unchecked and fail the build.
      compilerOutput = sassCompiler.compileFile(scssRoot.toUri(), null, options);
    } catch (CompilationException ce) {
      throw new RuntimeException(ce);
    }

    return compilerOutput.getCss();
  }

  private List<Path> findScss(Path fromSassRoot, String... dirsToExclude) {
    List<String> excludedDirs = Arrays.asList(dirsToExclude);
    Path directoryRoot = resolveSassPath(fromSassRoot);

    LOGGER.info("Loading scss files from {}.", directoryRoot);

    // A missing directory yields an empty list rather than an error, so optional folders can be
    // left out.
    if (!directoryRoot.toFile().exists()) {
      return Collections.emptyList();
    }

    List<Path> filePaths = new LinkedList<>();
    try {
      Files.walkFileTree(directoryRoot, new SimpleFileVisitor<Path>() {
        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
          // Exclusion matches on directory name at any depth, including the walk root itself if
          // its name matches.
          if (excludedDirs.contains(dir.getFileName().toString())) {
            return FileVisitResult.SKIP_SUBTREE;
          } else {
            return FileVisitResult.CONTINUE;
          }
        }

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
          if (SASS_MATCHER.matches(file)) {
            filePaths.add(file);
          }
          return FileVisitResult.CONTINUE;
        }
      });
    } catch (IOException e) {
      throw new GradleException("Unable to walk sass file tree.", e);
    }

    // Sorting by the full path string gives a stable order whatever order the walk returns. It is
    // lexicographic, so "a/z.scss" sorts before "b/a.scss" and uppercase letters sort before
    // lowercase.
    filePaths.sort(Comparator.comparing(Path::toString));

    return filePaths;
  }

  private Path resolveSassPath(Path fromSassRoot) {
    return getExtension().getSassRootDir().resolve(fromSassRoot);
  }

  /**
   * With output directories out1 and out2, "dark.css" becomes out1/dark.css and out2/dark.css.
   */
  private File[] getOutputPaths(Path fromOutputRoot) {
    return Arrays.stream(getExtension().getCssOutputDirs())
                 .map(file -> file.resolve(fromOutputRoot).toFile())
                 .toArray(File[]::new);
  }

  private JSONObject readFileAsJson(File file) {
    StringBuilder stringBuilder = new StringBuilder();
    // try-with-resources closes the file handle. Lines are read as UTF-8 and rejoined with
    // newlines before parsing.
    try (Stream<String> lines = Files.lines(file.toPath())) {
      lines.forEach(line -> stringBuilder.append(line).append("\n"));
    } catch (IOException e) {
      throw new GradleException("Unable to read json file: ", e);
    }

    try {
      return new JSONObject(stringBuilder.toString());
    } catch (JSONException e) {
      throw new RuntimeException("Unable to parse file as json: " + file.getPath(), e);
    }
  }
}
