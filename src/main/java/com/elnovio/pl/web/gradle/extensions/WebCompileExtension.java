/*
 * Holds the directory layout for the TypeScript compile build: web sources root, TypeScript root,
 * build output dir and build script name. Setters take File values from the build script and store
 * them as Path, and initAndValidate, hooked to run after project evaluation, fills each unset path
 * from the one before it.
 */
package com.elnovio.pl.web.gradle.extensions;

import java.io.File;
import java.nio.file.Path;

import org.gradle.api.Project;

public class WebCompileExtension extends WebExtension {
    private Path _webSourcesRoot;

    private Path _tsRoot;

    private String _tsBuildFileName = "ts-build.js";
    private Path _tsBuildOutputDir;

    @Override
    public void initAndValidate(Project project) {
        super.initAndValidate(project);

        // Order matters because each default resolves against the previous field, so with nothing
        // set the output dir becomes webSrc/ts/build under the project dir.
        _webSourcesRoot = getIfNull(_webSourcesRoot, () -> project.file("webSrc").toPath());
        _tsRoot = getIfNull(_tsRoot, () -> _webSourcesRoot.resolve("ts"));
        _tsBuildOutputDir = getIfNull(_tsBuildOutputDir, () -> _tsRoot.resolve("build"));
    }

    public Path getWebSourcesRoot() {
        return _webSourcesRoot;
    }

    public void setWebSourcesRoot(File webSourcesRoot) {
        _webSourcesRoot = webSourcesRoot.toPath();
    }

    public Path getTsRoot() {
        return _tsRoot;
    }

    public void setTsRoot(File tsRoot) {
        _tsRoot = tsRoot.toPath();
    }

    public String getTsBuildFileName() {
        return _tsBuildFileName;
    }

    public void setTsBuildFileName(String tsBuildFileName) {
        _tsBuildFileName = tsBuildFileName;
    }

    public Path getTsBuildOutputDir() {
        return _tsBuildOutputDir;
    }

    public void setTsBuildOutputDir(File tsBuildOutputDir) {
        _tsBuildOutputDir = tsBuildOutputDir.toPath();
    }
}
