/*
 * Records, as the Contains-Sources property, which configured file extensions occur among the
 * bundle's resources, working as a bnd analyzer plugin. The extension list comes from the plugin's
 * own could-contain property, given through setProperties, or else from the analyzer's
 * -could-contain instruction.
 */
package com.elnovio.pl.m12n.osgi;

import aQute.bnd.osgi.Analyzer;
import aQute.bnd.service.AnalyzerPlugin;
import aQute.bnd.service.Plugin;
import aQute.service.reporter.Reporter;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class GosuAnalyzer implements AnalyzerPlugin, Plugin {
  public final static String COULD_CONTAIN_PROPERTY = "could-contain";
  public final static String CONTAINS_SOURCES_PROPERTY = "Contains-Sources";
  private String[] _extensions;

  @Override
  public boolean analyzeJar(Analyzer analyzer) {
    // The plugin property wins; the analyzer instruction is read only when setProperties gave no
    // list.
    String[] extensions = _extensions;
    if (extensions == null) {
      String couldContain = analyzer.getProperty("-" + COULD_CONTAIN_PROPERTY);
      if (couldContain != null) {
        extensions = couldContain.split(",");
      }
    }

    if (extensions != null) {
      Set<String> containsSources = new TreeSet<>();
      for (String name : analyzer.getJar().getResources().keySet()) {
        for (String extension : extensions) {
          // Resources under META-INF are skipped. With extensions gs,gsx, a resource com/a/Foo.gs
          // adds gs, and the TreeSet keeps each extension once, sorted.
          if (!name.startsWith("META-INF") && name.endsWith('.' + extension)) {
            containsSources.add(extension);
          }
        }
      }
      // With no matching resource the property is left unset.
      if (!containsSources.isEmpty()) {
        analyzer.setProperty(CONTAINS_SOURCES_PROPERTY, String.join(",", containsSources));
      }
    }

    return false;
  }

  @Override
  public void setProperties(Map<String, String> properties) {
    String couldContain = properties.get(COULD_CONTAIN_PROPERTY);
    _extensions = couldContain != null ? couldContain.split(",") : null;
  }

  @Override
  public void setReporter(Reporter processor) {
    // Do nothing
  }
}
