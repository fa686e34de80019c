/*
 * Entity interface joining the generated datamodel-version accessors with a metadata version
 * provider and a version string.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.commons.metadata.internal.version.MetadataVersionProvider;
import com.elnovio.pl.domain.archiving.gen.UpgradeDatamodelInfoStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface UpgradeDatamodelInfo extends UpgradeDatamodelInfoStubI, MetadataVersionProvider {

  String getVersionString();

}
