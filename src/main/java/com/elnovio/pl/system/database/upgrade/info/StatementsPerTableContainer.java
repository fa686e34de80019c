/*
 * Groups the upgrade statements run against one table and turns them into a report page with
 * optional tuning suggestions. The constructor wraps each statement with this object as its owning
 * container, and the wrapped list serves as the page's rows. buildPagesForContainerInfo calls
 * analyze, which scans the statements in order for UPDATEs not separated by an INSERT-SELECT and
 * for an UPDATE that follows an INSERT-SELECT. analyze caches these findings, and
 * buildPagesForContainerInfo hands them to the printer as a bulleted panel. The page reference may
 * be set once, and the extra Source column points each row at its statement's own parent container
 * page when the printer has one.
 */
package com.elnovio.pl.system.database.upgrade.info;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlListBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPrintableChunk;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableColumnOperation;

import gw.api.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatementsPerTableContainer implements IUpgradeInfoContainer<UpgradeStatementInfoWrapper> {
  private final String _tableName;
  /**
   * Wrappers keep the order of the input list, and analyze depends on that order.
   */
  private final List<UpgradeStatementInfoWrapper> _statements;
  /**
   * Null until setPage assigns it once.
   */
  private HtmlPage _childPage;
  /**
   * Filled by the first analyze call and returned unchanged by every later call.
   */
  private List<AnalysisResult> _analysisResults;

  /**
   * The input list is read only here, so later changes to it don't reach this container.
   */
  StatementsPerTableContainer(String tableName, List<UpgradeStatementInfo> statements) {
    _tableName = tableName;
    _statements = new ArrayList<UpgradeStatementInfoWrapper>(statements.size());
    for (UpgradeStatementInfo statement : statements) {
      _statements.add(new UpgradeStatementInfoWrapper(this, statement));
    }
  }

  public String getTableName() {
    return _tableName;
  }

  @Override
  public String getContainmentTitle() {
    return "Statements for table " + _tableName;
  }

  @Override
  public HtmlPage getPage() {
    return _childPage;
  }

  @Override
  public void setPage(HtmlPage page) {
    assert _childPage == null;
    _childPage = page;
  }

  @Override
  public List<UpgradeStatementInfoWrapper> getChildren() {
    return _statements;
  }

  /**
   * Adds one Source column naming each statement's own parent container: blank when there is none,
   * a link when the printer has mapped that container to a page, and plain text otherwise.
   */
  @Override
  public void addColumnsBasedOnContainer(final UpgradeInfoPagePrinter printer, UpgradeInstanceInfo upgradeInstanceInfo,
      HtmlTableBuilder<UpgradeStatementInfoWrapper> tableBuilder) {
    tableBuilder.addColumn(printer.getBuilderFactory().newTableColumnBuilder()
        .withLabel("Source")
        .withOperation(new HtmlTableColumnOperation<UpgradeStatementInfoWrapper>() {
          public HtmlPrintableChunk getColumnValue(UpgradeStatementInfoWrapper upgradeStatementInfoWrapper) {
            UpgradeStatementInfoContainer container = upgradeStatementInfoWrapper.getStatement().getParent();
            if (container == null) {
              return printer.getBuilderFactory().newStringLiteral("");
            }
            String containerName = container.getContainerNameForTitle();
            HtmlPage containerPage = printer.getContainerToPage().get(container);
            if (containerPage == null) {
              return printer.getBuilderFactory().newStringLiteral(containerName);
            } else {
              return printer.getBuilderFactory().newLinkBuilder().withLinkText(containerName).withLinkPage(containerPage).build();
            }
          }

          public boolean shouldHighlight(UpgradeStatementInfoWrapper upgradeStatementInfoWrapper) {
            return false;
          }

          public String getColumnTooltip(UpgradeStatementInfoWrapper upgradeStatementInfoWrapper) {
            return null;
          }
        }).build());
  }

  /**
   * Passes null as the extra panel when analysis finds nothing; otherwise each finding's message
   * becomes one bullet in a panel headed by a size-2 header.
   */
  public void buildPagesForContainerInfo(final UpgradeInfoPagePrinter printer) {
    List<AnalysisResult> analysisResults = analyze();
    if (analysisResults.isEmpty()) {
      printer.buildPagesForContainerInfo(this, null);
    } else {
      HtmlListBuilder perfSuggestionList = printer.getBuilderFactory().newListBuilder().withType(HtmlListBuilder.Type.unordered);
      for (AnalysisResult analysisResult : analysisResults) {
        perfSuggestionList.addStringLiteral(analysisResult.getMessage());
      }
      printer.buildPagesForContainerInfo(this,
          printer.getBuilderFactory().newTextPanelBuilder()
              .addHeader(printer.getBuilderFactory().newHeaderBuilder().withHeaderSize(2).withText("Potential performance improvements").build())
              .withTitle("Potential performance improvements")
              .addList(perfSuggestionList.build())
              .build());
    }
  }

  /**
   * Walks the statements once, tracking the last UPDATE and the last INSERT-SELECT; other
   * statement types leave that state untouched. Trace for U1, U2, U3, I1, U4, U5: U2 opens a
   * MultipleUpdates result (U1, U2) that U3 joins. I1 clears the pending UPDATE. U4 yields
   * InsertSelectThenUpdate (I1, U4) and becomes the new pending UPDATE. U5 then opens
   * MultipleUpdates (U4, U5).
   */
  public List<AnalysisResult> analyze() {
    if (_analysisResults == null) {
      _analysisResults = new ArrayList<AnalysisResult>();
      AnalysisResult previousAnalysisResult = null;
      UpgradeStatementInfoWrapper previousUpdateOfInterest = null;
      UpgradeStatementInfoWrapper previousInsertSelectOfInterest = null;
      for (UpgradeStatementInfoWrapper statement : _statements) {
        if (statement.getStatement().getStatementType() == StatementType.Update) {
          // An INSERT-SELECT was seen since the last match, so this UPDATE pairs with it and
          // starts a fresh UPDATE run.
          if (previousInsertSelectOfInterest != null) {
            _analysisResults.add(new AnalysisResult(PerfImprovementType.InsertSelectThenUpdate, previousInsertSelectOfInterest, statement));
            previousAnalysisResult = null;
            previousInsertSelectOfInterest = null;
            previousUpdateOfInterest = statement;
          } else if (previousUpdateOfInterest == null) {
            previousUpdateOfInterest = statement;
          } else if (previousAnalysisResult != null) {
            assert previousAnalysisResult.getSuggestedImprovementType() == PerfImprovementType.MultipleUpdates : previousAnalysisResult.getSuggestedImprovementType();
            previousAnalysisResult.addOtherStatement(statement);
          } else {
            previousAnalysisResult = new AnalysisResult(PerfImprovementType.MultipleUpdates, previousUpdateOfInterest, statement);
            _analysisResults.add(previousAnalysisResult);
          }
        } else if (statement.getStatement().getStatementType() == StatementType.InsertSelect) {
          // Ends the pending UPDATE run; previousAnalysisResult stays set, but the next UPDATE
          // takes the first branch, which clears it before anything can be appended to the old
          // result.
          previousUpdateOfInterest = null;
          previousInsertSelectOfInterest = statement;
        }
      }
    }
    return _analysisResults;
  }

  enum PerfImprovementType {
    MultipleUpdates,
    InsertSelectThenUpdate
  }

  /**
   * One suggestion: a source statement plus one or more related statements, rendered to text by
   * getMessage.
   */
  public static class AnalysisResult {
    private final PerfImprovementType _suggestedImprovementType;
    private final UpgradeStatementInfoWrapper _sourceStatement;
    private final List<UpgradeStatementInfoWrapper> _otherStatements;

    private AnalysisResult(PerfImprovementType suggestedImprovementType, UpgradeStatementInfoWrapper sourceStatement, UpgradeStatementInfoWrapper... otherStatements) {
      _suggestedImprovementType = suggestedImprovementType;
      _sourceStatement = sourceStatement;
      // Copies the varargs into an ArrayList because the list from Arrays.asList is fixed-size and
      // addOtherStatement appends to this one.
      _otherStatements = new ArrayList<UpgradeStatementInfoWrapper>(Arrays.asList(otherStatements));
    }

    PerfImprovementType getSuggestedImprovementType() {
      return _suggestedImprovementType;
    }

    UpgradeStatementInfoWrapper getSourceStatement() {
      return _sourceStatement;
    }

    void addOtherStatement(UpgradeStatementInfoWrapper otherStatement) {
      _otherStatements.add(otherStatement);
    }

    List<UpgradeStatementInfoWrapper> getOtherStatements() {
      return _otherStatements;
    }

    /**
     * MultipleUpdates lists the source and then each other statement, comma-separated;
     * InsertSelectThenUpdate names the UPDATE first and expects exactly one other statement.
     */
    public String getMessage() {
      StringBuilder message = new StringBuilder();
      switch (_suggestedImprovementType) {
        case MultipleUpdates: {
          message.append("Consider merging multiple UPDATE statements (");
          appendStatementInfo(message, _sourceStatement);
          for (UpgradeStatementInfoWrapper statement : _otherStatements) {
            message.append(", ");
            appendStatementInfo(message, statement);
          }
          message.append(").");
          break;
        }
        case InsertSelectThenUpdate: {
          assert _otherStatements.size() == 1 : _otherStatements;
          // The source statement is the INSERT-SELECT; the other statement is the UPDATE that follows it
          message.append("Consider doing your UPDATE statement (");
          appendStatementInfo(message, _otherStatements.get(0));
          message.append(") before your INSERT-SELECT statement (");
          appendStatementInfo(message, _sourceStatement);
          message.append(").");
          break;
        }
        default: {
          // Reached only if an enum value is added without a matching case here.
          throw new IllegalStateException("Unknown perf improvement type: " + _suggestedImprovementType);
        }
      }
      return message.toString();
    }

    /**
     * The parent container's title starts the text; statements without a parent container get an
     * empty title.
     */
    private void appendStatementInfo(StringBuilder message, UpgradeStatementInfoWrapper statement) {
      UpgradeStatementInfoContainer parent = statement.getStatement().getParent();
      // Each entry reads like "title (started at: ...; duration: 12 s; row count: 500)", with the
      // start time in MM/dd/yy HH:mm:ss form.
      message.append(parent == null ? "" : parent.getContainerNameForTitle())
          .append(" (started at: ").append(StringUtil.formatDate(statement.getStartTime(), "MM/dd/yy HH:mm:ss"))
          .append("; duration: ").append(statement.getExecDurationInSeconds()).append(" s")
          .append("; row count: ").append(statement.getStatement().getAffectedRowCount())
          .append(")");
    }
  }
}
