/*
 * Builds a throwaway Sass project in a temporary folder, runs CompassCompiler.compile on it and
 * checks both the CSS it writes and its failure path. The first run must turn screen.scss into
 * stylesheets/screen.css, with the border-radius mixin expanded to every vendor prefix and the
 * partial's variable filled in. A second run adds a file with an undefined variable and must end
 * in CompilationException.
 */
package com.elnovio.pl.web.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the compiler on a compass project made for the run: its own partial and a compass mixin.
 */
public class CompassCompilerTest {

  @Rule
  public TemporaryFolder _temp = new TemporaryFolder();

  @Test
  public void compilesEachSassFileWithCompassMixinsAndFailsOnABadOne() throws Exception {
    Path project = _temp.newFolder("project").toPath();
    write(project.resolve("sass/screen.scss"),
        "@import \"compass/css3\";\n@import \"colors\";\n.panel { @include border-radius(4px); color: $text; }\n");
    write(project.resolve("sass/_colors.scss"), "$text: #336699;\n");

    new CompassCompiler().compile(project.toString(), null, null);

    assertEquals(".panel {\n  -webkit-border-radius: 4px;\n  -moz-border-radius: 4px;\n  -ms-border-radius: 4px;\n"
        + "  -o-border-radius: 4px;\n  border-radius: 4px;\n  color: #336699; }\n",
        new String(Files.readAllBytes(project.resolve("stylesheets/screen.css")), StandardCharsets.UTF_8));
    // A file whose name starts with an underscore is a partial, only imported, so no CSS may be
    // written for it.
    assertFalse(Files.exists(project.resolve("stylesheets/_colors.css")));

    // The broken file is added beside the valid ones, so the second compile sees all three
    // sources.
    write(project.resolve("sass/broken.scss"), ".a { color: $undefined; }\n");
    try {
      new CompassCompiler().compile(project.toString(), null, null);
      fail("a sass error must fail the compilation");
    } catch (CompilationException expected) {
    }
  }

  private static void write(Path path, String text) throws Exception {
    Files.createDirectories(path.getParent());
    Files.write(path, text.getBytes(StandardCharsets.UTF_8));
  }
}
