/*
 * Shared base for the web build extensions, holding the production flag and the release, debug and
 * deployed names of the compiled TypeScript bundles. Subclasses call this initAndValidate first in
 * their override, then use getIfNull to default their unset paths.
 */
package com.elnovio.pl.web.gradle.extensions;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.gradle.api.Project;

abstract class WebExtension {
    /**
     * Default bundle names; the release name seeds both the compiled and the deployed fields.
     */
    private final String COMPILED_TS_FILE = "app-ts.js";
    private final String DEBUG_COMPILED_TS_FILE = "app-ts-debug.js";
    private final String COMPILED_EMBEDDED_TS_FILE = "gw-embedded-ts.js";
    private final String DEBUG_COMPILED_EMBEDDED_TS_FILE = "gw-embedded-ts-debug.js";

    /**
     * Defaults to true; a prod project property, read in initAndValidate, overrides both this
     * default and any setProduction call.
     */
    private boolean _production = true;
    private String _compiledTsFile = COMPILED_TS_FILE;
    private String _debugCompiledTsFile = DEBUG_COMPILED_TS_FILE;
    private String _deployedCompiledTsFile = COMPILED_TS_FILE;
    private String _compiledEmbeddedTsFile = COMPILED_EMBEDDED_TS_FILE;
    private String _debugCompiledEmbeddedTsFile = DEBUG_COMPILED_EMBEDDED_TS_FILE;

    public void initAndValidate(Project project) {
        if (project.hasProperty("prod")) {
            // Boolean.valueOf gives true only for the text true in any letter case, so values such
            // as yes or 1 turn production off.
            _production = Boolean.valueOf(project.property("prod").toString());
        }
    }

    public boolean isProduction() {
        return _production;
    }

    public void setProduction(boolean production) {
        _production = production;
    }

    public String getCompiledTsFile() {
        return _compiledTsFile;
    }

    public void setCompiledTsFile(String compiledTsFile) {
        _compiledTsFile = compiledTsFile;
    }

    public String getDebugCompiledTsFile() {
        return _debugCompiledTsFile;
    }

    public void setDebugCompiledTsFile(String debugCompiledTsFile) {
        _debugCompiledTsFile = debugCompiledTsFile;
    }

    public String getCompiledEmbeddedTsFile() {
        return _compiledEmbeddedTsFile;
    }

    public void setCompiledEmbeddedTsFile(String compiledEmbeddedTsFile) {
        _compiledEmbeddedTsFile = compiledEmbeddedTsFile;
    }

    public String getDebugCompiledEmbeddedTsFile() {
        return _debugCompiledEmbeddedTsFile;
    }

    public void setDebugCompiledEmbeddedTsFile(String debugCompiledEmbeddedTsFile) {
        _debugCompiledEmbeddedTsFile = debugCompiledEmbeddedTsFile;
    }

    public String getDeployedCompiledTsFile() {
        return _deployedCompiledTsFile;
    }

    public void setDeployedCompiledTsFile(String deployedCompiledTsFile) {
        _deployedCompiledTsFile = deployedCompiledTsFile;
    }

    /**
     * The supplier runs only when prop is null, so a default built from another field is computed
     * only after that field has been filled.
     */
    Path getIfNull(Path prop, Supplier<Path> value) {
        return prop == null ? value.get() : prop;
    }
}
