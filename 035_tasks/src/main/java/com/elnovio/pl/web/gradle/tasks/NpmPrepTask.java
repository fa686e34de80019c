package com.elnovio.pl.web.gradle.tasks;

import com.elnovio.pl.web.gradle.extensions.WebCompileExtension;
import com.moowork.gradle.node.npm.NpmTask;

import java.nio.file.Files;

import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;
import org.gradle.api.tasks.TaskAction;

/**
 * Runs npm install in the TypeScript root so that the TypeScript build has its dependencies.
 */
public class NpmPrepTask extends NpmTask {
  private static final Logger LOGGER = Logging.getLogger(NpmPrepTask.class);

  public static final String NAME = "npmPrep";

  private WebCompileExtension _webCompileExtension;

  /**
   * The existence check happens when inputs are registered, not when the task runs.
   */
  public void registerTaskInputs() {
    // Check to see if we ran npm install before.
    if(Files.notExists(getExtension().getTsRoot().resolve("node_modules"))) {
      // Always run if there is no node_modules directory.
      getOutputs().upToDateWhen((task) -> false);
    } else {
      // Only rerun if the package.json has changed.
      getInputs().file(getExtension().getTsRoot().resolve("package.json"));
    }
  }

  @Override
  @TaskAction
  public void exec() {
    // Set the working dir as the typescript root.
    setWorkingDir(getExtension().getTsRoot().toFile());

    LOGGER.info("Running NPM install...");
    setNpmCommand("install");

    // The working dir and command must be set before this call, because the parent exec uses them.
    super.exec();
    LOGGER.info("NPM install complete.");
  }

  private WebCompileExtension getExtension() {
    if (_webCompileExtension == null) {
      _webCompileExtension = getProject().getExtensions().getByType(WebCompileExtension.class);
    }
    return _webCompileExtension;
  }
}
