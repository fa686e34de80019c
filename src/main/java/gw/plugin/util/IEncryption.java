/*
 * Declares a plugin contract, published to Gosu and marked MultiplePlugin, that pairs string
 * encrypt and decrypt methods with a way to size encrypted output from a cleartext length and a
 * string identifying the implementation.
 */
package gw.plugin.util;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.integration.plugins.internal.MultiplePlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@MultiplePlugin
@PublishInGosu
public interface IEncryption extends InternalPlugin {

  @Scriptable
  java.lang.String encrypt(java.lang.String str);

  @Scriptable
  java.lang.String decrypt(java.lang.String str);

  @Scriptable
  int getEncryptedLength(int cleartextLength);

  @Scriptable
  java.lang.String getEncryptionIdentifier();

}
