/*
 * Configures the SASS, JavaScript and TypeScript deployment steps: source locations, one or more
 * CSS and JS output dirs, the JS bundle name and the TypeScript build dir. The plugin calls
 * initAndValidate in its afterEvaluate hook before configuring the deploy task. It rejects a
 * configuration lacking output dirs or the build dir, then defaults the source paths under the web
 * sources root.
 */
package com.elnovio.pl.web.gradle.extensions;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.gradle.api.GradleException;
import org.gradle.api.Project;

public class WebUtilitiesExtension extends WebExtension {
    public static final String NAME = "webUtilities";

    private Path _webSourcesRoot;
    private Path _sassRootDir;
    private Path _clientProperties;
    /**
     * Empty arrays rather than null, so the length checks in initAndValidate fail with a clear
     * message when the script never sets them.
     */
    private Path[] _cssOutputDirs = new Path[0];
    private Path _jsRootDir;
    private Path[] _jsOutputDirs = new Path[0];
    private String _jsFileName = "all.js";
    private Path _tsBuildDir;

    @Override
    public void initAndValidate(Project project) {
        super.initAndValidate(project);

        // Validate that the output directories were set
        if (_cssOutputDirs.length == 0) {
            // These checks come before any defaulting because the output dirs and build dir have
            // no default.
            throw new GradleException("At least one CSS Output directory must be specified.");
        }

        if (_jsOutputDirs.length == 0) {
            throw new GradleException("At least one JS Output directory must be specified.");
        }

        if (_tsBuildDir == null) {
            throw new GradleException("A Typescript build dir must be specified.");
        }

        // The default root here is webSource, unlike the compile extension's webSrc; the later
        // defaults resolve against whichever root results.
        _webSourcesRoot = getIfNull(_webSourcesRoot, () -> project.file("webSource").toPath());
        _sassRootDir = getIfNull(_sassRootDir, () -> _webSourcesRoot.resolve("sass"));
        _clientProperties = getIfNull(_clientProperties, () -> _webSourcesRoot.resolve("Client_Properties.json"));
        _jsRootDir = getIfNull(_jsRootDir, () -> _webSourcesRoot.resolve("js"));
    }

    public Path getWebSourcesRoot() {
        return _webSourcesRoot;
    }

    public void setWebSourcesRoot(File webSourcesRoot) {
        _webSourcesRoot = webSourcesRoot.toPath();
    }

    public Path getSassRootDir() {
        return _sassRootDir;
    }

    public void setSassRootDir(File sassRootDir) {
        _sassRootDir = sassRootDir.toPath();
    }

    public Path getClientProperties() {
        return _clientProperties;
    }

    public void setClientProperties(File clientProperties) {
        _clientProperties = clientProperties.toPath();
    }

    public Path[] getCssOutputDirs() {
        return _cssOutputDirs;
    }

    public void setCssOutputDirs(File[] cssOutputDirs) {
        _cssOutputDirs = Arrays.stream(cssOutputDirs).map(File::toPath).toArray(Path[]::new);
    }

    public Path getJsRootDir() {
        return _jsRootDir;
    }

    public void setJsRootDir(File jsRootDir) {
        _jsRootDir = jsRootDir.toPath();
    }

    public Path[] getJsOutputDirs() {
        return _jsOutputDirs;
    }

    public void setJsOutputDirs(File[] jsOutputDirs) {
        // Order is kept, and it matters: the deploy task copies bundles into the first dir, then
        // from it into each later one.
        _jsOutputDirs = Arrays.stream(jsOutputDirs).map(File::toPath).toArray(Path[]::new);
    }

    public String getJsFileName() {
        return _jsFileName;
    }

    public void setJsFileName(String jsFileName) {
        _jsFileName = jsFileName;
    }

    public Path getTsBuildDir() {
        return _tsBuildDir;
    }

    public void setTsBuildDir(File tsBuildDir) {
        _tsBuildDir = tsBuildDir.toPath();
    }
}
