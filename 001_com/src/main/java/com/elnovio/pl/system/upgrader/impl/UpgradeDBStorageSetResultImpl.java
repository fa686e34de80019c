/*
 * Concrete storage-set result entity, adding nothing to its generated stub.
 */
package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.pl.system.upgrader.UpgradeDBStorageSetResult;
import com.elnovio.pl.system.upgrader.gen.UpgradeDBStorageSetResultStub;

public class UpgradeDBStorageSetResultImpl  extends UpgradeDBStorageSetResultStub  implements UpgradeDBStorageSetResult

{
}
