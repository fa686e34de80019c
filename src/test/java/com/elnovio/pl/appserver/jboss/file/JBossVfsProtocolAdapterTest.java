/*
 * Mounts a small zip as a JBoss VFS tree and checks that the vfs protocol adapter turns vfs URLs
 * into directories and files of that tree. It covers listing, names, extensions, child, descendant
 * and relative-path relations, reading content and a missing file. The mount is closed by
 * try-with-resources, and then the temp file provider is closed in finally.
 */
package com.elnovio.pl.appserver.jboss.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.util.StreamUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jboss.vfs.TempFileProvider;
import org.jboss.vfs.VFS;
import org.jboss.vfs.VirtualFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JBossVfsProtocolAdapterTest {

  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  @Test
  public void readsAMountedZipThroughVfsUrls() throws IOException {
    File zip = _tmp.newFile("app.war");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      // The directory entry conf/ is written before its file, so the zip holds conf as an entry of
      // its own.
      out.putNextEntry(new ZipEntry("conf/"));
      out.putNextEntry(new ZipEntry("conf/app.xml"));
      out.write(StreamUtil.toBytes("<app/>"));
      out.closeEntry();
    }
    // The mount point is the virtual file for deploy/app.war under the temp folder, and the zip's
    // entries appear beneath it once mounted.
    VirtualFile mountPoint = VFS.getChild(new File(_tmp.getRoot(), "deploy/app.war").getAbsolutePath());
    TempFileProvider temp = TempFileProvider.create("h9", Executors.newSingleThreadScheduledExecutor());
    try (Closeable mount = VFS.mountZip(zip, mountPoint, temp)) {
      JBossVfsProtocolAdapter adapter = new JBossVfsProtocolAdapter();
      assertEquals("vfs", adapter.getSupportedProtocols()[0]);

      IDirectory deploy = adapter.getIDirectory(mountPoint.toURL());
      assertTrue(deploy.exists());
      IDirectory conf = deploy.listDirs().get(0);
      assertEquals("conf", conf.getName());
      IFile app = conf.listFiles().get(0);
      assertEquals("xml", app.getExtension());
      assertTrue(app.isChildOf(conf));
      assertTrue(app.isDescendantOf(deploy));
      // The relative path runs from the mount root down to the file and uses / between names.
      assertEquals("conf/app.xml", deploy.relativePath(app));
      try (InputStream in = adapter.getIFile(mountPoint.getChild("conf/app.xml").toURL()).openInputStream()) {
        assertEquals("<app/>", StreamUtil.getContent(StreamUtil.getInputStreamReader(in)));
      }
      assertFalse(conf.file("missing.xml").exists());
    } finally {
      temp.close();
    }
  }
}
