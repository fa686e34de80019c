// Stand-in for the scripting-language runtime's gw.util.process.ProcessRunner (not in the repo, no registry serves it): only the members this code calls.
package gw.util.process;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs an external command, waits for it and returns its output (standard output and error
 * merged). A single argument holding spaces is split into words on whitespace.
 */
public class ProcessRunner {

  private ProcessRunner() {
  }

  /** Runs the command; output is read in the platform charset. */
  public static String exec(String... command) {
    return execWithCharset(Charset.defaultCharset().name(), command);
  }

  /**
   * Runs the command; output is read in the named charset.
   *
   * @throws RuntimeException if the command cannot be started or is interrupted
   */
  public static String execWithCharset(String charset, String... command) {
    List<String> args = new ArrayList<String>();
    if (command.length == 1) {
      args.addAll(Arrays.asList(command[0].trim().split("\\s+")));
    } else {
      args.addAll(Arrays.asList(command));
    }
    try {
      Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
      process.getOutputStream().close();
      String output = readAll(process.getInputStream(), charset);
      process.waitFor();
      return output;
    } catch (IOException e) {
      throw new RuntimeException(e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new RuntimeException(e);
    }
  }

  private static String readAll(InputStream in, String charset) throws IOException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read(buf)) != -1) {
        out.write(buf, 0, n);
      }
      return out.toString(charset);
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    } finally {
      in.close();
    }
  }
}
