package com.elnovio.pl.system.server.config.manager.digester;

import com.elnovio.pl.system.server.config.manager.verifier.config.VerifierEntry;
import com.elnovio.pl.system.server.config.manager.verifier.config.VerifierListProvider;

import java.io.InputStream;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.util.Optional;

/**
 * DispatchingFileDigester It utilizes the VerifierListProvider to obtain a list of verifiers. If there is a suitable
 * PathMatcher for the given file, the digestion of that file uses its corresponding verifier. If no match is found, the
 * default digester is used for digesting.
 */
public class DispatchingFileDigester implements FileDigester {
  private final VerifierListProvider verifierListProvider;
  private SubstitutedFileDigester substitutedDefaultDigester;
  FileDigester defaultFileDigester;

  public DispatchingFileDigester(VerifierListProvider verifierListProvider) {
    this.verifierListProvider = verifierListProvider;
    defaultFileDigester = new DefaultFileDigester();
    substitutedDefaultDigester = new SubstitutedDefaultFileDigester();
  }

  /**
   * Verifiers are tried in list order and the first matching pattern wins. When a substitutor is
   * registered for the path, the substituted contents are digested in place of the raw file.
   */
  @Override
  public byte[] calculateFileDigest(DigestSource source) {
    final Path path = source.getPath();
    final Optional<InputStream> substitutedStream = source.asSubstitutedInputStream();
    final FileSystem fileSystem = path.getFileSystem();
    for (VerifierEntry entry : verifierListProvider.getVerifiers()) {
      // getPathMatcher expects a "syntax:pattern" string such as "glob:*.xml" and throws
      // IllegalArgumentException for any other form.
      if (fileSystem.getPathMatcher(entry.getPattern()).matches(path)) {
        return substitutedStream.isPresent()
            ? entry.getSubstitutedDigester().calculateFileDigest(substitutedStream.get())
            : entry.getDigester().calculateFileDigest(source);
      }
    }
    // No verifier matched, so the MD5 digesters are used.
    return substitutedStream.isPresent()
        ? substitutedDefaultDigester.calculateFileDigest(substitutedStream.get())
        : defaultFileDigester.calculateFileDigest(source);
  }
}
