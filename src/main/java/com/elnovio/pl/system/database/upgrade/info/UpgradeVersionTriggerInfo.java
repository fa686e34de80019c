/*
 * Represents one version trigger run within an upgrade phase for the HTML upgrade report, holding
 * its fully qualified name, description and start and end times. The parent phase supplies both
 * the sibling list used for the duration total and the owning upgrade instance. That instance is
 * where a DBMS dump for this trigger is looked up by fully qualified name. Statement-level details
 * come from the UpgradeStatementInfoContainer superclass, whose title is taken from
 * getContainerNameForTitle. addColumns defines how a trigger row appears in a phase's child table.
 */
package com.elnovio.pl.system.database.upgrade.info;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPrintableChunk;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlSimpleTableColumnOperationBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableColumnOperation;
import com.elnovio.pl.system.database.schema.UpgraderInstrumentation;

import entity.UpgradeVTDBMSDump;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

final class UpgradeVersionTriggerInfo extends UpgradeStatementInfoContainer<UpgradeVersionTriggerInfo> implements IUpgradeInfoElement<UpgradeVersionTriggerInfo>, IStartAndEndTimeProvider
{
  @NotNull
  private final UpgradePhaseInfo<UpgradeVersionTriggerInfo> _phase;

  @NotNull
  private final String _name;

  @NotNull
  private final String _description;

  @NotNull
  private final Date _startTime;

  @NotNull
  private final Date _endTime;

  UpgradeVersionTriggerInfo(@NotNull UpgradePhaseInfo<UpgradeVersionTriggerInfo> phase, @NotNull String name, @NotNull String description, @NotNull Date startTime, @NotNull Date endTime)
  {
    _phase = phase;
    _name = name;
    _description = description;
    _startTime = startTime;
    _endTime = endTime;
  }

  @NotNull
  public UpgradePhaseInfo<UpgradeVersionTriggerInfo> getPhase()
  {
    return _phase;
  }

  @NotNull
  public String getFullyQualifiedName()
  {
    return _name;
  }

  @NotNull
  public String getShortName()
  {
    // The displayed name is derived from the fully qualified one by UpgraderInstrumentation; the
    // label, the container title and the Short Name column all use it.
    return UpgraderInstrumentation.getVersionActionShortName(_name);
  }

  @NotNull
  public String getDescription()
  {
    return _description;
  }

  @Override
  @NotNull
  public Date getStartTime()
  {
    return _startTime;
  }

  @Override
  @NotNull
  public Date getEndTime()
  {
    return _endTime;
  }

  @Override
  @NotNull
  public Integer getExecDurationInSeconds()
  {
    // The cast applies before the division, so this is whole seconds truncated toward zero; for
    // example, 2,999 ms gives 2. The result is never null here, so callers can unbox it directly.
    return (int) (_endTime.getTime() - _startTime.getTime()) / 1000;
  }

  @Override
  @NotNull
  public Integer getTotalAnalyzedDurationOfParentContainer()
  {
    int total = 0;
    // Sums the durations of all triggers in the parent phase, this one included. The unboxing
    // relies on each duration being non-null.
    for (UpgradeVersionTriggerInfo versionTriggerInfo : getPhase().getChildren())
    {
      total += versionTriggerInfo.getExecDurationInSeconds();
    }
    return total;
  }

  @Override
  @NotNull
  protected String getContainerNameForTitle()
  {
    return "Version Trigger " + getShortName();
  }

  @Override
  @NotNull
  public String getLabel()
  {
    return getShortName();
  }

  @Override
  public void addColumns(final UpgradeInfoPagePrinter printer, UpgradeInstanceInfo upgradeInstanceInfo, HtmlTableBuilder<UpgradeVersionTriggerInfo> tableBuilder)
  {
    // Columns are added in this order: short name, DBMS report link, the printer's optional
    // maybeAddAWRColumn column, start, end and duration, then description.
    tableBuilder
      .addColumn(printer.getBuilderFactory().newTableColumnBuilder()
        .withLabel("Short Name")
        .withSortable(false)
        .withSearchable(true)
        .withOperation(new HtmlTableColumnOperation<UpgradeVersionTriggerInfo>()
        {
          @Override
          public HtmlPrintableChunk getColumnValue(UpgradeVersionTriggerInfo tableObject)
          {
            final String shortName = tableObject.getShortName();
            final HtmlPage page = tableObject.getPage();
            // A trigger whose child page was never set shows its short name as plain text instead
            // of a link.
            if (page == null)
            {
              return printer.getBuilderFactory().newStringLiteral(shortName);
            }
            else
            {
              return printer.getBuilderFactory().newLinkBuilder().withLinkText(shortName).withLinkPage(page).build();
            }
          }

          @Override
          public boolean shouldHighlight(UpgradeVersionTriggerInfo tableObject)
          {
            return false;
          }

          @Override
          public String getColumnTooltip(UpgradeVersionTriggerInfo tableObject)
          {
            return "Fully qualified name: "+ tableObject.getFullyQualifiedName();
          }
        })
        .build())
      .addColumn(printer.getBuilderFactory().newTableColumnBuilder()
        .withLabel("DBMS-specific report")
        .withSortable(false)
        .withSearchable(false)
        .withOperation(new HtmlTableColumnOperation<UpgradeVersionTriggerInfo>()
        {
          @Override
          public HtmlPrintableChunk getColumnValue(UpgradeVersionTriggerInfo tableObject)
          {
            // The dump is keyed by the fully qualified name, not the short name shown in the
            // previous column.
            final UpgradeVTDBMSDump dbmsDump = tableObject.getPhase().getUpgradeInstanceInfo().getDBMSDump(tableObject.getFullyQualifiedName());

            if (dbmsDump == null)
            {
              // A single space keeps the cell non-empty when this trigger has no dump.
              return printer.getBuilderFactory().newStringLiteral(" ");
            }

            return printer.getBuilderFactory().newLinkBuilder()
              .withLinkText("DBMS report")
              .withLinkURL("../../" + getDBMSDumpSubdirectory(dbmsDump))
              .build();
          }

          @Override
          public boolean shouldHighlight(UpgradeVersionTriggerInfo tableObject)
          {
            return false;
          }

          @Override
          public String getColumnTooltip(UpgradeVersionTriggerInfo tableObject)
          {
            return null;
          }
        })
        .build());

    printer.maybeAddAWRColumn(tableBuilder);

    printer.addStartEndAndDurationColumns(tableBuilder);

    tableBuilder.addColumn(
        printer.buildSimpleColumn("Description", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeVersionTriggerInfo>()
        {
          @Override
          @NotNull
          public String getValue(@NotNull UpgradeVersionTriggerInfo tableObject)
          {
            return tableObject.getDescription();
          }
        })
    );
  }

  /**
   * Builds the subdirectory name from the dump's ID value. It is static and package-visible, so
   * the same name can be computed without a trigger instance.
   */
  static String getDBMSDumpSubdirectory(final UpgradeVTDBMSDump dbmsDump)
  {
    return "DBMSDump-" + dbmsDump.getID().getValue();
  }
}
