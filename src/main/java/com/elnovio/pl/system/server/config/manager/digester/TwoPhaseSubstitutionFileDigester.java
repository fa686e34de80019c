/*
 * Splits digesting into two calls for files with a registered property substitutor.
 * calculateFileDigest stores their compressed content, and calculateSubstitutedFileDigest later
 * decompresses it, substitutes properties and digests the result. Files without a substitutor are
 * digested in the first call, and the second call passes their value through unchanged. Verifier
 * entries are checked in list order, and the first whose pattern matches the path chooses the
 * digester.
 */
package com.elnovio.pl.system.server.config.manager.digester;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.commons.util.CompressionUtils;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutor;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutorImpl;
import com.elnovio.pl.external.configuration.PropertySubstitutor;
import com.elnovio.pl.system.server.config.manager.verifier.config.VerifierEntry;
import com.elnovio.pl.system.server.config.manager.verifier.config.VerifierListProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.util.Optional;

/**
 * TwoPhaseSubstitutionFileDigester
 * Files with a registered substitutor are compressed instead of digested. Such compressed data can later be
 * decompressed, resolved via the substitution mechanism and digested with the matching verifier's substituted
 * digester (or the default one). Files without a substitutor are digested with the matching verifier's digester,
 * or with the default digester if no verifier matches.
 */
public class TwoPhaseSubstitutionFileDigester implements FileDigester {
  private final VerifierListProvider verifierListProvider;
  private CompressingFileDigester compressingFileDigester;
  private FileDigester defaultFileDigester;
  private SubstitutedFileDigester substitutedDefaultDigester;
  /**
   * Both phases look up the substitutor at call time, so a path must have the same registration in
   * both for the second phase to receive the form it expects.
   */
  private final ExternalPropertySubstitutor substitutorApi = ExternalPropertySubstitutorImpl.getInstance();

  public TwoPhaseSubstitutionFileDigester(VerifierListProvider verifierListProvider) {
    this.verifierListProvider = verifierListProvider;
    defaultFileDigester = new DefaultFileDigester();
    compressingFileDigester = new CompressingFileDigester();
    substitutedDefaultDigester = new SubstitutedDefaultFileDigester();
  }

  @Override
  public byte[] calculateFileDigest(DigestSource source) {
    final Path path = source.getPath();
    // Registered paths skip the verifiers; their compressed content is the first-phase result.
    if (substitutorApi.findRegisteredSubstitutorByPath(path).isPresent()) {
      return compressingFileDigester.calculateFileDigest(source);
    }
    final FileSystem fileSystem = path.getFileSystem();
    // First matching entry wins, so later entries with overlapping patterns are never reached for
    // that path.
    for (VerifierEntry entry : verifierListProvider.getVerifiers()) {
      if (fileSystem.getPathMatcher(entry.getPattern()).matches(path)) {
        return entry.getDigester().calculateFileDigest(source);
      }
    }
    return defaultFileDigester.calculateFileDigest(source);
  }

  /**
   * Expects the source's bytes to be the first-phase output for the same path. With a substitutor,
   * the compressed bytes are restored to the original text, substituted, and reduced to a digest
   * by the matching verifier's substituted digester, or by MD5 to 16 bytes. Without one, the
   * first-phase value, such as a 16-byte MD5, comes back unchanged.
   */
  public byte[] calculateSubstitutedFileDigest(DigestSource source) {
    final Path path = source.getPath();
    byte[] bytes = source.asByteArray();
    final Optional<PropertySubstitutor> suitableSubstitutorByPath = substitutorApi.findRegisteredSubstitutorByPath(path);
    if (suitableSubstitutorByPath.isPresent()) {
      // Reverses the compression applied by calculateFileDigest through CompressingFileDigester.
      bytes = CompressionUtils.decompress(bytes);

      final InputStream substitute = substitutorApi.substitute(
          source.getPath().getFileName().toString(),
          new ByteArrayInputStream(bytes),
          suitableSubstitutorByPath.get());
      final FileSystem fileSystem = path.getFileSystem();
      for (VerifierEntry entry : verifierListProvider.getVerifiers()) {
        if (fileSystem.getPathMatcher(entry.getPattern()).matches(path)) {
          return entry.getSubstitutedDigester().calculateFileDigest(substitute);
        }
      }
      return substitutedDefaultDigester.calculateFileDigest(substitute);
    }
    // No substitutor: the first phase already produced the final value, so it is returned as
    // given.
    return bytes;
  }

  @VisibleForTesting
  void setCompressingFileDigester(CompressingFileDigester compressingFileDigester) {
    this.compressingFileDigester = compressingFileDigester;
  }

  @VisibleForTesting
  void setDefaultFileDigester(FileDigester defaultFileDigester) {
    this.defaultFileDigester = defaultFileDigester;
  }

  /**
   * Test hook for the second-phase fallback used when no verifier pattern matches.
   */
  @VisibleForTesting
  void setSubstitutedDefaultDigester(SubstitutedFileDigester substitutedDefaultDigester) {
    this.substitutedDefaultDigester = substitutedDefaultDigester;
  }
}
