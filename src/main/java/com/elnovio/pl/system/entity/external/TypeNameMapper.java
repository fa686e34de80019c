/*
 * Translates type names in both directions between internal Gosu type names and external Java
 * class names, using internal=external pairs from a properties file. A key ending in a dot is a
 * namespace prefix and must map to another prefix; any other key is a full type name and must map
 * to a full name. A lookup tries an exact full-name mapping first, then rewrites a matching
 * namespace prefix, and returns null if neither applies. The reverse direction uses the inverse
 * views of the same maps. Construction fails unless entity.KeyableBean maps to KeyableEntity's
 * class name.
 */
package com.elnovio.pl.system.entity.external;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.elnovio.commons.io.StreamBlock;
import com.elnovio.external.entity.KeyableEntity;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.FileUtil;

import gw.lang.reflect.IType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

class TypeNameMapper {
  private static final String KEYABLE_BEAN_TYPE_NAME = "entity.KeyableBean";
  private final HashBiMap<String, String> _typeNameMappings;
  private final HashBiMap<String, String> _namespaceMappings;

  public TypeNameMapper() {
    final Properties props = new Properties();
    File file = PLConfigResourceKeys.EXTERNAL_MAPPINGS_PROPERTIES.getFile();
    // If the file is missing, props stays empty and construction then fails on the KeyableBean
    // check.
    if (file.exists()) {
      try {
        FileUtil.readBytes(file, new StreamBlock<BufferedInputStream>() {
          @Override
          public void run(BufferedInputStream stream) throws IOException {
            props.load(stream);
          }
        });
      } catch (IOException e) {
        ExceptionUtil.throwUnchecked(e);
      }
    }
    // HashBiMap rejects a value already bound to a different key, so two internal names mapped to
    // the same external name make put throw.
    _typeNameMappings = HashBiMap.create();
    _namespaceMappings = HashBiMap.create();
    for (Map.Entry<Object, Object> entry : props.entrySet()) {
      String internalForm = (String) entry.getKey();
      String externalForm = (String) entry.getValue();
      if (isNamespace(internalForm)) {
        if (!isNamespace(externalForm)) {
          throw new IllegalArgumentException("Namespace \"" + internalForm + "\" is not mapped to a namespace. Got: \"" + externalForm + "\"");
        }
        _namespaceMappings.put(internalForm, externalForm);
      } else {
        if (isNamespace(externalForm)) {
          throw new IllegalArgumentException("Type name \"" + internalForm + "\" is not mapped to a type name. Got: \"" + externalForm + "\"");
        }
        _typeNameMappings.put(internalForm, externalForm);
      }
    }

    if (!KeyableEntity.class.getName().equals(_typeNameMappings.get(KEYABLE_BEAN_TYPE_NAME))) {
      throw new IllegalArgumentException("Did not find required mapping entity.KeyableBean = " + KeyableEntity.class.getName());
    }
  }

  public String toExternalClassName(IType type) {
    return mapTypeName(type.getName(), type.getNamespace(), type.getRelativeName(), _typeNameMappings, _namespaceMappings);
  }

  public String toExternalClassName(String typeName) {
    int lastDot = typeName.lastIndexOf('.');
    // "entity.Claim" splits into namespace "entity" and relative name "Claim"; "Claim" with no dot
    // gives namespace "" and the whole name.
    return mapTypeName(typeName, lastDot < 0 ? "" : typeName.substring(0, lastDot), typeName.substring(lastDot + 1), _typeNameMappings, _namespaceMappings);
  }

  public String toInternalTypeName(Class<?> clazz) {
    return mapTypeName(clazz.getName(), clazz.getPackage().getName(), clazz.getSimpleName(), _typeNameMappings.inverse(), _namespaceMappings.inverse());
  }

  private String mapTypeName(String fullName, String namespace, String relativeName, BiMap<String, String> typeNameMappings, BiMap<String, String> namespaceMappings) {
    // An exact full-name mapping takes precedence over any namespace rewrite.
    for (Map.Entry<String, String> entry : typeNameMappings.entrySet()) {
      if (fullName.equals(entry.getKey())) {
        return entry.getValue();
      }
    }

    for (Map.Entry<String, String> entry : namespaceMappings.entrySet()) {
      if (namespaceMatches(entry.getKey(), namespace)) {
        // With "entity." = "com.example.ext." and the type entity.Claim, the namespace "entity"
        // matches and the result is "com.example.ext.Claim".
        return entry.getValue() + relativeName;
      }
    }

    return null;
  }

  /**
   * Entries keep their trailing dot and namespaces do not, so a match needs the entry to be
   * exactly one character longer and start with the namespace; "entity." matches "entity" but not
   * "entity.sub".
   */
  private boolean namespaceMatches(String entry, String namespace) {
    return entry != null && namespace != null &&
        entry.length() == namespace.length() + 1 &&
        entry.startsWith(namespace);
  }

  private boolean isNamespace(String s) {
    return s.endsWith(".");
  }

}
