/*
 * Reads the package-naming settings that code generation needs from a properties file in a
 * metadata directory, and holds them as three final strings. Each static loader first picks the
 * file by name, then loads it with java.util.Properties, then checks every value as a dotted Java
 * package name before building the instance. The platform loader uses only the platform file. The
 * app loader tries the app file and falls back to the extensions file. A missing file, a missing
 * key or a malformed value ends in IllegalStateException, and read failures surface as
 * IOException.
 */
package com.elnovio.pl.metadata.codegen;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

public class CodegenProperties {
    // Names of properties files
    private static final String PL_METADATA_PROPERTIES_FILE     = "platform_metadata.properties";
    private static final String APP_METADATA_PROPERTIES_FILE    = "metadata.properties";
    private static final String EXT_METADATA_PROPERTIES_FILE    = "extensions.properties";

    // Names of properties in the properties files
    private static final String PACKAGE_PREFIX_PROPERTY = "gw.pl.metadata.codegen.package.prefix";
    private static final String INTERNAL_PACKAGE_PREFIX_PROPERTY = "gw.pl.metadata.codegen.package.prefix.internal";
    private static final String DEFAULT_SUBPACKAGE = "gw.pl.metadata.codegen.package.default.subpackage";

    /**
     * Values built by the two loaders have passed checkPropertyIsValidPackageName, but the public
     * constructor checks nothing.
     */
    private final String _packagePrefix;
    private final String _internalPackagePrefix;
    private final String _defaultSubpackage;

    public CodegenProperties(String packagePrefix, String internalPackagePrefix, String defaultSubpackage) {
        _packagePrefix = packagePrefix;
        _internalPackagePrefix = internalPackagePrefix;
        _defaultSubpackage = defaultSubpackage;
    }

    public String getInternalPackagePrefix() {
        return _internalPackagePrefix;
    }

    public String getPackagePrefix() {
        return _packagePrefix;
    }

    public String getDefaultSubpackage() {
        return _defaultSubpackage;
    }

    public static CodegenProperties loadForPlatform(Path dir) throws IOException {
        final Path file = getCodegenPropertiesFile(dir, PL_METADATA_PROPERTIES_FILE);
        return loadCodegenProperties(file);
    }

    public static CodegenProperties loadForAppOrExtensions(Path dir) throws IOException {
        final Path file = getCodegenPropertiesFile(dir, APP_METADATA_PROPERTIES_FILE, EXT_METADATA_PROPERTIES_FILE);
        return loadCodegenProperties(file);
    }

    private static CodegenProperties loadCodegenProperties(Path file) throws IOException {
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            props.load(in);
        }

        final String packagePrefix = props.getProperty(PACKAGE_PREFIX_PROPERTY);
        // When the internal key is absent, the public prefix is used instead, so a file with only
        // the prefix key gives equal values from both getters.
        final String internalPackagePrefix = props.getProperty(INTERNAL_PACKAGE_PREFIX_PROPERTY, packagePrefix);
        final String defaultSubpackage = props.getProperty(DEFAULT_SUBPACKAGE);

        // Checks run only after all three reads, and the public prefix is checked first. If that
        // key is missing, its error is the one reported, not a second error for the internal value
        // that inherited its null.
        checkPropertyIsValidPackageName(file, PACKAGE_PREFIX_PROPERTY, packagePrefix);
        checkPropertyIsValidPackageName(file, INTERNAL_PACKAGE_PREFIX_PROPERTY, internalPackagePrefix);
        checkPropertyIsValidPackageName(file, DEFAULT_SUBPACKAGE, defaultSubpackage);

        return new CodegenProperties(packagePrefix, internalPackagePrefix, defaultSubpackage);
    }

    /**
     * True when any of the three names exists. A directory holding only the platform file
     * therefore passes here, yet loadForAppOrExtensions on it throws.
     */
    public static boolean existsIn(Path dir) {
        return maybeGetCodegenPropertiesFile(dir,
                PL_METADATA_PROPERTIES_FILE, APP_METADATA_PROPERTIES_FILE, EXT_METADATA_PROPERTIES_FILE) != null;
    }

    private static Path getCodegenPropertiesFile(Path dir, String... fileNames) {
        final Path file = maybeGetCodegenPropertiesFile(dir, fileNames);
        if (file == null) {
            throw new IllegalStateException(String.format("Could not find any of the possible metadata properties files (%s) in '%s'", Arrays.asList(fileNames), dir));
        }
        return file;
    }

    /**
     * Returns the first name, in argument order, that exists under dir, or null when none does.
     */
    private static Path maybeGetCodegenPropertiesFile(Path dir, String... fileNames) {
        for (String fileName : fileNames) {
            final Path file = dir.resolve(fileName);
            if (Files.exists(file)) {
                return file;
            }
        }
        return null;
    }

    static void checkPropertyIsValidPackageName(Path propertiesFile, String key, String value) {
        checkRequiredValueExists(propertiesFile, key, value);
        // One segment is a letter or underscore followed by word characters, and segments are
        // joined by single dots. For example com.acme_2.app passes, while 2com, com..app, com.app.
        // and an empty value fail.
        final String singlePackagePtn = "[\\p{Alpha}_]\\w*";
        if (!value.matches(singlePackagePtn + "(\\." + singlePackagePtn + ")*")) {
            throw new IllegalStateException(String.format(
                    "Codegen properties file %s specifies invalid value '%s' for property %s. The value should be a valid java package name.",
                    propertiesFile, value, key));
        }
    }

    private static void checkRequiredValueExists(Path propertiesFile, String key, String value) {
        if (value == null) {
            throw new IllegalStateException(String.format(
                    "Codegen properties file %s does not include required property %s", propertiesFile, key));
        }
    }

}
