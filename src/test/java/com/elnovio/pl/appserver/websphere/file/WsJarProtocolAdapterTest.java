/*
 * Builds a small jar and checks that the WebSphere wsjar adapter maps a URL of the form wsjar:<jar
 * file URI>!/<entry path> onto that jar's entries. It covers listing files and subdirectories,
 * finding a nested file, base name and extension, reading content and an entry that does not
 * exist.
 */
package com.elnovio.pl.appserver.websphere.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WsJarProtocolAdapterTest {

  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  /**
   * Because openConnection below throws, the assertions passing shows that the adapter works from
   * the URL's text without opening it.
   */
  private static URL wsjar(String spec) throws IOException {
    // No wsjar handler is installed outside WebSphere; a handler that only parses is enough here.
    return new URL(null, spec, new URLStreamHandler() {
      @Override
      protected URLConnection openConnection(URL u) throws IOException {
        throw new IOException("not opened in this test");
      }
    });
  }

  @Test
  public void mapsWsJarUrlsOntoTheEntriesOfTheJar() throws IOException {
    File jar = _tmp.newFile("app.jar");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
      out.putNextEntry(new ZipEntry("config/"));
      out.putNextEntry(new ZipEntry("config/app.properties"));
      out.write(StreamUtil.toBytes("name=demo\n"));
      // No config/sub/ directory entry is written, yet listDirs must still report sub, so
      // directories are found from the paths of entries as well.
      out.putNextEntry(new ZipEntry("config/sub/deep.txt"));
      out.write(StreamUtil.toBytes("deep"));
      // Only the last entry is closed explicitly, because putNextEntry closes the entry before it.
      out.closeEntry();
    }
    WsJarProtocolAdapter adapter = new WsJarProtocolAdapter();

    IDirectory config = adapter.getIDirectory(wsjar("wsjar:" + jar.toURI() + "!/config"));
    assertTrue(config.exists());
    List<String> files = new ArrayList<>();
    for (IFile f : config.listFiles()) {
      files.add(f.getName());
    }
    // listFiles returns direct files only; deep.txt sits in sub and is not listed.
    assertEquals(List.of("app.properties"), files);
    assertEquals("sub", config.listDirs().get(0).getName());
    assertTrue(config.hasChildFile("sub/deep.txt"));

    IFile props = adapter.getIFile(wsjar("wsjar:" + jar.toURI() + "!/config/app.properties"));
    assertEquals("properties", props.getExtension());
    assertEquals("app", props.getBaseName());
    try (InputStream in = props.openInputStream()) {
      assertEquals("name=demo\n", StreamUtil.getContent(StreamUtil.getInputStreamReader(in)));
    }
    // A missing entry still yields a file object, and it reports that it does not exist.
    assertFalse(adapter.getIFile(wsjar("wsjar:" + jar.toURI() + "!/config/missing.txt")).exists());
  }
}
