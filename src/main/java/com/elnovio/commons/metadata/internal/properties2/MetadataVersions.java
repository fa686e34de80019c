package com.elnovio.commons.metadata.internal.properties2;

import com.elnovio.commons.metadata.internal.version.MetadataVersionProvider;

/**
 * The platform, application and extensions versions of a metadata set. The platform major version
 * is also given boxed, so that a version that was never recorded comes back as null.
 */
public interface MetadataVersions extends MetadataVersionProvider {

  Integer getPlatformMajorVersionInteger();

}
