/*
 * Concrete storage-set column entity, adding nothing to its generated stub.
 */
package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.pl.system.upgrader.UpgradeDBStorageSetColumn;
import com.elnovio.pl.system.upgrader.gen.UpgradeDBStorageSetColumnStub;

public class UpgradeDBStorageSetColumnImpl  extends UpgradeDBStorageSetColumnStub  implements UpgradeDBStorageSetColumn

{
}
