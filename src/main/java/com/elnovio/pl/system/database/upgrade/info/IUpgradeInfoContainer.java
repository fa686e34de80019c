package com.elnovio.pl.system.database.upgrade.info;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;

import java.util.List;

/**
 * An upgrade report item whose children get a page of their own, titled by getContainmentTitle.
 */
interface IUpgradeInfoContainer<CT> {
  List<CT> getChildren();

  String getContainmentTitle();

  /** The page of the children, or null while it has not been built. */
  HtmlPage getPage();

  void setPage(HtmlPage page);

  /** Adds the columns the container puts before the children's own columns. */
  void addColumnsBasedOnContainer(UpgradeInfoPagePrinter printer, UpgradeInstanceInfo upgradeInstanceInfo, HtmlTableBuilder<CT> tableBuilder);
}
