package com.elnovio.pl.web.gradle.plugin;

import com.elnovio.pl.web.gradle.extensions.WebCompileExtension;
import com.elnovio.pl.web.gradle.tasks.CompileTsTask;
import com.elnovio.pl.web.gradle.tasks.NpmPrepTask;
import com.moowork.gradle.node.NodeExtension;
import com.moowork.gradle.node.NodePlugin;

import javax.annotation.Nonnull;

import org.gradle.api.Plugin;
import org.gradle.api.Project;

/**
 * Plugin that compiles Typescript web resources
 */
public class WebCompilePlugin implements Plugin<Project> {

    private static final String WEB_COMPILE_EXTENSION_NAME = "webCompile";

    /**
     * Exact Node version to use.
     */
    private static final String DEFAULT_NODE_VERSION = "8.9.4";

    /**
     * True to have Node downloaded rather than taken from the system.
     */
    private static final boolean DEFAULT_DOWNLOAD = true;

    @Override
    public void apply(@Nonnull Project target) {
        // Create the extension, which is where type customization, etc... will be pulled from
        WebCompileExtension webCompileExtension = target.getExtensions().create(WEB_COMPILE_EXTENSION_NAME, WebCompileExtension.class);
        // Deferred until the build script has configured the extension, so values it sets take
        // precedence over the derived defaults.
        target.afterEvaluate(webCompileExtension::initAndValidate);

        // Apply the node tasks
        target.getPlugins().apply(NodePlugin.class);

        // Configure the node extension
        NodeExtension nodeExtension = target.getExtensions().getByType(NodeExtension.class);
        // Set when the plugin is applied, so a later node block in the build script can still
        // change them.
        nodeExtension.setVersion(DEFAULT_NODE_VERSION);
        nodeExtension.setDownload(DEFAULT_DOWNLOAD);

        // Add the NPM prep task
        final NpmPrepTask prepTask = target.getTasks().create("npmPrep", NpmPrepTask.class);
        // These afterEvaluate actions are registered after the extension's initAndValidate and run
        // after it, so the tasks see resolved paths.
        target.afterEvaluate((e) -> prepTask.registerTaskInputs());

        // Add the typescript build task
        final CompileTsTask compileTsTask = target.getTasks().create("compileTs", CompileTsTask.class);
        target.afterEvaluate((e) -> compileTsTask.registerTaskInputs());

        // Set the dependencies
        compileTsTask.dependsOn(prepTask);
    }
}
