/*
 * Runs bnd over a directory of compiled bundle classes to produce OSGi metadata, and writes it
 * into one or more output directories. A Builder gathers the base directory, the instructions, the
 * class path, the outputs, the metadata pattern and the embedded dependencies. generateMetadata
 * builds an IgnoreEmptyAnalyzer over the class directory, analyzes it, normalizes the package and
 * bundle versions and computes the manifest. Only when the analysis reports no errors are the
 * manifest and the matching resources written, and each file is rewritten only when its content
 * changed. copyEmbeddedDependenciesToBundle copies the embedded jars into that same class
 * directory.
 */
package com.elnovio.pl.m12n.osgi;

import aQute.bnd.component.DSAnnotations;
import aQute.bnd.header.Attrs;
import aQute.bnd.make.component.ServiceComponent;
import aQute.bnd.metatype.MetatypeAnnotations;
import aQute.bnd.osgi.Analyzer;
import aQute.bnd.osgi.Descriptors;
import aQute.bnd.osgi.FileResource;
import aQute.bnd.osgi.Jar;
import aQute.bnd.osgi.Packages;
import aQute.bnd.osgi.Processor;
import aQute.bnd.osgi.Resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.jar.Manifest;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class MetadataGenerator {
  private static final Logger LOG = Logger.getLogger(MetadataGenerator.class.getName());

  private final Path _base;
  private final Path _dot;
  private final Properties _properties;
  private final List<Jar> _classpath;
  private final List<Path> _outputs;
  private final Pattern _metadataPattern;
  private final Set<Path> _embeddedDependencies;

  /**
   * Reached only through the Builder; the embedded dependencies go into a LinkedHashSet, which
   * drops duplicates but keeps their order.
   */
  MetadataGenerator(Path base, Path dot, Properties properties, List<Jar> classpath, List<Path> outputs, Pattern metadataPattern,
                    List<Path> embeddedDependencies) {
    _base = base;
    _dot = dot;
    _properties = properties;
    _classpath = classpath;
    _outputs = outputs;
    _metadataPattern = metadataPattern;
    _embeddedDependencies = new LinkedHashSet<>(embeddedDependencies);
  }

  /**
   * Closing the analyzer at the end of the try also closes the jar registered with addClose in
   * createAnalyzer.
   */
  public GenerationResult generateMetadata() throws Exception {
    try (Analyzer analyzer = createAnalyzer()) {
      analyzer.analyze();

      // Clean up package versions; exports without a version get the bundle version
      cleanupVersion(analyzer.getImports(), null);
      // Imports with no version stay unversioned, while unversioned exports take the bundle
      // version.
      cleanupVersion(analyzer.getExports(), analyzer.getVersion());

      // Clean up the bundle version number
      String version = analyzer.getProperty(Analyzer.BUNDLE_VERSION);
      if (version != null) {
        version = Analyzer.cleanupVersion(version);
        // A trailing SNAPSHOT is replaced by the -snapshot instruction, or by SNAPSHOT when that
        // is unset; with -snapshot=build42, 1.2.0.SNAPSHOT becomes 1.2.0.build42.
        if (version.endsWith(".SNAPSHOT")) {
          version = version.replaceAll("SNAPSHOT$", analyzer.getProperty("-snapshot", "SNAPSHOT"));
        }
        analyzer.setProperty(Analyzer.BUNDLE_VERSION, version);
      }

      // The manifest is computed after the version edits so that it contains the cleaned values.
      analyzer.getJar().setManifest(analyzer.calcManifest());

      GenerationResult result = new GenerationResult(analyzer.getErrors(), analyzer.getWarnings());

      // The GenerationResult is returned either way, but nothing is written to the outputs when
      // the analysis reported errors.
      if (analyzer.isOk()) {
        extractMetadata(analyzer);
      }

      return result;
    }
  }

  /**
   * Edits the attribute maps in place; every version found or defaulted is passed through
   * Analyzer.cleanupVersion.
   */
  private void cleanupVersion(Packages packages, String defaultVersion) {
    for (Map.Entry<Descriptors.PackageRef, Attrs> entry : packages.entrySet()) {
      Map<String, String> attributes = entry.getValue();
      String v = attributes.get("version");
      if (v == null && defaultVersion != null) {
        v = defaultVersion;
      }
      if (v != null) {
        attributes.put("version", Analyzer.cleanupVersion(v));
      }
    }
  }

  /**
   * Builds a fresh analyzer for each call; the caller owns it and must close it.
   */
  protected Analyzer createAnalyzer() throws Exception {
    Analyzer analyzer = new IgnoreEmptyAnalyzer();
    analyzer.setBase(_base.toFile());

    analyzer.setProperties(_properties);
    analyzer.setClasspath(_classpath.toArray(new Jar[_classpath.size()]));
    // The bundle jar is read from the class directory and starts with an empty manifest, so the
    // one written later is the one bnd computes.
    Jar jarx = new Jar(_dot.toFile());
    jarx.setManifest(new Manifest());

    analyzer.addClose(jarx);
    analyzer.setJar(jarx);

    // Embed the dependencies in the jar and add them to the bundle class path
    final AtomicReference<IOException> thrown = new AtomicReference<>();
    if (!_embeddedDependencies.isEmpty()) {
      List<String> fileNames = _embeddedDependencies.stream().map(path -> {
        String name = path.toFile().getName();
        try {
          // Each jar is stored under its bare file name, so two dependencies with the same file
          // name share one entry.
          jarx.putResource(name, new FileResource(path.toFile()));
        } catch (IOException e) {
          if (thrown.get() == null) {
            thrown.set(e);
          }
        }
        return name;
      }).collect(Collectors.toList());
      if (thrown.get() != null) {
        throw new Exception("Exception thrown while processing embedded dependencies", thrown.get());
      }

      // The bundle's own classes come first: dependencies a.jar and b.jar give a Bundle-ClassPath
      // of .,a.jar,b.jar.
      analyzer.setProperty(Analyzer.BUNDLE_CLASSPATH, "." + ',' + String.join(",", fileNames));
    }

    analyzer.addBasicPlugin(new ServiceComponent());
    analyzer.addBasicPlugin(new DSAnnotations());
    analyzer.addBasicPlugin(new MetatypeAnnotations());
    analyzer.addBasicPlugin(new GosuAnalyzer());

    return analyzer;
  }

  /**
   * Writes the manifest and then the matching resources to every output.
   */
  private void extractMetadata(Analyzer analyzer) throws Exception {
    final Jar jar = analyzer.getJar();

    // Normalize manifest
    Manifest manifest = jar.getManifest();
    normalizeManifest(manifest);

    // Only rewrite the manifest if it changed
    for (Path output : _outputs) {
      writeManifest(manifest, output.resolve("META-INF/MANIFEST.MF"));
    }

    // Export resources matching the metadata pattern
    for (Map.Entry<String, Resource> entry : jar.getResources().entrySet()) {
      // matches() needs the whole resource path to fit the pattern, not just a part of it.
      if (_metadataPattern.matcher(entry.getKey()).matches()) {
        for (Path output : _outputs) {
          exportEntry(entry, output);
        }
      }
    }
  }

  /**
   * Serializes the manifest to memory first so that it can be compared with the file on disk
   * before anything is written.
   */
  private void writeManifest(Manifest manifest, Path output) throws IOException {
    // Bnd-LastModified is ignored when comparing, we just want to know if the content has changed
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Jar.writeManifest(manifest, out);
    final byte[] content = out.toByteArray();

    if (Files.exists(output) && sameContent(output, content)) {
      LOG.fine("Manifest '" + output + "' did not change, skipping.");
    } else {
      Files.createDirectories(output.getParent());
      Files.write(output, content);
      LOG.fine("Manifest '" + output + "' changed, writing new content.");
    }
  }

  /**
   * Sorting the comma-separated Service-Component paths gives the same text for the same
   * components, so b.xml,a.xml becomes a.xml,b.xml.
   */
  private void normalizeManifest(Manifest manifest) {
    // Sort the DS component paths
    String components = manifest.getMainAttributes().getValue("Service-Component");
    if (components != null && !components.isEmpty()) {
      String names[] = components.split(",");
      Arrays.sort(names);
      components = Processor.append(names);
      manifest.getMainAttributes().putValue("Service-Component", components);
    }
  }

  /**
   * Both sides are decoded with the platform default charset and compared after masking the first
   * Bnd-LastModified header, so a new timestamp alone does not count as a change.
   */
  private boolean sameContent(Path file, byte[] content) throws IOException {
    byte[] orig = Files.readAllBytes(file);
    String origString = replaceLastModifiedTime(new String(orig));
    String newString = replaceLastModifiedTime(new String(content));
    return origString.equals(newString);
  }

  private static Pattern LAST_MODIFIED_PATTERN = Pattern.compile("Bnd-LastModified: [\\d]+");

  private String replaceLastModifiedTime(String input) {
    Matcher matcher = LAST_MODIFIED_PATTERN.matcher(input);
    // Only the first match is masked, which covers one timestamp header per manifest.
    return matcher.replaceFirst("ignored");
  }

  /**
   * Copies one resource to its path under output when it is missing or may be newer, writing only
   * if the bytes differ.
   */
  private void exportEntry(Map.Entry<String, Resource> entry, Path output) throws Exception {
    boolean updated = false;
    Path entryFile = output.resolve(entry.getKey());

    // A resource whose lastModified is 0 has no known time, so it is always compared; otherwise
    // one not newer than the file on disk is skipped.
    if (!Files.exists(entryFile) || entry.getValue().lastModified() == 0
            || entry.getValue().lastModified() > Files.getLastModifiedTime(entryFile).toMillis()) {
      // Create the directory structure
      Files.createDirectories(entryFile.getParent());

      if (Files.exists(entryFile)) {
        byte[] content;
        // The whole resource is read into memory so that it can be compared with the file on disk.
        try (InputStream in = entry.getValue().openInputStream()) {
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          copy(in, out);
          content = out.toByteArray();
        }

        // Do not write if it did not change.
        if (!sameContent(entryFile, content)) {
          Files.write(entryFile, content);
          updated = true;
        }
      } else {
        // It's a new file
        try (InputStream in = entry.getValue().openInputStream()) {
          // The target does not exist on this path, so the copy needs no replace option.
          Files.copy(in, entryFile);
        }
        updated = true;
      }
    }
    if (updated) {
      LOG.fine("Resource file " + entryFile + " changed, writing a new one.");
    } else {
      LOG.fine("Resource file " + entryFile + " did not change, skipping.");
    }
  }

  /**
   * Copies in 4096-byte chunks until read returns -1, and returns the number of bytes copied.
   */
  private long copy(InputStream from, OutputStream to) throws IOException {
    byte[] buf = new byte[4096];
    long total = 0;
    while (true) {
      int r = from.read(buf);
      if (r == -1) {
        break;
      }
      to.write(buf, 0, r);
      total += r;
    }
    return total;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the generator's settings; the lists start empty and each with... call adds to them.
   */
  public static class Builder {
    private Path _base;
    private Path _dot;
    private Properties _instructions = new Properties();
    private List<Path> _embeddedDependencies = new ArrayList<>();
    private List<Jar> _classpath = new ArrayList<>();
    private List<Path> _outputs = new ArrayList<>();
    private Pattern _metadataPattern;

    public Builder withBase(Path base) {
      _base = base;
      return this;
    }

    public Builder withOutput(Path output) {
      _outputs.add(output);
      return this;
    }

    /**
     * The regex is compiled here, so an invalid pattern fails at this call instead of during
     * generation.
     */
    public Builder withMetadataPattern(String regex) {
      this._metadataPattern = Pattern.compile(regex);
      return this;
    }

    public Builder withInstructions(Path... instructions) throws IOException {
      withInstructions(Arrays.asList(instructions));
      return this;
    }

    /**
     * Files are loaded in the given order into one Properties, so a key in a later file overrides
     * the same key in an earlier one.
     */
    public Builder withInstructions(List<Path> instructions) throws IOException {
      for (Path p : instructions) {
        try (InputStream in = Files.newInputStream(p)) {
          _instructions.load(in);
        }
      }
      return this;
    }

    public Builder withInstructions(java.util.Map<String, String> instructions) throws IOException {
      _instructions.putAll(instructions);
      return this;
    }
    
    public Builder withInstruction(String key, String value) throws IOException {
      _instructions.put(key, value);
      return this;
    }
    
    public Builder withClassPath(Path... entries) throws IOException {
      withClassPath(Arrays.asList(entries));
      return this;
    }

    public Builder withClassPath(List<Path> entries) throws IOException {
      for (Path p : entries) {
        // Each class path entry is opened as a bnd Jar named after its file name.
        _classpath.add(new Jar(p.getFileName().toString(), p.toFile()));
      }
      return this;
    }

    public Builder withBundleClasses(Path dot) {
      this._dot = dot;
      return this;
    }

    public Builder withEmbeddedDependencies(List<Path> embeddedDependencies) throws IOException {
      this._embeddedDependencies.addAll(embeddedDependencies);
      return this;
    }

    /**
     * No field is checked here; any value never set is passed on as null.
     */
    public MetadataGenerator build() {
      return new MetadataGenerator(_base, _dot, _instructions, _classpath, _outputs, _metadataPattern, _embeddedDependencies);
    }
  }

  /**
   * Copy all dependencies specified with {@link Constants#EMBED_DEPENDENCIES_INSTRUCTION}.
   *
   * @throws IOException
   */
  public void copyEmbeddedDependenciesToBundle() throws IOException {
    for (Path source : _embeddedDependencies) {
      Path target = _dot.resolve(source.getFileName());
      // The copy is skipped only when both files exist and the target is not older than the
      // source; otherwise the target is overwritten.
      if (Files.isRegularFile(source) && Files.isRegularFile(target) && Files.getLastModifiedTime(target).toMillis() >= Files.getLastModifiedTime(source).toMillis()) {
        // Ok
      } else {
        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}
