package com.elnovio.pl.external.configuration;

/**
 * Implement specific instance of this interface to retrieve values of properties externalized from server configuration for the purpose of substitution during boot.
 * <b>Note</b>: This lookup should not depend on any part of GW Server. It should only rely on internal JDK-classes and properties set in system.
 */
public interface ExternalConfigurationProvider {
  
  /**
   * A provider that knows no keys. Every lookup returns null, so only placeholders with a default
   * value are replaced.
   */
  public static final ExternalConfigurationProvider NO_OP_PROVIDER = (String namespace, String key) -> null;
  
  /**
   * Lookup the value of a specific property key in the source.
   * 
   * @param namespace to restrict the lookup. 
   * @param key The key of a property.
   * @return The value of the property as {@link String} or null.
   */
  public String lookupValue(String namespace, String key);

}
