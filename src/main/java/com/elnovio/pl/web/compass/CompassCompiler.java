/*
 * Compiles a Compass project by running an embedded Ruby script under JRuby. The public compile
 * methods fill in default directories, unpack a bundled zipped gem library into a new temporary
 * directory, pass it to compileInternal, and delete it afterwards whether or not compilation
 * succeeded. compileInternal puts each gem lib directory on the load path, exposes the directories
 * as script variables, and treats a positive script result as failure.
 */
package com.elnovio.pl.web.compass;

import com.google.common.base.Charsets;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.io.Resources;
import com.elnovio.pl.web.compass.internal.CompassUtil;

import java.io.IOException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jruby.embed.LocalContextScope;
import org.jruby.embed.ScriptingContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compass wrapper class for programmatic compilation of
 * compass projects
 */
public class CompassCompiler {

    /**
     * Used when the sass directory name is null or empty.
     */
    private static final String DEFAULT_SASS_DIR = "sass";

    private static final String DEFAULT_CSS_DIR = "stylesheets";

    private static final Logger logger = LoggerFactory.getLogger(CompassCompiler.class);

    /**
     * Any failure here, including extraction I/O and errors raised by the script, reaches the
     * caller only as a CompilationException wrapping the original.
     */
    public void compile(Path projectDir, Path sassDir, Path cssDir) throws CompilationException {

        try {

            Path tmpLibraryPath = Files.createTempDirectory(getClass().getSimpleName());
            try {

                logger.info("Extracting ruby library to {}", tmpLibraryPath);
                unpackLibrary(tmpLibraryPath);
                logger.info("The library has been extracted");

                compileInternal(tmpLibraryPath, projectDir, sassDir, cssDir);

            } finally {

                // A failed cleanup is only logged, so it cannot replace the compile result or an
                // earlier exception.
                try {
                    CompassUtil.deleteRecursive(tmpLibraryPath);
                } catch (IOException e) {
                    logger.warn("I/O exception on delete tmp ruby library directory: {}", tmpLibraryPath, e);
                }
            }
        } catch (Exception e) {
            throw new CompilationException(e);
        }
    }

    /**
     * Null or empty names fall back to the defaults; for example, a single-argument run from main
     * compiles sass into stylesheets.
     */
    public void compile(String projectDir, String sassDir, String cssDir) throws CompilationException {

        if (sassDir == null || sassDir.equals("")) {
            sassDir = DEFAULT_SASS_DIR;
        }

        if (cssDir == null || cssDir.equals("")) {
            cssDir = DEFAULT_CSS_DIR;
        }

        new CompassCompiler()
                .compile(FileSystems.getDefault().getPath(projectDir),
                        FileSystems.getDefault().getPath(sassDir),
                        FileSystems.getDefault().getPath(cssDir));
    }

    public static void main(String[] args) throws CompilationException {

        // Accepts one to three arguments; omitted optional ones stay null and are defaulted by
        // compile.
        if (args.length < 1 || args.length > 3) {
            throw new IllegalArgumentException("Usage: CompassCompiler <compassProjectDir> [<sassDir> [<cssDir>]]");
        }

        String projectDir = args[0];
        String sassDir = args.length > 1 ? args[1] : null;
        String cssDir = args.length > 2 ? args[2] : null;

        new CompassCompiler().compile(projectDir, sassDir, cssDir);
    }

    void compileInternal(Path libraryPath, Path projectDir, Path sassDir, Path cssDir) throws Exception {

        // Each call builds its own container, so script variables from one compilation are not
        // seen by the next.
        ScriptingContainer container = new ScriptingContainer(LocalContextScope.THREADSAFE);
        container.setLoadPaths(getLoadPath(libraryPath));
        container.put("projectDir", projectDir.toFile().getPath());
        // A null directory is not put at all, so the script sees no such variable.
        if (sassDir != null)
            container.put("sassDir", sassDir.toFile().getPath());
        if (cssDir != null)
            container.put("cssDir", cssDir.toFile().getPath());

        String scriptlet = getScriptlet();
        logger.info("Compiling the compass project: {}", projectDir);
        // The scriptlet's final value is cast to a long exit code; only a value above zero counts
        // as failure.
        long exitCode = (long) container.runScriptlet(scriptlet);
        if (exitCode > 0) {
            throw new Exception("compass process exited with non-zero code");
        }
        container.terminate();
        logger.info("Compilation finished");
    }

    /**
     * Supplies no sass or css directory.
     */
    void compileInternal(Path libraryPath, Path projectDir) throws Exception {
        compileInternal(libraryPath, projectDir, null, null);
    }

    private String getScriptlet() throws IOException {
        URL compilerUrl = Resources.getResource(getClass(), "internal/compiler.rb");
        return Resources.toString(compilerUrl, Charsets.UTF_8);
    }

    Path unpackLibrary(Path destPath) throws IOException {

        URL libraryUrl = Resources.getResource(getClass(), "internal/compass-home.zip");
        CompassUtil.unzip(libraryUrl, destPath);

        return destPath;
    }

    private List<String> getLoadPath(Path libraryPath) throws IOException {
        // Lists.transform returns a lazy view, so each matching gem lib path becomes a string only
        // when it is read.
        return Lists.transform(CompassUtil.findPaths(libraryPath, "glob:**/gems/*/lib"), new Function<Path, String>() {

            @Override
            public String apply(Path path) {
                return path.toFile().getPath();
            }
        });
    }
}
