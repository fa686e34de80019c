package com.elnovio.pl.web.gradle.plugin;

import com.elnovio.pl.web.gradle.extensions.WebUtilitiesExtension;
import com.elnovio.pl.web.gradle.tasks.CompileJavascriptTask;
import com.elnovio.pl.web.gradle.tasks.CompileSassTask;

import java.io.File;
import java.nio.file.Path;

import javax.annotation.Nonnull;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.tasks.Copy;

/**
 * Plugin that will aid in compiling SASS and JavaScript and organizing the distribution of static web resources
 */
public class WebUtilitiesPlugin implements Plugin<Project> {

    private static final String WEB_RESOURCES_TASK_NAME = "webResources";
    private static final String WEB_RESOURCES_DESCRIPTION = "Compiles Typescript, JavaScript and SASS files into the deployment directory.";
    private static final String DEPLOY_TS_TASK_NAME = "deployTypescript";

    @Override
    public void apply(@Nonnull Project target) {
        // Create the extension, which is where type customization, etc... will be pulled from
        WebUtilitiesExtension webUtilExtension = target.getExtensions().create(WebUtilitiesExtension.NAME, WebUtilitiesExtension.class);

        // Create the typescript deployment task
        Copy deployTsTask = target.getTasks().create(DEPLOY_TS_TASK_NAME, Copy.class);

        // Setup the JS compile task
        CompileJavascriptTask jsTask = target.getTasks().create("compileJavascript", CompileJavascriptTask.class);

        // Setup the SASS compile task
        CompileSassTask sassTask = target.getTasks().create("compileSass", CompileSassTask.class);

        // Register the task inputs after everything has been evaluated so that we can have the extension properties
        // factored in.
        target.afterEvaluate(project -> {
            // This happens before the task is registered as the configureDeployTsTask will set the task inputs
            webUtilExtension.initAndValidate(project);
            // Must follow initAndValidate: it reads tsBuildDir and the output dirs, which are only
            // checked there.
            configureDeployTsTask(deployTsTask, webUtilExtension);

            // The other two tasks only need to have their inputs registered
            jsTask.registerTaskInputs();
            sassTask.registerTaskInputs();
        });

        // Lastly add the web resources task
        Task webResources = target.getTasks().create(WEB_RESOURCES_TASK_NAME);
        // Aggregate task with no action of its own; it only pulls in the three subtasks.
        webResources.setDescription(WEB_RESOURCES_DESCRIPTION);
        webResources.setGroup("Web");

        // Link the subtasks to the main web resources task
        webResources.dependsOn(jsTask, sassTask, deployTsTask);
    }

    /**
     * Copies the chosen bundles from the TypeScript build dir into the JS output dirs.
     */
    private void configureDeployTsTask(Copy deployTsTask, WebUtilitiesExtension extension) {
        // Set the input directories
        deployTsTask.from(extension.getTsBuildDir().toFile());

        // Set the output directories
        // A Copy task has a single destination, so the first dir is the task's destination and
        // the deployed bundles are then copied from it into each further dir.
        File firstDir = null;
        for (Path path : extension.getJsOutputDirs()) {
            if (firstDir == null) {
                firstDir = path.toFile();
                deployTsTask.into(firstDir);
            } else {
                File source = firstDir;
                File dest = path.toFile();
                deployTsTask.getOutputs().dir(dest);
                deployTsTask.doLast(task -> task.getProject().copy(spec -> {
                    spec.from(source);
                    spec.include(extension.getCompiledTsFile(), extension.getCompiledEmbeddedTsFile());
                    spec.into(dest);
                }));
            }
        }

        // Selects which bundle pair is copied: the production pair when true, the debug pair
        // otherwise.
        boolean isProduction = extension.isProduction();

        // Set the include filters
        String appTsFile = isProduction ? extension.getCompiledTsFile() : extension.getDebugCompiledTsFile();
        String embeddedTsFile = isProduction ? extension.getCompiledEmbeddedTsFile() : extension.getDebugCompiledEmbeddedTsFile();
        deployTsTask.include(appTsFile);
        deployTsTask.include(embeddedTsFile);

        // Debug bundles are copied under the production names, so the deployed file name is the
        // same in both modes. In production only those names are included, so they keep their
        // names.
        deployTsTask.rename(original -> {
            if (extension.getDebugCompiledTsFile().equals(original))
                return extension.getCompiledTsFile();
            else if (extension.getDebugCompiledEmbeddedTsFile().equals(original))
                return extension.getCompiledEmbeddedTsFile();
            else
                return original;
        });

        // Register the production flag as a task input
        deployTsTask.getInputs().property("PROD", isProduction);
    }
}
