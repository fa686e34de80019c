/*
 * Holds one display key with its argument count, its dot-separated path nodes and the set of
 * properties files that define it. Values are looked up by key through the Languages instance
 * registered in PLDependencies, so lookups work only after one is registered.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.pl.system.dependency.PLDependencies;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompiledDisplayKey implements Serializable {
  private final String _key;
  private final int _numArgs;
  private final String[] _nodes;
  private final Set<File> _files;

  public CompiledDisplayKey(String key, int numArgs) {
    _files = new HashSet<File>();
    _key = key;
    _numArgs = numArgs;
    // Splitting "foo.bar" gives [foo, bar]. The prefix below makes the nodes [displaykey, foo,
    // bar], so the root type is always "displaykey".
    List<String> stringList = split(_key, '.');
    stringList.add(0, "displaykey");
    _nodes = stringList.toArray(new String[stringList.size()]);
  }

  private List<String> split(String fullName, char delim) {
    List<String> parts = new ArrayList<String>();
    for (String fqn = fullName; fqn != null;) {
      int i = indexOf(fqn, delim);
      parts.add(fqn.substring(0, i));

      // A trailing dot ends the loop without adding an empty part: "a." yields [a], while "a..b"
      // yields [a, , b].
      fqn = (i + 1 < fqn.length()) ? fqn.substring(i + 1) : null;
    }
    return parts;
  }

  private int indexOf(String fqn, char delim) {
    int i = fqn.indexOf(delim);
    // With no delimiter, the rest of the string becomes the last part.
    if (i < 0) {
      i = fqn.length();
    }
    return i;
  }

  public String getKey() {
    return _key;
  }

  public int getNumArgs() {
    return _numArgs;
  }

  public String getRootType() {
    return _nodes[0];
  }

  public String[] getNodes() {
    return _nodes;
  }

  public String getLocalizedValue(Object... args) {
    final Languages languages = PLDependencies.getLanguages();
    if (languages == null) {
      // With no Languages registered, this returns null rather than the key.
      return null;
    } else {
      return languages.getProperty(_key, args);
    }
  }

  /**
   * Returns the property value for this key in the default locale.
   *
   * @return String
   *         the default property value for the given key
   */
  public String getValueForDefaultLocale() {
    final Languages languages = PLDependencies.getLanguages();
    return languages.getPropertyInDefaultLocale(_key);
  }

  public void addFile(File file) {
    _files.add(file);
  }

  public void addFiles(Collection<File> files) {
    _files.addAll(files);
  }

  public Collection<File> getFiles() {
    // The view is read-only, but files added later through addFile or addFiles still show through
    // it.
    return Collections.unmodifiableSet(_files);
  }
}
