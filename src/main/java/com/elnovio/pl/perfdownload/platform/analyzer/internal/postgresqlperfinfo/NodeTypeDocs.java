/*
 * Lazily loads, once, a text resource mapping plan node types to documentation links and answers
 * lookups from that map. Lines of the form 'key' => 'value' are collected into an immutable map,
 * and all other lines are ignored.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.postgresqlperfinfo;

import com.google.common.collect.ImmutableMap;

import gw.util.StreamUtil;
import gw.util.concurrent.LocklessLazyVar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class NodeTypeDocs
{
  private static final String MAP_FILE = "node-type-docs-depesz.txt";

  private static final LocklessLazyVar<NodeTypeDocs> _instance = new LocklessLazyVar<NodeTypeDocs>()
  {
    @Override
    protected NodeTypeDocs init()
    {
      return new NodeTypeDocs();
    }
  };

  public static NodeTypeDocs getInstance()
  {
    return _instance.get();
  }

  /**
   * Both groups are greedy, so a line with two quoted mappings would fold everything after the
   * first key into one value.
   */
  private static final Pattern MAP_PATTERN = Pattern.compile("'(.*)'\\s*=>\\s*'(.*)'");

  private final Map<String, String> _nodeTypeToDocLink;

  private NodeTypeDocs()
  {
    // The resource path mirrors the package with dots turned into slashes, with MAP_FILE appended.
    String pkg = getClass().getPackage().getName().replace(".", "/");
    try
    {
      try (InputStream is = getClass().getClassLoader().getResourceAsStream(pkg + "/" + MAP_FILE))
      {
        try (BufferedReader reader = new BufferedReader(StreamUtil.getInputStreamReader(is)))
        {
          ImmutableMap.Builder<String, String> mapBuilder = ImmutableMap.builder();

          String line;
          while ((line = reader.readLine()) != null)
          {
            Matcher matcher = MAP_PATTERN.matcher(line);
            // find matches anywhere in the line, so text before the first quote is allowed.
            if (matcher.find())
            {
              // Guava's builder rejects duplicate keys when build is called, so the file must list
              // each node type once.
              mapBuilder.put(matcher.group(1), matcher.group(2));
            }
          }

          _nodeTypeToDocLink = mapBuilder.build();
        }
      }
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Returns null for any node type absent from the file.
   */
  public String getDocLink(String nodeType)
  {
    return _nodeTypeToDocLink.get(nodeType);
  }
}
