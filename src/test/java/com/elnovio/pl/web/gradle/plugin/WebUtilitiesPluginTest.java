/*
 * Builds Gradle projects in memory with ProjectBuilder, applies WebUtilitiesPlugin, sets the
 * extension's output and build directories and evaluates the project, then runs one task's actions
 * directly. The extension is set before evaluate, as a build script would set it, and the task is
 * looked up after. One test runs compileSass over theme and component sources, the other runs
 * deployTypescript over two prebuilt bundles.
 */
package com.elnovio.pl.web.gradle.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elnovio.pl.web.gradle.extensions.WebUtilitiesExtension;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Gradle is not installed here: the test does the host's part (a project with the plug-in applied
 * and evaluated), then runs the compileSass task's own action.
 */
public class WebUtilitiesPluginTest {

  @Rule
  public TemporaryFolder _temp = new TemporaryFolder();

  @Test
  public void compileSassBuildsEachConfiguredThemeIntoEveryOutputDir() throws Exception {
    File projectDir = _temp.newFolder("web");
    Path sass = projectDir.toPath().resolve("webSource/sass");
    write(sass.resolve("themes/blue.scss"), "$main: #00f;\n");
    write(sass.resolve("themes/red.scss"), "$main: #f00;\n");
    // The component refers to $main, which only the theme files define.
    write(sass.resolve("platform/components/button.scss"), ".btn { color: $main; }\n");
    // Two themes exist but only blue is listed here, so only blue may be built.
    write(projectDir.toPath().resolve("webSource/Client_Properties.json"),
        "{ \"theme_files_to_include_and_their_display_key_names\": { \"blue\": \"Theme.Blue\" } }");
    File out1 = new File(projectDir, "out1");
    File out2 = new File(projectDir, "out2");

    // A Gradle user home under the temp folder keeps the run away from the user's own.
    Project project = ProjectBuilder.builder().withProjectDir(projectDir).withGradleUserHomeDir(_temp.newFolder("gradle-home")).build();
    project.getPluginManager().apply(WebUtilitiesPlugin.class);
    WebUtilitiesExtension extension = project.getExtensions().getByType(WebUtilitiesExtension.class);
    // Every directory of the extension is set in both tests, including those the task under test
    // does not use.
    extension.setCssOutputDirs(new File[] {out1, out2});
    extension.setJsOutputDirs(new File[] {new File(projectDir, "js")});
    extension.setTsBuildDir(new File(projectDir, "ts"));
    ((ProjectInternal)project).evaluate();

    Task task = project.getTasks().getByName("compileSass");
    // Runs the task's actions in order on this thread, with no dependencies and no up-to-date
    // checks.
    for (Action<? super Task> action : task.getActions()) {
      action.execute(task);
    }

    for (File out : new File[] {out1, out2}) {
      // Output is compressed and scoped under the theme: $main of #00f comes out as blue, and .btn
      // gets the #blue prefix.
      assertEquals("#blue .btn{color:blue}\n", new String(Files.readAllBytes(out.toPath().resolve("blue.css")), StandardCharsets.UTF_8));
      // pretheme.css must exist in each output dir and be empty for these sources.
      assertEquals("", new String(Files.readAllBytes(out.toPath().resolve("pretheme.css")), StandardCharsets.UTF_8));
      // red has a source but no entry in the properties, so no CSS is written for it.
      assertFalse(new File(out, "red.css").exists());
    }
  }

  @Test
  public void deployTypescriptCopiesTheBundlesIntoEveryJsOutputDir() throws Exception {
    File projectDir = _temp.newFolder("web");
    // Both bundles sit in the ts build dir set below, and each must reach every JS dir unchanged
    // under the same name.
    write(projectDir.toPath().resolve("ts/app-ts.js"), "app");
    write(projectDir.toPath().resolve("ts/gw-embedded-ts.js"), "embedded");
    File js1 = new File(projectDir, "js1");
    File js2 = new File(projectDir, "js2");

    Project project = ProjectBuilder.builder().withProjectDir(projectDir).withGradleUserHomeDir(_temp.newFolder("gradle-home")).build();
    project.getPluginManager().apply(WebUtilitiesPlugin.class);
    WebUtilitiesExtension extension = project.getExtensions().getByType(WebUtilitiesExtension.class);
    extension.setCssOutputDirs(new File[] {new File(projectDir, "css")});
    extension.setJsOutputDirs(new File[] {js1, js2});
    extension.setTsBuildDir(new File(projectDir, "ts"));
    ((ProjectInternal)project).evaluate();

    Task task = project.getTasks().getByName("deployTypescript");
    for (Action<? super Task> action : task.getActions()) {
      action.execute(task);
    }

    for (File js : new File[] {js1, js2}) {
      assertEquals("app", new String(Files.readAllBytes(js.toPath().resolve("app-ts.js")), StandardCharsets.UTF_8));
      assertEquals("embedded", new String(Files.readAllBytes(js.toPath().resolve("gw-embedded-ts.js")), StandardCharsets.UTF_8));
    }
  }

  private static void write(Path file, String content) throws Exception {
    Files.createDirectories(file.getParent());
    Files.write(file, content.getBytes(StandardCharsets.UTF_8));
  }
}
