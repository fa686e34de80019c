/*
 * Runs `npm install` in the TypeScript root configured by WebCompileExtension, with Gradle
 * up-to-date checks tied to npm's files. registerTaskInputs sets up those checks: while
 * node_modules is absent, the task is never up to date; otherwise package.json becomes its tracked
 * input.
 */
package com.elnovio.pl.web.gradle.tasks;

import com.elnovio.pl.web.gradle.extensions.WebCompileExtension;
import com.moowork.gradle.node.npm.NpmTask;

import java.nio.file.Files;

import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;
import org.gradle.api.tasks.TaskAction;

public class NpmPrepTask extends NpmTask {

  private final static Logger LOGGER = Logging.getLogger(NpmPrepTask.class);

  public final static String NAME = "npmPrep";

  private WebCompileExtension _webCompileExtension;

  public void registerTaskInputs() {
    if (Files.notExists(getExtension().getTsRoot().resolve("node_modules"))) {
      getOutputs().upToDateWhen(task -> false); // don't consider the task UP-TO-DATE until it runs at least once
    } else {
      getInputs().file(getExtension().getTsRoot().resolve("package.json"));
    }
  }

  @TaskAction
  @Override
  public void exec() {
    // The working directory is resolved when the action runs, so it reflects the extension's
    // configured root at execution time rather than at task creation.
    setWorkingDir(getExtension().getTsRoot());
    LOGGER.info("Running NPM install...");
    setNpmCommand("install");
    super.exec();
    LOGGER.info("NPM install complete.");
  }

  private WebCompileExtension getExtension() {
    // The extension is looked up once and cached; getByType throws if no WebCompileExtension is
    // registered on the project.
    if (_webCompileExtension == null) {
      _webCompileExtension = getProject().getExtensions().getByType(WebCompileExtension.class);
    }
    return _webCompileExtension;
  }

}
