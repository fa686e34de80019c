/*
 * Generates OSGi metadata for the compiled classes in process-classes. It first reads the
 * -embed-dependency scope from the instructions file and resolves the JARs of that scope through
 * DependencyResolver. Next it builds a MetadataGenerator from the base directory, the generated
 * default instructions plus the instructions file, the compile classpath, the metadata pattern,
 * the build output directory, two output locations and the embedded JARs. After generation it
 * copies the embedded JARs, logs errors and warnings, and fails on errors unless failok is set.
 */
package com.elnovio.pl.m12n.osgi.maven;

import com.elnovio.pl.m12n.osgi.GenerationResult;
import com.elnovio.pl.m12n.osgi.MetadataGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.sonatype.aether.RepositorySystem;

/**
 * Compile-scope resolution is requested so that getProject().getArtifacts() is filled in when
 * buildClassPath() runs.
 */
@Mojo(name = "generate-metadata", defaultPhase = LifecyclePhase.PROCESS_CLASSES, threadSafe = true, requiresDependencyResolution = ResolutionScope.COMPILE)
public class GenerateMetadataMojo extends AbstractMetadataMojo {

    @Parameter(defaultValue = "${project.basedir}/bnd.bnd")
    private File instructionsFile;

    @Parameter(defaultValue = "${project.basedir}/generated")
    private File metadataOutput;

    @Parameter(defaultValue = "OSGI-INF/.*")
    private String metadataPattern;

    /**
     * This defaults to false. When it is true, errors are still logged, but the build goes on.
     */
    @Parameter
    private boolean failok;

    @Component
    private RepositorySystem repositorySystem;

    @Parameter(property = "session", required = true, readonly = true)
    private MavenSession mavenSession;

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        Path basedir = getProject().getBasedir().toPath();
        Path output = Paths.get(getProject().getBuild().getOutputDirectory());

        GenerationResult result;

        try {
            DependencyResolver dependencyResolver = new DependencyResolver(mavenSession, repositorySystem);
            // The instructions file must exist, or FileInputStream throws and the build fails at
            // 381. If the file has no -embed-dependency key, the scope is null and an empty list
            // comes back, so nothing is embedded.
            List<Path> embedDependencies = dependencyResolver.getJarsForDependencies(getEmbedDependencyScope(instructionsFile));

            MetadataGenerator generator = MetadataGenerator.builder()
                .withBase(basedir)
                .withInstructions(generateInstructions())
                .withInstructions(instructionsFile.toPath())
                .withClassPath(buildClassPath())
                .withMetadataPattern(metadataPattern)
                .withBundleClasses(output)
                .withOutput(metadataOutput.toPath())
                .withOutput(output)
                .withEmbeddedDependencies(embedDependencies)
                .build();

            result = generator.generateMetadata();

            // copy the embedded dependency JARs into the bundle
            generator.copyEmbeddedDependenciesToBundle();
        } catch (IOException e) {
            // IOException must be caught before Exception because it is a subclass. Here it
            // becomes a build failure, while resolution and other errors become an execution
            // error.
            throw new MojoFailureException("Failed to generate OSGi metadata", e);
        } catch (Exception e) { // dependency resolution exceptions
            throw new MojoExecutionException("Failed to generate OSGi metadata", e);
        }

        // Both catch blocks throw, so result is always assigned at this point.
        reportResult(result);
        // For example, with failok false and one error, the error is logged first and the build
        // then stops.
        if (!failok && !result.getErrors().isEmpty()) {
            throw new MojoExecutionException("Failed to generate OSGi metadata");
        }
    }

    /**
     * Parsing uses java.util.Properties rules. A missing key returns null rather than throwing.
     */
    private String getEmbedDependencyScope(final File instructionsFile) throws IOException {
        Properties properties = new Properties();
        try(InputStream is = new FileInputStream(instructionsFile)) {
            properties.load(is);
        }
        return properties.getProperty("-embed-dependency");
    }

    /**
     * Errors are logged before warnings, and each message is indented by four spaces under its
     * heading.
     */
    private void reportResult(GenerationResult result) {
        if (!result.getErrors().isEmpty()) {
            getLog().error("Errors found in bundle configuration:");
            for (String error : result.getErrors()) {
                getLog().error("    " + error);
            }
        }
        if (!result.getWarnings().isEmpty()) {
            getLog().warn("Warnings found in bundle configuration:");
            for (String warning : result.getWarnings()) {
                getLog().warn("    " + warning);
            }
        }
    }

    private List<Path> buildClassPath() {
        List<Path> classpath = new ArrayList<>();

        for (Artifact art : getProject().getArtifacts()) {
            // Only artifacts whose file is a regular file join the classpath, so artifacts that
            // resolve to directories are skipped.
            if (art.getFile().isFile()) {
                classpath.add(art.getFile().toPath());
            }
        }
        return classpath;
    }
}
