/*
 * Models one phase of a database upgrade run for the HTML upgrade report. It holds the phase type,
 * start and end times, a back-reference to the owning upgrade instance, and an ordered list of
 * child elements of type CT that are shown on the phase's own child page. Durations come from the
 * two timestamps, and the parent total sums every phase of the owning instance. The phase number
 * stays -1 until setPhaseNumber is called, and the child page can be attached only once, through
 * setPage. addColumns describes how a phase row is rendered in a table of phases, using the
 * printer's column helpers.
 */
package com.elnovio.pl.system.database.upgrade.info;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlSimpleTableColumnOperationBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import typekey.UpgradeExecutionTimeType;

final class UpgradePhaseInfo<CT extends IUpgradeInfoElement> implements IUpgradeInfoContainer<CT>, IUpgradeInfoElement<UpgradePhaseInfo<CT>>, IStartAndEndTimeProvider
{
  @NotNull
  private final UpgradeInstanceInfo _upgradeInstanceInfo;

  @NotNull
  private final UpgradeExecutionTimeType _uett;

  @NotNull
  private final Date _startTime;

  @NotNull
  private final Date _endTime;

  @NotNull
  private final List<CT> _children;

  @Nullable
  private HtmlPage _childPage;

  /**
   * Position of this phase in the report; it is -1 until setPhaseNumber is called, so a phase that
   * is never numbered shows -1 in the Number column.
   */
  private int _phaseNumber;

  public UpgradePhaseInfo(@NotNull UpgradeInstanceInfo upgradeInstanceInfo, @NotNull UpgradeExecutionTimeType uett, @NotNull Date startTime, @NotNull Date endTime)
  {
    _upgradeInstanceInfo = upgradeInstanceInfo;
    _uett = uett;
    _startTime = startTime;
    _endTime = endTime;
    _children = new ArrayList<CT>();
    _phaseNumber = -1;
  }

  @NotNull
  public UpgradeInstanceInfo getUpgradeInstanceInfo()
  {
    return _upgradeInstanceInfo;
  }

  @NotNull
  public UpgradeExecutionTimeType getPhase()
  {
    return _uett;
  }

  @NotNull
  public String getPhaseTypecode()
  {
    return _uett.getCode();
  }

  int getPhaseNumber()
  {
    return _phaseNumber;
  }

  void setPhaseNumber(final int phaseNumber)
  {
    _phaseNumber = phaseNumber;
  }
  
  @NotNull
  public String getPhaseDescription()
  {
    return _uett.getDescription();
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
  @Nullable
  public Integer getExecDurationInSeconds()
  {
    if (_startTime != null && _endTime != null)
    {
      // The cast applies to the millisecond difference before the integer division, so the result
      // is whole seconds truncated toward zero; for example, 90,500 ms gives 90.
      return (int) (_endTime.getTime() - _startTime.getTime()) / 1000;
    }
    else
    {
      return null;
    }
  }

  @Override
  @Nullable
  public Integer getTotalAnalyzedDurationOfParentContainer()
  {
    // Sums the durations of all phases of the owning instance, this one included, and skips any
    // null duration; an instance with no phases gives 0.
    int total = 0;
    for (UpgradePhaseInfo step : getUpgradeInstanceInfo().getPhases())
    {
      Integer execDurationInSeconds = step.getExecDurationInSeconds();
      if (execDurationInSeconds != null)
      {
        total += execDurationInSeconds;
      }
    }
    return total;
  }

  public void addChild(CT child)
  {
    _children.add(child);
  }

  @Override
  public List<CT> getChildren()
  {
    return _children;
  }

  @Override
  @NotNull
  public String getContainmentTitle()
  {
    return "Phase Details - " + getPhaseDescription();
  }

  @Override
  @Nullable
  public HtmlPage getPage()
  {
    return _childPage;
  }

  @Override
  public void setPage(@Nullable HtmlPage page)
  {
    // With assertions enabled, a second call fails here, so a page is attached at most once per
    // phase.
    assert _childPage == null;
    _childPage = page;
  }

  @Override
  @NotNull
  public String getLabel()
  {
    return getPhaseDescription();
  }

  /**
   * A phase contributes no extra columns to the table of its children.
   */
  @Override
  public void addColumnsBasedOnContainer(UpgradeInfoPagePrinter printer, UpgradeInstanceInfo upgradeInstanceInfo, HtmlTableBuilder<CT> tableBuilder)
  {
    // Nothing
  }

  @Override
  public void addColumns(final UpgradeInfoPagePrinter printer, UpgradeInstanceInfo upgradeInstanceInfo, HtmlTableBuilder<UpgradePhaseInfo<CT>> tableBuilder)
  {
    // Columns are added in display order: number, linked phase description, the optional column
    // from maybeAddAWRColumn, then start, end and duration.
    tableBuilder.addColumn(
        printer.buildSimpleColumn("Number", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradePhaseInfo<CT>>()
        {
          @Override
          @NotNull
          public String getValue(@NotNull UpgradePhaseInfo<CT> tableObject)
          {
            return Integer.toString(tableObject.getPhaseNumber());
          }
        })
    );

    printer.addLinkToChildrenPage(tableBuilder, "Phase", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradePhaseInfo<CT>>()
    {
      @Override
      @NotNull
      public String getValue(@NotNull UpgradePhaseInfo<CT> tableObject)
      {
        return tableObject.getPhaseDescription();
      }
    });

    printer.maybeAddAWRColumn(tableBuilder);

    printer.addStartEndAndDurationColumns(tableBuilder);
  }
}
