package gw.plugin.document.impl;

import java.io.File;
import java.nio.file.Files;

/**
 * Reads a license keyfile and writes an obfuscated copy of it.
 * <p>
 * Usage: <code>java gw.plugin.document.impl.ServerSideMicrosoftLicenseTool &lt;input&gt; &lt;output&gt;</code>
 * </p>
 * <p>
 * Each byte is XORed with a fixed key:
 *      <code><pre>
 *        for(int i = 0; i != content.length; i++) {
 *          content[i] = (byte) (content[i] ^ key);
 *        }
 *      </pre></code>
 * </p>
 */
public class ServerSideMicrosoftLicenseTool
{
  /**
   * @param args the input keyfile path and the output file path
   */
  public static void main(String[] args) throws Exception {
    // read the entire plain text keyfile into memory
    final byte[] content = Files.readAllBytes(new File(args[0]).toPath());
    // Both paths are required; fewer arguments throw ArrayIndexOutOfBoundsException. An existing
    // output file is overwritten.
    final byte[] encrypted = encrypt(content);
    Files.write(new File(args[1]).toPath(), encrypted);
  }
  
  // transforms the array in place and returns it
  static byte[] encrypt(byte[] ba) {
    // XOR with one fixed key is its own inverse, so applying this twice returns the original
    // bytes.
    int key = '^';
    for(int i = 0; i != ba.length; i++) {
      ba[i] = (byte)(ba[i] ^ key);
    }
    return ba;
  }
  
  static byte[] decrypt(byte[] in) {
    // Always throws. The bytes are restored by calling encrypt again.
    throw new UnsupportedOperationException("Oneway encryption");
  }
}
