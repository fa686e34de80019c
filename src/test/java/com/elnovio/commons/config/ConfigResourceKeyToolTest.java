/*
 * Runs ConfigResourceKeyTool.main on a holder class that declares five config keys and one plain
 * String constant, writing HTML into a temporary folder. The test then checks the page frame, and
 * checks that the table has one row per key, sorted by path, giving the key kind and description.
 */
package com.elnovio.commons.config;

import com.elnovio.modules.key.MultiDirKey;
import com.elnovio.modules.key.MultiFileKey;
import com.elnovio.modules.key.SingleDirKey;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.modules.key.VDirKey;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConfigResourceKeyToolTest {

  /**
   * A key holder with one key of each kind, declared out of path order.
   */
  public static class Keys {
    public static final SingleFileKey ZETA = new SingleFileKey("toolTestZeta", "config/Zeta.xml", true, true, "Zeta settings");
    /**
     * A null description is expected to appear as an empty cell.
     */
    public static final MultiFileKey GAMMA = new MultiFileKey("toolTestGamma", "config/gamma.lst", false, false, null);
    public static final VDirKey ALPHA = new VDirKey("toolTestAlpha", "config/alpha", false, false, "Alpha files");
    public static final SingleDirKey DELTA = new SingleDirKey("toolTestDelta", "config/delta", false, false, "Delta dir");
    /**
     * This path is expected in the table as config/Beta, so the leading ./, the doubled slash and
     * the trailing slash must all be dropped.
     */
    public static final MultiDirKey BETA = new MultiDirKey("toolTestBeta", "./config//Beta/", false, false, "Beta dirs");
    /**
     * A String constant is not a key and must produce no row.
     */
    public static final String NOT_A_KEY = "config/ignored";
  }

  @Rule
  public TemporaryFolder _temp = new TemporaryFolder();

  @Test
  public void writesOneRowPerKeySortedByPath() throws Exception {
    File out = new File(_temp.getRoot(), "keys.html");

    ConfigResourceKeyTool.main(new String[] {Keys.class.getName(), out.getPath()});

    // Line endings are normalized to \n so the expected text matches on any platform.
    String html = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
    assertTrue(html, html.startsWith("<html>\n  <head>\n    <title>Config Keys</title>\n"));
    assertTrue(html, html.endsWith("    </table>\n  </body>\n</html>"));
    // The slice runs from the table's opening tag up to the closing body tag, so the </table> line
    // is included.
    String table = html.substring(html.indexOf("    <table>"), html.indexOf("  </body>"));
    // The order alpha, Beta, delta, gamma.lst, Zeta.xml ignores case. A plain String sort would
    // put Beta and Zeta.xml first, and the declared order is not used either.
    assertEquals("    <table>\n"
        + "      <tr>\n        <td>Path</td>\n        <td>Type</td>\n        <td>Description</td>\n      </tr>\n"
        + row("config/alpha", "virtual directory", "Alpha files")
        + row("config/Beta", "multi directory", "Beta dirs")
        + row("config/delta", "single directory", "Delta dir")
        + row("config/gamma.lst", "multi file", "")
        + row("config/Zeta.xml", "single file", "Zeta settings")
        + "    </table>\n", table);
  }

  private static String row(String path, String type, String description) {
    return "      <tr>\n        <td>" + path + "</td>\n        <td>" + type + "</td>\n        <td>" + description + "</td>\n      </tr>\n";
  }
}
