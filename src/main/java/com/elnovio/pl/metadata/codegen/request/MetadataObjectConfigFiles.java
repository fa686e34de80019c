package com.elnovio.pl.metadata.codegen.request;

import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A data class that collects together the configuration files that make up a single metadata object.
 * The keys of all files must match. The key of a file is its name up to the first dot plus its last extension;
 * anything between the first and the last dot is ignored.
 * A file whose name is already collected is not added again.
 */
public class MetadataObjectConfigFiles {

  private final String           _key;
  private final ArrayList<Path> _files;

  public MetadataObjectConfigFiles(Path file) {
    _key = getKey(file);
    _files = new ArrayList<>();
    addFile(file);
  }

  public static String getKey(Path file) {
    String fileName = file.getFileName().toString();
    int firstDotIndex = fileName.indexOf('.');
    int lastDotIndex = fileName.lastIndexOf('.');
    String key;
    // With zero or one dot, first and last dot index are equal, so the whole name is the key:
    // "Foo.etx" stays "Foo.etx" and "Foo" stays "Foo", while "Foo.bar.etx" gives "Foo.etx".
    if (lastDotIndex != firstDotIndex) {
      assert firstDotIndex != -1 : "firstDotIndex can't be -1 because first and last are different";
      assert lastDotIndex != -1 : "lastDotIndex can't be -1 because first and last are different";
      key = fileName.substring(0, firstDotIndex) + fileName.substring(lastDotIndex);
    }
    else {
      key = fileName;
    }
    return key;
  }

  private void addFile(Path file) {
    String key = getKey(file);
    // A mismatch throws IllegalArgumentException. The constructor's own file always passes because
    // _key came from it.
    Preconditions.checkArgument(key.equals(_key), "File %s has key %s, which does not match the key for this metadata source (%s)", file, key, _key);
    if (!hasFile(file)) {
      _files.add(file);
    }
  }

  public String getKey() {
    return _key;
  }

  public Collection<Path> getFiles() {
    return _files;
  }

  private boolean hasFile(Path file) {
    for (Path f : _files) {
      // Files are compared by name only, so a same-named file from another directory is dropped
      // and the first path kept.
      if (f.getFileName().toString().equals(file.getFileName().toString())) {
        return true;
      }
    }
    return false;
  }

}
