package com.elnovio.pl.m12n.osgi.maven;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps Maven coordinates to the OSGi bundle headers derived from them.
 */
public final class Maven2OSGiMapper {

    /**
     * Up to three numeric parts, then an optional qualifier after '.', '-' or '_'.
     */
    private static final Pattern MAVEN_VERSION = Pattern.compile("(\\d+)(?:\\.(\\d+)(?:\\.(\\d+))?)?(?:[.\\-_]?(.*))?");

    private Maven2OSGiMapper() {
    }

    /**
     * The symbolic name is the group id followed by the artifact id. Where the artifact id repeats
     * the last part of the group id it is not repeated: com.acme:acme gives "com.acme", and
     * com.acme:acme-util gives "com.acme.util".
     */
    public static String getBundleSymbolicName(String groupId, String artifactId) {
        String lastSection = groupId.substring(groupId.lastIndexOf('.') + 1);
        if (artifactId.equals(lastSection)) {
            return groupId;
        }
        if (artifactId.startsWith(lastSection)) {
            String rest = artifactId.substring(lastSection.length());
            if (rest.startsWith(".") || rest.startsWith("-") || rest.startsWith("_")) {
                rest = rest.substring(1);
            }
            if (!rest.isEmpty()) {
                return groupId + "." + rest;
            }
        }
        return groupId + "." + artifactId;
    }

    /**
     * Converts a Maven version to an OSGi version: missing numeric parts become 0 and the rest is the
     * qualifier, with characters OSGi does not allow replaced by '_'. 1.2-SNAPSHOT gives
     * "1.2.0.SNAPSHOT"; a version that does not start with a number becomes the qualifier of 0.0.0.
     */
    public static String getVersion(String version) {
        Matcher matcher = MAVEN_VERSION.matcher(version);
        if (!matcher.matches()) {
            return "0.0.0." + cleanQualifier(version);
        }
        StringBuilder osgiVersion = new StringBuilder(matcher.group(1))
            .append('.').append(matcher.group(2) != null ? matcher.group(2) : "0")
            .append('.').append(matcher.group(3) != null ? matcher.group(3) : "0");
        String qualifier = matcher.group(4);
        if (qualifier != null && !qualifier.isEmpty()) {
            osgiVersion.append('.').append(cleanQualifier(qualifier));
        }
        return osgiVersion.toString();
    }

    private static String cleanQualifier(String qualifier) {
        return qualifier.replaceAll("[^A-Za-z0-9_\\-]", "_");
    }
}
