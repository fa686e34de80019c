/*
 * Represents one display key with its expected argument count, resolves its text through the
 * Languages service and records a set of files tied to it.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.pl.system.dependency.PLDependencies;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompiledDisplayKey
{
  private final String key;
  private final int numArgs;
  private final Set<File> _files = new HashSet<>();

  public CompiledDisplayKey(String key, int numArgs)
  {
    this.key = key;
    this.numArgs = numArgs;
  }

  public String getLocalizedValue(Object... args)
  {
    Languages languages = PLDependencies.getLanguages();
    // Null when no Languages service is registered; getValueForDefaultLocale has no such check and
    // takes no arguments.
    return languages == null ? null : languages.getProperty(key, args);
  }

  public String getValueForDefaultLocale() {
    Languages languages = PLDependencies.getLanguages();
    return languages.getPropertyInDefaultLocale(key);
  }

  public String getKey()
  {
    return key;
  }

  public int getNumArgs()
  {
    return numArgs;
  }

  /**
   * Always "displaykey", the root getNodes puts first.
   */
  public String getRootType()
  {
    return getNodes()[0];
  }

  /**
   * The key's parts behind a fixed "displaykey" root: "Web.Login.Title" gives [displaykey, Web,
   * Login, Title]. A trailing dot adds no empty part, a doubled dot does.
   */
  public String[] getNodes()
  {
    List<String> nodes = new ArrayList<>();
    nodes.add("displaykey");
    // A null key yields only the root, and an empty key yields [displaykey, ""].
    for (String rest = key; rest != null; ) {
      // i is the index of the next dot or the string end; rest becomes null once nothing follows
      // that dot.
      int i = rest.indexOf('.') < 0 ? rest.length() : rest.indexOf('.');
      nodes.add(rest.substring(0, i));
      rest = i + 1 < rest.length() ? rest.substring(i + 1) : null;
    }
    return nodes.toArray(new String[0]);
  }

  public void addFile(File file) {
    _files.add(file);
  }

  public void addFiles(Collection<File> files) {
    _files.addAll(files);
  }

  public Collection<File> getFiles() {
    // Read-only view of the live set, so later addFile calls show through it; duplicates collapse
    // by File equality.
    return Collections.unmodifiableSet(_files);
  }
}
