/*
 * Lets Aether resolve artifacts of projects in the current Maven session from the build itself
 * instead of a repository. Both findArtifact and findVersions scan the session's project list on
 * every call. An artifact is first matched to a project by exact group, artifact id and version,
 * then a file is picked by extension and classifier. A null return means the reactor cannot supply
 * that artifact.
 */
package com.elnovio.pl.m12n.osgi.maven;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.project.MavenProject;
import org.sonatype.aether.artifact.Artifact;
import org.sonatype.aether.repository.WorkspaceReader;
import org.sonatype.aether.repository.WorkspaceRepository;

/**
 * Resolves artifacts of the projects in the current reactor from the build itself: the POM file,
 * the packaged artifact once it exists, and otherwise the project's output directory.
 */
public class ReactorWorkspaceReader implements WorkspaceReader {

    private final MavenSession _mavenSession;
    /**
     * The reader has one repository, named "reactor", and getRepository returns it.
     */
    private final WorkspaceRepository _repository = new WorkspaceRepository("reactor");

    public ReactorWorkspaceReader(MavenSession mavenSession) {
        _mavenSession = mavenSession;
    }

    @Override
    public WorkspaceRepository getRepository() {
        return _repository;
    }

    @Override
    public File findArtifact(Artifact artifact) {
        MavenProject project = findProject(artifact.getGroupId(), artifact.getArtifactId(), artifact.getVersion());
        if (project == null) {
            return null;
        }
        // The POM file is returned for any pom extension, whatever the classifier.
        if ("pom".equals(artifact.getExtension())) {
            return project.getFile();
        }
        // An empty classifier means the main artifact. Its packaged file is used only if it exists
        // as a regular file.
        if (artifact.getClassifier().isEmpty()) {
            org.apache.maven.artifact.Artifact projectArtifact = project.getArtifact();
            if (projectArtifact != null && projectArtifact.getFile() != null && projectArtifact.getFile().isFile()) {
                return projectArtifact.getFile();
            }
            // Not packaged yet (the reactor is before the package phase): the classes stand in.
            File outputDirectory = new File(project.getBuild().getOutputDirectory());
            // If neither the packaged file nor the output directory exists yet, null is returned.
            return outputDirectory.isDirectory() ? outputDirectory : null;
        }
        // Classified artifacts come only from attached artifacts with the same classifier and an
        // existing file. Unlike the main artifact, they have no output-directory fallback.
        for (org.apache.maven.artifact.Artifact attached : project.getAttachedArtifacts()) {
            if (artifact.getClassifier().equals(attached.getClassifier()) && attached.getFile() != null && attached.getFile().isFile()) {
                return attached.getFile();
            }
        }
        return null;
    }

    @Override
    public List<String> findVersions(Artifact artifact) {
        // Collects the versions of every reactor project with the same group and artifact id, in
        // session order. The list is empty when none match.
        List<String> versions = new ArrayList<>();
        for (MavenProject project : _mavenSession.getProjects()) {
            if (project.getGroupId().equals(artifact.getGroupId()) && project.getArtifactId().equals(artifact.getArtifactId())) {
                versions.add(project.getVersion());
            }
        }
        return versions;
    }

    /**
     * A linear scan in which the first exact match of all three coordinates wins.
     */
    private MavenProject findProject(String groupId, String artifactId, String version) {
        for (MavenProject project : _mavenSession.getProjects()) {
            if (project.getGroupId().equals(groupId) && project.getArtifactId().equals(artifactId) && project.getVersion().equals(version)) {
                return project;
            }
        }
        return null;
    }
}
