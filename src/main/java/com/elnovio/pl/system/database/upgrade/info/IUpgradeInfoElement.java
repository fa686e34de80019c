package com.elnovio.pl.system.database.upgrade.info;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;

/**
 * One row of an upgrade report table. It adds the columns that show rows of its kind.
 */
interface IUpgradeInfoElement<T> {
  String getLabel();

  void addColumns(UpgradeInfoPagePrinter printer, UpgradeInstanceInfo upgradeInstanceInfo, HtmlTableBuilder<T> tableBuilder);
}
