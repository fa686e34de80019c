/*
 * Builds the ordered map of bundle headers shared by the metadata mojos. Defaults come first:
 * name, symbolic name and version from the Maven coordinates, a wildcard Import-Package, and the
 * description. The user's instructions are then laid over these defaults. Subclasses call
 * generateInstructions() and reach the injected project through getProject().
 */
package com.elnovio.pl.m12n.osgi.maven;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

public abstract class AbstractMetadataMojo extends AbstractMojo {

    @Parameter
    private Map<String, String> instructions = new LinkedHashMap<>();

    @Parameter(defaultValue = "${project}", readonly = true, required = true)
    private MavenProject project;

    public Map<String, String> generateInstructions() {
        Map<String, String> properties = new LinkedHashMap<>();
        if (project.getName() != null) {
            properties.put("Bundle-Name", project.getName());
        }
        properties.put("Bundle-SymbolicName", Maven2OSGiMapper.getBundleSymbolicName(project.getGroupId(), project.getArtifactId()));
        properties.put("Bundle-Version", Maven2OSGiMapper.getVersion(project.getVersion()));
        // A user instruction with the same key replaces this value later in the loop, and the key
        // keeps its original position in the LinkedHashMap.
        properties.put("Import-Package", "*");
        if (project.getDescription() != null) {
            properties.put("Bundle-Description", project.getDescription());
        }
        for (Map.Entry<String, String> entry : instructions.entrySet()) {
            String key = entry.getKey();
            // XML element names cannot begin with '-', so a configured "_foo" becomes the
            // instruction "-foo".
            if (key.startsWith("_")) {
                key = '-' + key.substring(1);
            }

            String value = entry.getValue();
            // An empty configuration element can give null, which is stored as "". Otherwise line
            // breaks and the blanks around them are removed, so "a,\n   b" becomes "a,b".
            if (value == null) {
                value = "";
            } else {
                // strip newlines
                value = value.replaceAll("\\p{Blank}*[\r\n]\\p{Blank}*", "");
            }
            properties.put(key, value);
        }
        return properties;
    }

    public MavenProject getProject() {
        return project;
    }
}
