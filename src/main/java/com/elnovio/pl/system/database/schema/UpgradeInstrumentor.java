/*
 * Runs one upgrade phase. If the phase agrees to run, it logs the phase, records it as the active
 * context's phase, then runs it either through UpgradeOperationUtil.executeInTransaction or
 * directly inside a pushed PHASE_TAG profiler frame. If the phase declines, it only logs the
 * reason it gives. In both running paths the phase's typecode is written onto the current profiler
 * frame first.
 */
package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;
import com.elnovio.pl.system.database.upgrade.UpgradeProfilerConstants;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.locale.DisplayKey;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWRunnable;

import org.slf4j.Logger;

import typekey.UpgradeExecutionTimeType;

/**
 * Instrumentation for the upgrader. Runs upgrade phases, inside a transaction where the phase
 * asks for one, under a profiler frame, and logs progress.
 */
public class UpgradeInstrumentor
{
  private Logger _logger;

  public UpgradeInstrumentor()
  {
    this(PLLoggerCategory.SERVER_DATABASE_UPGRADE);
  }

  protected UpgradeInstrumentor(Logger logger)
  {
  _logger = logger;
  }

  public void doPhase(final UpgradeExecutionTimeType uett, final Phase phase)
  {
    GWRunnable phaseRunnable = new GWRunnable()
    {
      public void run()
      {
      // Profiler.peek reads whichever frame is on top when the runnable runs. In the direct path
      // that is the PHASE_TAG frame pushed below.
      Profiler.peek().setPropertyValue("TypecodeOfUpgradePhase", uett.getCode());
        phase.run();
      }
    };

    if (phase.shouldDoPhase())
    {
      logProgress(DisplayKey.get("Java.Upgrader.ExecutingPhase",uett.getDescription()));
      // Set before either path runs, so the phase's code can already see its own type on the
      // context.
      UpgraderContext.getActiveContext().setPhase(uett);
      if (phase.shouldExecuteInTransaction())
      {
        UpgradeOperationUtil.executeInTransaction(phaseRunnable, UpgradeProfilerConstants.PHASE_TAG, null);
      }
      else
      {
        ProfilerFrame profilerFrame = Profiler.push(UpgradeProfilerConstants.PHASE_TAG);
        try
        {
          phaseRunnable.run();
        }
        catch (Exception e)
        {
          // Any exception from the phase is passed to ExceptionUtil.throwUnchecked, so doPhase
          // declares no checked exceptions.
          ExceptionUtil.throwUnchecked(e);
        }
        finally
        {
          Profiler.pop(profilerFrame);
        }
      }
    }
    else
    {
      logProgress("Skipping upgrade phase "+uett.getDescription()+", because: "+phase.getReasonForSkippingPhase());
    }
  }

  public void logProgress(final String message)
  {
    _logger.info(message);
  }

  public Logger getLogger()
  {
    return _logger;
  }

  /**
   * doPhase calls shouldDoPhase first. It asks for the skip reason only when that returns false,
   * and asks about the transaction only when it returns true.
   */
  public interface Phase extends Runnable
  {
    boolean shouldDoPhase();
    String getReasonForSkippingPhase();
    boolean shouldExecuteInTransaction();
  }
}
