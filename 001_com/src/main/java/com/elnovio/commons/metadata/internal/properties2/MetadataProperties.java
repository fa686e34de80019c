/*
 * Read-only access to a table prefix and four integer version numbers of metadata.
 */
package com.elnovio.commons.metadata.internal.properties2;

public interface MetadataProperties
{
    public String getTablePrefix();
    public int getMajorVersion();
    public int getMinorVersion();
    public int getPlatformVersion();
    public int getExtensionsVersion();
}
