package com.elnovio.pl.system.database.upgrade.info;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * An upgrade report item that ran SQL statements, kept in run order; they are shown on its
 * children page.
 */
abstract class UpgradeStatementInfoContainer<T> implements IUpgradeInfoContainer<UpgradeStatementInfo<T>> {
  private final List<UpgradeStatementInfo<T>> _statements = new ArrayList<>();
  private HtmlPage _childPage;

  /** Names this item in page titles and in the Source column of the statements per table. */
  protected abstract String getContainerNameForTitle();

  void addStatement(UpgradeStatementInfo<T> statement) {
    _statements.add(statement);
  }

  @Override
  public List<UpgradeStatementInfo<T>> getChildren() {
    return _statements;
  }

  @Override
  public String getContainmentTitle() {
    return "Statements of " + getContainerNameForTitle();
  }

  @Override
  public HtmlPage getPage() {
    return _childPage;
  }

  @Override
  public void setPage(HtmlPage page) {
    // The page may be set only once.
    assert _childPage == null;
    _childPage = page;
  }

  @Override
  public void addColumnsBasedOnContainer(UpgradeInfoPagePrinter printer, UpgradeInstanceInfo upgradeInstanceInfo, HtmlTableBuilder<UpgradeStatementInfo<T>> tableBuilder) {
    // Nothing
  }
}
