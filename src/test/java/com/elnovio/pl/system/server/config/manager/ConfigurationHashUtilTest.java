package com.elnovio.pl.system.server.config.manager;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The config hash and version tool, run through its command line on an app root made for the
 * test (config/ and pages/, with an excluded config/logging/).
 */
public class ConfigurationHashUtilTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private File _root;

  private void write(String path, String text) throws Exception {
    File file = new File(_root, path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  private Properties runMain() throws Exception {
    ConfigurationHashUtil.main(new String[] {_root.getAbsolutePath()});
    Properties versions = new Properties();
    try (InputStream in = new FileInputStream(new File(_root, "config/config-versions.txt"))) {
      versions.load(in);
    }
    return versions;
  }

  private static String md5(String text) throws Exception {
    byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    return String.format("%032x", new BigInteger(1, digest));
  }

  @Test
  public void numbersEachNewDigestOfTheConfigFolders() throws Exception {
    _root = temp.newFolder("app");
    write("config/a.xml", "<a/>");
    write("pages/b.pcf", "<b/>");
    write("config/logging/log.properties", "left out");

    Properties versions = runMain();
    String firstHash = md5("<a/><b/>");
    assertEquals("1", versions.getProperty(firstHash));
    assertEquals("1", versions.getProperty("current"));

    // a file in an excluded folder changes nothing; a change to a hashed file gives the next number
    write("config/logging/log.properties", "changed");
    assertEquals("1", runMain().getProperty("current"));
    write("config/a.xml", "<a x='1'/>");
    versions = runMain();
    assertEquals("2", versions.getProperty(md5("<a x='1'/><b/>")));
    assertEquals("2", versions.getProperty("current"));
    assertEquals("1", versions.getProperty(firstHash));
  }

  @Test
  public void digestsTheFilesOfAFolderInNameOrder() throws Exception {
    _root = temp.newFolder("app");
    for (String name : new String[] {"a", "b", "c", "d", "e"}) {
      write("config/" + name + ".xml", "<" + name + "/>");
    }

    // the digest, so the version, must not depend on the order the file system lists the files in
    assertEquals("1", runMain().getProperty(md5("<a/><b/><c/><d/><e/>")));
  }
}
