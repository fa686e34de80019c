/*
 * Writes the default instructions from generateInstructions() to a properties file during
 * generate-resources. It acts only for projects whose packaging is in supportedPackaging, which
 * defaults to just "bundle". The content is built in memory and compared byte for byte with the
 * existing file. The file is rewritten only when the two differ.
 */
package com.elnovio.pl.m12n.osgi.maven;

import com.google.common.base.Charsets;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

@Mojo(name = "dump-instructions", defaultPhase = LifecyclePhase.GENERATE_RESOURCES, threadSafe = true)
public class DumpInstructionsMojo extends AbstractMetadataMojo {

    @Parameter(defaultValue = "${project.basedir}/bnd.generated")
    private File instructionsFile;

    @Parameter(defaultValue = "bundle")
    private List<String> supportedPackaging;

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        // For other packagings the mojo returns without touching the file, and logs only at debug
        // level.
        if (!supportedPackaging.contains(getProject().getPackaging())) {
            getLog().debug("Skipping dump-instructions, project packaging is not in the supported list.");
            return;
        }
        Map<String, String> properties = generateInstructions();

        Path generatedPath = instructionsFile.toPath();
        try {
            StringWriter writer = new StringWriter();
            PropertiesUtil.store(writer, "Default BND instructions written by osgi-maven-plugin:dump-instructions", properties);

            // only rewrite the file when its content changes
            byte[] content = writer.toString().getBytes(Charsets.ISO_8859_1);
            // Leaving an identical file unwritten keeps its modification time unchanged. The bytes
            // use ISO-8859-1, the encoding that Properties.load reads by default.
            if (!Files.exists(generatedPath) || !Arrays.equals(Files.readAllBytes(generatedPath), content)) {
                Files.write(generatedPath, content);
            }
        } catch (IOException e) {
            // Failures in either reading the old file or writing the new one end the build as a
            // MojoFailureException.
            throw new MojoFailureException("Failed to write default BND instructions", e);
        }
    }
}
