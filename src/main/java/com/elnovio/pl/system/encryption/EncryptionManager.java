package com.elnovio.pl.system.encryption;

import gw.plugin.util.IEncryption;

/**
 * The encryption plugins the server knows, held in PLDependencies.
 */
public interface EncryptionManager {
  /**
   * True when an encryption plugin is configured.
   */
  boolean isEncryptionSupported();

  String getConfiguredEncryptionId();

  IEncryption getCurrentEncryption();

  IEncryption getEncryptionById(String encryptionId);

  boolean hasEncryption(String encryptionId);
}
