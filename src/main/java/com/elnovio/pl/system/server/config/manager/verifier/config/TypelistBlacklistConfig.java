/*
 * Builds the set of typelist names blacklisted for rolling upgrades from classpath text files with
 * one name per line. A platform file is required and an application file is optional; their names
 * are merged into one read-only set.
 */
package com.elnovio.pl.system.server.config.manager.verifier.config;

import com.google.common.base.Preconditions;

import gw.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TypelistBlacklistConfig {

  /**
   * {0} is filled twice. For example, "pl" gives
   * "com/elnovio/pl/system/server/config/pl-rolling-upgrade-typelist-blacklist.txt".
   */
  public static final String BLACK_LIST_FILE_TEMPLATE = "com/elnovio/{0}/system/server/config/{0}-rolling-upgrade-typelist-blacklist.txt";

  /**
   * Fills both placeholders with the same value, so "pl" yields the path of the pl blacklist file.
   */
  public static String getResourcePath(final String appOrPl) {
    return MessageFormat.format(BLACK_LIST_FILE_TEMPLATE, appOrPl);
  }

  private final Set<String> _blacklistedTypelists;

  /**
   * The app resource may be null and is then skipped; the pl resource must exist on the class path
   * or construction fails.
   */
  public TypelistBlacklistConfig(final String appFileResource, final String plFileResource) {
    Preconditions.checkNotNull(plFileResource);
    Set<String> blacklistedTypelists = new HashSet<>();
    if (appFileResource != null) {
      blacklistedTypelists.addAll(parseResource(appFileResource, false));
    }
    blacklistedTypelists.addAll(parseResource(plFileResource, true));
    // Duplicate names across the two files collapse into a single entry.
    _blacklistedTypelists = Collections.unmodifiableSet(blacklistedTypelists);
  }

  /**
   * A missing resource gives an empty set when it is optional and an IllegalStateException when it
   * is required.
   */
  private Set<String> parseResource(final String resource, final boolean failIfNotFound) {
    Set<String> blacklistedTypelists = new HashSet<>();
    InputStream inputStream = getClass().getClassLoader().getResourceAsStream(resource);
    if (inputStream == null) {
      if (failIfNotFound) {
        throw new IllegalStateException("Required blacklist file for typelists not found: " + resource);
      }
      return blacklistedTypelists;
    }
    try {
      final String content = StreamUtil.getContent(StreamUtil.getInputStreamReader(inputStream));
      // Splitting on "\n" and then trimming also removes a trailing "\r". A blank middle line adds
      // "", so "a\n\nb" yields {"a", "", "b"}, while trailing newlines add nothing because split
      // drops trailing empty strings.
      final String[] typelists = content.split("\\n");
      for(final String typelist : typelists) {
        blacklistedTypelists.add(typelist.trim());
      }
      return blacklistedTypelists;
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public Set<String> getBlacklistedTypelists() {
    return _blacklistedTypelists;
  }

}
