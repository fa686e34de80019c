package com.elnovio.pl.m12n.osgi.maven;

import com.google.common.collect.ImmutableList;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.project.MavenProject;
import org.sonatype.aether.RepositorySystem;
import org.sonatype.aether.artifact.Artifact;
import org.sonatype.aether.collection.CollectRequest;
import org.sonatype.aether.collection.DependencyCollectionContext;
import org.sonatype.aether.collection.DependencySelector;
import org.sonatype.aether.graph.Dependency;
import org.sonatype.aether.graph.DependencyFilter;
import org.sonatype.aether.graph.DependencyNode;
import org.sonatype.aether.resolution.ArtifactResult;
import org.sonatype.aether.resolution.DependencyRequest;
import org.sonatype.aether.resolution.DependencyResolutionException;
import org.sonatype.aether.resolution.DependencyResult;
import org.sonatype.aether.util.DefaultRepositorySystemSession;
import org.sonatype.aether.util.artifact.DefaultArtifact;
import org.sonatype.aether.util.graph.selector.AndDependencySelector;
import org.sonatype.aether.util.graph.selector.ExclusionDependencySelector;
import org.sonatype.aether.util.graph.selector.StaticDependencySelector;

/**
 * Resolves the current project's dependency tree through Aether and lists the resolved JAR files
 * that should be embedded in the bundle.
 */
public class DependencyResolver {

    private final MavenSession _mavenSession;
    private final RepositorySystem _repositorySystem;

    public DependencyResolver(final MavenSession mavenSession, final RepositorySystem repositorySystem) {
        _mavenSession = mavenSession;
        _repositorySystem = repositorySystem;
    }

    /**
     * Lookup the dependencies for this project and returns a list of JAR paths that can be embedded
     * in the OSGi bundle.
     * @return A list with the JAR files.
     * @throws DependencyResolutionException when the dependencies for this project cannot be properly resolved.
     */
    public List<Path> getJarsForDependencies(final String scope) throws DependencyResolutionException {
        ImmutableList.Builder<Path> embeddedDependencies = new ImmutableList.Builder<>();

        // A null scope means nothing is embedded, and no resolution is attempted.
        if (scope == null) {
            return embeddedDependencies.build();
        }

        Artifact aetherArtifact = toAetherArtifact(_mavenSession.getCurrentProject().getArtifact());

        DefaultRepositorySystemSession aetherSession = new DefaultRepositorySystemSession(_mavenSession.getRepositorySession());

        // The current project's artifact is the root of the collection. The filter drops reactor
        // modules from the results, so they are never embedded.
        DependencyRequest request = new DependencyRequest(new CollectRequest(new Dependency(aetherArtifact, null), null), new ExcludeReactorProjects(_mavenSession));

        // A dependency is kept only if all three selectors accept it. It must not be optional, it
        // must not be excluded by an exclusion on its path, and it must pass the scope rules
        // below.
        aetherSession.setDependencySelector(new AndDependencySelector(new RequiredDependencySelector(), new ExclusionDependencySelector(), new ScopeDependencySelector(scope)));
        aetherSession.setWorkspaceReader(new ReactorWorkspaceReader(_mavenSession));

        DependencyResult resolveResult = _repositorySystem.resolveDependencies(aetherSession, request);

        for (ArtifactResult artifactResult : resolveResult.getArtifactResults()) {
            // Artifacts that did not resolve are skipped without any error.
            if (artifactResult.isResolved()) {
                embeddedDependencies.add(artifactResult.getArtifact().getFile().toPath());
            }
        }

        return embeddedDependencies.build();
    }

    private static Artifact toAetherArtifact(org.apache.maven.artifact.Artifact artifact) {
        // Reactor projects and the nodes checked in ExcludeReactorProjects are reduced to these
        // coordinates, so both sides of the comparison have the same fields.
        return new DefaultArtifact(artifact.getGroupId(), artifact.getArtifactId(), artifact.getClassifier(), artifact.getArtifactHandler().getExtension(), artifact.getVersion());
    }

    /**
     * Selects dependencies not marked as optional.
     */
    private static class RequiredDependencySelector implements DependencySelector {

        @Override
        public boolean selectDependency(Dependency dependency) {
            return !dependency.isOptional();
        }

        @Override
        public DependencySelector deriveChildSelector(DependencyCollectionContext context) {
            // The selector holds no state, so one instance serves every depth.
            return this;
        }

    }

    /**
     * Selects dependencies matching a certain scope. The scope will be propagated transitively.
     * For example,
     * <ul>
     * <li>A compile-scoped dependency somewhere in the children of the current {@link org.apache.maven.project.MavenProject}
     * is treated as compile-scoped.</li>
     * <li>A runtime-scoped dependency somewhere in the children of the current {@link org.apache.maven.project.MavenProject}
     * is treated as runtime-scoped.</li>
     * <li>A provided-scoped dependency somewhere in the children of the current {@link org.apache.maven.project.MavenProject}
     * is treated as provided-scoped.</li>
     * </ul>
     */
    private static class ScopeDependencySelector implements DependencySelector {

        private final String _scope;

        public ScopeDependencySelector(String scope) {
            _scope = scope;
        }

        @Override
        public boolean selectDependency(Dependency dependency) {
            // We override deriveChildSelector(), see below.
            // Therefore, this is never called by Aether. Apparently.
            throw new RuntimeException("This does not appear to be called by Aether.");
        }

        @Override
        public DependencySelector deriveChildSelector(DependencyCollectionContext context) {
            // The root's own selection is never asked for. Only its children are judged, by a
            // selector that looks at direct dependencies.
            return new ScopeDirectDependencySelector(_scope);
        }

    }

    /**
     * Selects direct dependencies in the given scope.
     * Below those, every dependency is selected so long as it is compile or runtime scoped.
     */
    private static class ScopeDirectDependencySelector implements DependencySelector {

        private final String _scope;

        ScopeDirectDependencySelector(String scope) {
            _scope = scope;
        }

        @Override
        public boolean selectDependency(Dependency dependency) {
            // The scope must match exactly. With "provided", for example, only direct dependencies
            // declared as provided are kept.
            return _scope.equals(dependency.getScope());
        }

        @Override
        public DependencySelector deriveChildSelector(DependencyCollectionContext context) {
            // Select everything below the target dependency and reduce the scope.
            Dependency dependency = context.getDependency();
            // Below a matching direct dependency, scope narrows to compile and runtime. Below any
            // other dependency nothing is selected, although the non-matching one is already
            // rejected by selectDependency.
            if (_scope.equals(dependency.getScope())) {
                return new CompileAndRuntimeDependencySelector();
            }
            return new StaticDependencySelector(false);
        }

    }

    /**
     * Includes all dependencies that are compile or runtime scoped.
     */
    private static class CompileAndRuntimeDependencySelector implements DependencySelector {

        @Override
        public boolean selectDependency(Dependency dependency) {
            // Test, provided and system scopes are dropped, and so is a null scope.
            return "compile".equals(dependency.getScope()) || "runtime".equals(dependency.getScope());
        }

        @Override
        public DependencySelector deriveChildSelector(DependencyCollectionContext context) {
            return this;
        }

    }

    /**
     * Filters out artifacts that are projects of the current reactor.
     */
    private static class ExcludeReactorProjects implements DependencyFilter {

        /**
         * Membership relies on Artifact equality, which also compares file and properties (a
         * dependency's type adds some), so only the coordinates of a node's artifact are compared.
         */
        private final Set<Artifact> reactorArtifacts = new HashSet<>();

        public ExcludeReactorProjects(MavenSession mavenSession) {
            List<MavenProject> projects = mavenSession.getProjects();
            for (MavenProject project : projects) {
                reactorArtifacts.add(toAetherArtifact(project.getArtifact()));
            }
        }

        @Override
        public boolean accept(final DependencyNode node, final List<DependencyNode> parents) {
            Artifact artifact = node.getDependency().getArtifact();
            return !reactorArtifacts.contains(new DefaultArtifact(artifact.getGroupId(), artifact.getArtifactId(), artifact.getClassifier(), artifact.getExtension(), artifact.getVersion()));
        }
    }
}
