/*
 * Declares domain-level operations on archive failures, published to Gosu: counting them, listing
 * up to maxRecords root infos that have failures, and clearing them.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.RootInfo;

import gw.lang.PublishInGosu;

import java.util.List;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface ArchiveFailurePublicMethods {
    public int getFailureCount();
    public List<RootInfo> getFirstRootInfosWithFailure(int maxRecords);
    public void clearFailures();
}
