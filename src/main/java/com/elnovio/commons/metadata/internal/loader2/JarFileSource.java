/*
 * Finds metadata entries by scanning each class path entry that is a file ending in ".jar". It
 * keeps non-directory entries under a prefix fixed at construction that the inherited file filter
 * also accepts. The list is rebuilt on every files() call, and each jar is opened and closed
 * inside the loop. A read failure is rethrown unchecked and ends the scan.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.config.CommonsConfigResourceKeys;

import gw.fs.IFile;
import gw.fs.IResource;
import gw.fs.jar.JarFileDirectoryImpl;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Metadata files packed in the jars of the class path, under config/metadata/entity or
 * config/metadata/typelist according to the source type. Jars are visited in class path order,
 * entries in jar order.
 */
public class JarFileSource extends DirectoryFileSource
{
  private final String _entryPrefix;

  public JarFileSource( XMLSourceType type, String... fileExtensions)
  {
    super(type, Arrays.asList(fileExtensions));
    // For a TYPELIST source the prefix is the metadata dir name, the typelist subdir name and a
    // slash; every other type uses the entity subdir name instead.
    _entryPrefix = CommonsConfigResourceKeys.CONFIG_METADATA_DIR_NAME + "/"
        + (type == XMLSourceType.TYPELIST ? CommonsConfigResourceKeys.TYPELIST_SUBDIR_NAME : CommonsConfigResourceKeys.ENTITY_SUBDIR_NAME) + "/";
  }

  @Override
  public Iterable<? extends IResource> files()
  {
    ArrayList<IResource> result = new ArrayList<IResource>();
    for (String path : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
      File file = new File(path);
      if (!file.isFile() || !file.getName().endsWith(".jar")) {
        continue;
      }
      // Matching entries are looked up through this directory view so that includeFile can judge
      // them as IFile resources.
      JarFileDirectoryImpl jarDir = new JarFileDirectoryImpl(file);
      try (JarFile jar = new JarFile(file)) {
        for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
          JarEntry entry = entries.nextElement();
          if (!entry.isDirectory() && entry.getName().startsWith(_entryPrefix)) {
            IFile entryFile = jarDir.file(entry.getName());
            if (includeFile(entryFile)) {
              result.add(entryFile);
            }
          }
        }
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return result;
  }
}
