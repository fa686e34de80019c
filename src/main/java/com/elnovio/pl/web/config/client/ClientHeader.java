/*
 * Loads Client_Header.json from the configured web resources directory under the servlet context
 * root and exposes its "meta", "link" and "script" arrays as lists of string-to-string maps. The
 * parsed instance is held in a static LocklessLazyVar and handed out by get(). The constructor and
 * readObjects check the JSON's shape while copying it into immutable Guava collections, so a
 * malformed file fails with an exception that names the offending key.
 */
package com.elnovio.pl.web.config.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.modules.path.ResourceLocatorFinder;

import gw.api.system.PLConfigParameters;
import gw.util.concurrent.LocklessLazyVar;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClientHeader {
  private static final String FILE_NAME = "Client_Header.json";
  /**
   * Any failure while locating, reading or parsing the file is rethrown as an
   * IllegalStateException naming the file and the directory setting. This includes the
   * IllegalArgumentException that cast throws for a bad shape, since the constructor runs inside
   * this try.
   */
  private static final LocklessLazyVar<ClientHeader> CLIENT_HEADER = LocklessLazyVar.make(() -> {
    String webResourcesDir = PLConfigParameters.WebResourcesDir.getValue();
    try {
      VirtualDirectory virtualDirectory = new VirtualDirectory(new File(ResourceLocatorFinder.get().getServletContextRoot(), webResourcesDir));
      File file = virtualDirectory.getFile(FILE_NAME);
      // Jackson reads the top-level object into a LinkedHashMap, so key order from the file is
      // kept through to the ImmutableMaps built in readObjects.
      return new ClientHeader(new ObjectMapper().readValue(file, LinkedHashMap.class));
    } catch (Exception e) {
      String message = String.format("Unable to read required file %s from %s", FILE_NAME, webResourcesDir);
      throw new IllegalStateException(message, e);
    }
  });

  private final List<Map<String, String>> _metaTags;
  private final List<Map<String, String>> _linkTags;
  private final List<Map<String, String>> _scriptTags;

  private ClientHeader(Map<?, ?> json) {
    _metaTags = readObjects(json, "meta");
    _linkTags = readObjects(json, "link");
    _scriptTags = readObjects(json, "script");
  }

  public static ClientHeader get() {
    return CLIENT_HEADER.get();
  }

  public List<Map<String, String>> metaTags() {
    return _metaTags;
  }

  public List<Map<String, String>> linkTags() {
    return _linkTags;
  }

  public List<Map<String, String>> scriptTags() {
    return _scriptTags;
  }

  /**
   * Read a json array of objects into a list of ImmutableMaps
   */
  private List<Map<String, String>> readObjects(Map<?, ?> json, String arrayName) {
    ImmutableList.Builder<Map<String, String>> listBuilder = ImmutableList.builder();
    // A missing key or a JSON null yields an empty list. A value that is present but not a JSON
    // array throws.
    List<?> array = json.get(arrayName) == null ? null : cast(json.get(arrayName), List.class, arrayName);
    if (array != null) {
      int index = 0;
      for (Object jsonAsObject : array) {
        // Builds the path used in error messages: the third entry of "link" becomes link[2], and a
        // bad or null value in it becomes, for example, link[2].href.
        String keyName = arrayName + "[" + index++ + "]";
        Map<?, ?> jsonObject = cast(jsonAsObject, Map.class, keyName);
        ImmutableMap.Builder<String, String> mapBuilder = ImmutableMap.builder();
        for (Map.Entry<?, ?> entry : jsonObject.entrySet()) {
          String value = cast(entry.getValue(), String.class, keyName + "." + entry.getKey());
          mapBuilder.put((String) entry.getKey(), value);
        }
        listBuilder.add(mapBuilder.build());
      }
    }
    return listBuilder.build();
  }

  private <T> T cast(Object value, Class<T> expected, String key) {
    if (value == null) {
      throw new IllegalArgumentException("Unexpected null value for " + key);
    }
    try {
      return expected.cast(value);
    } catch (ClassCastException e) {
      String message = String.format("Unexpected value for %s in %s: expected %s but got %s", key, FILE_NAME, expected, value.getClass());
      throw new IllegalArgumentException(message);
    }
  }
}
