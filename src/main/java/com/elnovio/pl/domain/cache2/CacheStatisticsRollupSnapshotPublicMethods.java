/*
 * This Gosu-published domain interface for cache statistics rollup snapshots redeclares getCSVLine
 * from the inherited snapshot data type, so it belongs to the entity's public methods.
 */
package com.elnovio.pl.domain.cache2;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.cache2.CacheStatisticsRollupSnapshotData;

import gw.lang.PublishInGosu;

@EntityInterface(InterfaceVisibility.DOMAIN)
@PublishInGosu
public interface CacheStatisticsRollupSnapshotPublicMethods extends CacheStatisticsRollupSnapshotData {
    @Override
    public String getCSVLine();
}
