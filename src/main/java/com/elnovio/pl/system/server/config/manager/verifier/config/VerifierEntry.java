/*
 * Holds one path pattern together with the verifier and the two digesters that apply to it. The
 * pattern and digesters are fixed at construction, while the verifier can be replaced later
 * through setVerifier.
 */
package com.elnovio.pl.system.server.config.manager.verifier.config;

import com.elnovio.pl.system.server.config.manager.digester.FileDigester;
import com.elnovio.pl.system.server.config.manager.digester.SubstitutedFileDigester;
import com.elnovio.pl.system.server.config.manager.verifier.ConfigContentVerifier;

/**
 * A class that associates a Verifier class with a config path pattern.
 */
public class VerifierEntry {
  private final String pattern;
  private ConfigContentVerifier verifier;
  private final FileDigester digester;
  private final SubstitutedFileDigester substitutedDigester;

  public VerifierEntry(final String pattern, final ConfigContentVerifier verifier,
                       final FileDigester digester, final SubstitutedFileDigester substitutedDigester) {
    this.pattern = pattern;
    this.verifier = verifier;
    this.digester = digester;
    this.substitutedDigester = substitutedDigester;
  }

  public String getPattern() {
    return pattern;
  }

  public ConfigContentVerifier getVerifier() {
    return verifier;
  }

  /**
   * The only mutator; callers holding this entry see the new verifier from then on.
   */
  public void setVerifier(final ConfigContentVerifier verifier) {
    this.verifier = verifier;
  }

  public FileDigester getDigester() {
    return digester;
  }

  public SubstitutedFileDigester getSubstitutedDigester() {
    return substitutedDigester;
  }

}
