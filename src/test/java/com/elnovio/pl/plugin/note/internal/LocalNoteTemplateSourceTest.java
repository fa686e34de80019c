/*
 * Writes a template file and a matching descriptor file, produced by
 * StandardNoteTemplateSerializer from an empty XMLNoteTemplateDescriptor, into two folders under a
 * temporary root. It then swaps the global plugin config for a proxy that answers any call with a
 * new serializer. Finally it configures the source with the root and the two relative folder
 * names. One descriptor is expected, and its body is the template file's text. The old config is
 * put back in a finally block, so the global is restored even when an assertion fails.
 */
package com.elnovio.pl.plugin.note.internal;

import static org.junit.Assert.assertEquals;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;

import gw.plugin.note.INoteTemplateDescriptor;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalNoteTemplateSourceTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void readsDescriptorsFromTheDescriptorsPath() throws Exception {
    File templates = temp.newFolder("templates");
    File descriptors = temp.newFolder("descriptors");
    Files.write(new File(templates, "welcome.txt").toPath(), "Hello".getBytes(StandardCharsets.UTF_8));
    StringWriter descriptor = new StringWriter();
    new StandardNoteTemplateSerializer().write(descriptor, new XMLNoteTemplateDescriptor());
    // The descriptor is named after the template plus ".descriptor"; the test expects the source
    // to pair the two files by that name.
    Files.write(new File(descriptors, "welcome.txt.descriptor").toPath(), descriptor.toString().getBytes(StandardCharsets.UTF_8));
    PluginConfig oldConfig = PLDependencies.getPluginConfig();
    PLDependencies.setPluginConfig((PluginConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[]{PluginConfig.class}, (proxy, method, args) -> new StandardNoteTemplateSerializer()));
    try {
      LocalNoteTemplateSource source = new LocalNoteTemplateSource();
      Map<String, String> params = new HashMap<>();
      params.put("root.dir", temp.getRoot().getPath());
      params.put("templates.path", "templates");
      params.put("descriptors.path", "descriptors");
      source.setParameters(params);

      // All four criteria are null, and the single template is still expected to be returned.
      INoteTemplateDescriptor[] found = source.getNoteTemplates(null, null, null, null);

      assertEquals(1, found.length);
      assertEquals("Hello", found[0].getBody());
    } finally {
      PLDependencies.setPluginConfig(oldConfig);
    }
  }
}
