/*
 * Wraps content to be digested, either read from disk by path or supplied as in-memory bytes under
 * a path name. It hands that content out as a byte array, as a raw stream, or as a stream passed
 * through a property substitutor registered for the path. The path is always set; the bytes are
 * set only for provided sources, and when present every accessor uses them instead of the disk.
 */
package com.elnovio.pl.system.server.config.manager.digester;

import com.elnovio.pl.external.configuration.ExternalPropertySubstitutor;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutorImpl;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.pl.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

public class DigestSource {

  private final Path path;
  private final byte[] bytes;

  /**
   * Disk-backed source: content is read from the path again on each access, so later file changes
   * are seen.
   */
  public static DigestSource createPathSource(Path path) {
    Objects.requireNonNull(path);
    return new DigestSource(path, null);
  }

  /**
   * Source whose content is the given array; the path only names it for substitutor lookup and
   * verifier pattern matching.
   */
  public static DigestSource createProvidedFileSource(String path, byte[] bytes) {
    Objects.requireNonNull(bytes);
    Objects.requireNonNull(path);
    return new DigestSource(FileUtil.createPath(path), bytes);
  }

  private DigestSource(Path path, byte[] bytes) {
    this.bytes = bytes;
    this.path = path;
  }

  public byte[] asByteArray() {
    if (bytes != null) return bytes;
    try {
      return FileUtil.readBytes(path);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public InputStream asInputStream() {
    if (bytes != null) return new ByteArrayInputStream(bytes);
    try {
      return Files.newInputStream(path);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns empty when no substitutor is registered for the path; otherwise the substituted
   * content as a stream, with the file name alone passed as its name.
   */
  public Optional<InputStream> asSubstitutedInputStream() {
    final ExternalPropertySubstitutor substitutorApi = ExternalPropertySubstitutorImpl.getInstance();
    if (bytes != null) {
      return substitutorApi.findRegisteredSubstitutorByPath(path)
          .map(s -> substitutorApi.substitute(path.getFileName().toString(), new ByteArrayInputStream(bytes), s));
    } else {
      return substitutorApi.findRegisteredSubstitutorByPath(path).map(
          s -> {
            InputStream inputStream = null;
            try {
              inputStream = Files.newInputStream(path);
            } catch (IOException e) {
              PLLoggerCategory.CONFIG.error(
                  "An error during attempt to substitute configuration " + path + ". Resuming without substitution.",
                  e
              );
            }
            return substitutorApi.substitute(path.getFileName().toString(), inputStream, s);
          }
      );
    }
  }

  public Path getPath() {
    return path;
  }

  /**
   * A path source and a provided source with the same path are unequal because one holds null
   * bytes; provided sources compare by array content, not identity.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DigestSource that = (DigestSource) o;
    if (!path.equals(that.path)) return false;
    return Arrays.equals(bytes, that.bytes);
  }

  @Override
  public int hashCode() {
    int result = path.hashCode();
    result = 31 * result + Arrays.hashCode(bytes);
    return result;
  }
}
