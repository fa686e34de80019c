/*
 * Collects metadata files from one or more root directories into sources grouped by key, and
 * remembers which root holds the codegen properties. Each addPath walks a whole subtree and keeps
 * only files whose names end in one of the listed extensions. Those files are merged under the key
 * that MetadataObjectSource.getKey computes, so one object spread over several roots ends up in a
 * single source. The two properties getters load lazily from the remembered directory and cache
 * what they get.
 */
package com.elnovio.pl.metadata.codegen;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * A set of one or more root directories containing metadata files.
 */

public class MetadataObjectSourceGroup {

    /**
     * The whole file name must match, with at least one character before the final dot: Foo.en.eti
     * passes, while a bare .eti does not.
     */
    private static final Pattern METADATA_FILE_PATTERN
            = Pattern.compile(".+\\.(eti|eix|etx|tti|tix|ttx|dti)$");

    private final HashMap<String, MetadataObjectSource> _sourcesByKey = new HashMap<>();
    private Path _codegenPropertiesDir;

    private CodegenProperties _plCodegenProperties;
    private CodegenProperties _appOrExtensionsCodegenProperties;

    /**
     * Adds the metadata files found under the given path to this group.
     * @param path path to the root directory which contains a subtree of
     *             all metadata files to be included as part of this group
     */

    public void addPath(final Path path) throws IOException {
        // A path that does not exist is skipped without any error.
        if (Files.exists(path)) {
            // Only the first added root that holds any properties file is kept; later roots never
            // replace it.
            if (_codegenPropertiesDir == null && CodegenProperties.existsIn(path)) {
                _codegenPropertiesDir = path;
            }
            Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    if (isMetadataFile(file)) {
                        // Foo.en.eti and Foo.eti both give key Foo.eti, so the second file joins
                        // the first one's source. A file whose name equals one already in that
                        // source is ignored by addFile.
                        final String key = MetadataObjectSource.getKey(file);
                        MetadataObjectSource source = _sourcesByKey.get(key);
                        if (source == null) {
                            source = new MetadataObjectSource(file);
                            _sourcesByKey.put(key, source);
                        } else {
                            source.addFile(file);
                        }
                    }
                    return super.visitFile(file, attrs);
                }
            });
        }
    }

    /**
     * Live view of the map's values, so it also shows sources added by later addPath calls.
     */
    public Collection<MetadataObjectSource> getSources() {
        return _sourcesByKey.values();
    }

    /**
     * Needs an earlier addPath that found a properties directory, since otherwise the directory
     * passed on is null. A load that throws leaves the field null, so the next call tries again.
     */
    public CodegenProperties getPlatformCodegenProperties() throws IOException {
        if (_plCodegenProperties == null) {
            _plCodegenProperties = CodegenProperties.loadForPlatform(_codegenPropertiesDir);
        }
        return _plCodegenProperties;
    }

    public CodegenProperties getAppOrExtensionsCodegenProperties() throws IOException {
        if (_appOrExtensionsCodegenProperties == null) {
            _appOrExtensionsCodegenProperties = CodegenProperties.loadForAppOrExtensions(_codegenPropertiesDir);
        }
        return _appOrExtensionsCodegenProperties;
    }

    private boolean isMetadataFile(Path file) {
        return METADATA_FILE_PATTERN.matcher(file.getFileName().toString()).matches();
    }

}
