package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.InvalidExpressionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.DateTimeUtil;

import entity.Workflow;

import gw.api.locale.DisplayKey;
import gw.lang.reflect.java.JavaTypes;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * A branch taken by time, given either as a delta from step entry or as an absolute date
 * expression. Verify requires exactly one of the two.
 */
public class WorkflowTimeout extends WorkflowBranch {
  /**
   * 0 means no delta was set; -1 means the delta string could not be parsed.
   */
  private long _timeDelta = 0; //time delta now stored in milliseconds
  private String _timeDeltaStr;
  private GosuExpression _timeAbsolute = null;

  /**
   * Determine the timeout time 
   * 
   * @param scriptContext
   * @return the absolute time that this timeout fires
   */
  public Date getTimeoutTime(WorkflowScriptContext scriptContext) {
    Workflow workflow = scriptContext.getWorkflow();
    // The delta takes precedence over the absolute expression. Entered at 10:00 with a 3600 s
    // delta (3,600,000 ms), it fires at 11:00.
    if (_timeDelta > 0) {
      // relative to the time the step was entered
      return new Date( workflow.getEnteredStep().getTime() + _timeDelta );
    } else if(_timeAbsolute!=null){
      // The cast relies on verify having checked that the expression type is Date.
      return (Date) _timeAbsolute.getValue(scriptContext.getSymbols());
    }else{
      //both null
      throw new IllegalStateException("Cannot get timeout time: neither timeDelta nor timeAbsolute defined");
    }
  }


  public void verify(WorkflowProcessVerificationContext context, WorkflowScriptContext scriptContext, WorkflowProcess process) {
    // Errors accumulate rather than returning early, and the base branch checks always run at the
    // end.
    if( StringUtils.isEmpty(_timeDeltaStr) && _timeAbsolute==null ){
      context.addError( this, DisplayKey.get( "Java.WorkflowTimeout.Neitier" ) );
    }
    if(!StringUtils.isEmpty(_timeDeltaStr) && _timeAbsolute!=null){
      context.addError( this, DisplayKey.get( "Java.WorkflowTimeout.Both" ) );
    }
    // Catches a delta string that failed to parse (-1) or parsed to zero.
    if (!StringUtils.isEmpty(_timeDeltaStr) && _timeDelta <= 0) {
      context.addError(this, DisplayKey.get("Java.WorkflowTimeout.Delta.Gosu", _timeDeltaStr));
    }
    if(_timeAbsolute!=null){
      try {
        if(!_timeAbsolute.getType(scriptContext.getSymbols()).equals(
          JavaTypes.DATE())){
          context.addError(this, DisplayKey.get("Java.WorkflowTimeout.Absolute.Type"));
        }
      } catch (InvalidExpressionException e) {
        context.addError(this, DisplayKey.get("Java.WorkflowTimeout.Absolute.Gosu", e.getMessage()));
      }
    }
    super.verify(context, scriptContext, process);
  }

  public void setTimeDelta(String timeDelta) {
    _timeDeltaStr = timeDelta;
    try {
      // Multiplying by 1000L makes the product a long, so large second counts do not overflow int.
      // A result of 90 gives 90000 ms.
      _timeDelta = parseTimeDelta(_timeDeltaStr) * 1000L; //convert time delta from seconds to milliseconds
    } catch (NumberFormatException ignore) {
      // The -1 marker lets verify report a bad spec. getTimeoutTime then falls back to the
      // absolute expression or throws.
      _timeDelta = -1;
    }
  }

  /**
   * Parses the time duration spec field and returns the
   * time in seconds that it represents.
   *
   * @param timeDeltaStr Timeout spec string
   * @return the actual time represented by the timeDeltaSpec string
   * @throws NumberFormatException if timeDeltaSpec string is invalid format
   */
  public static int parseTimeDelta(String timeDeltaStr) {
      return DateTimeUtil.parseTimeDurationSpec(timeDeltaStr);
  }

  public void setTimeAbsolute(String timeAbsolute) {
    // An empty string leaves the absolute expression null.
    if(!StringUtils.isEmpty(timeAbsolute)){
      _timeAbsolute = new GosuExpression(timeAbsolute);
    }
  }

  public String getTimeDeltaStr() {
    return _timeDeltaStr;
  }

  public GosuExpression getTimeAbsolute() {
    return _timeAbsolute;
  }


  public String localizeDisplayName() {
    return localizeDisplayName(null);
  }


  public String localizeDisplayName(GWLanguage language) {
    // Display the target step's name when the branch id matches the next step
    if (getId().equals(getNextStep())) {
      if (language == null) {
        // A null language means the caller's current language.
        language = MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
      }
      WorkflowProcess process = getFromStep().getWorkflowProcess();
      if (process != null) {
        try {
          // Check if this step exists
          WorkflowStep step = process.getStep(getNextStep());
          if(step != null){
            return step.getLocalizedName(language);
          }
        } catch (Exception ignore) {
          if (PLLoggerCategory.SERVER_WORKFLOW.isDebugEnabled()) {
            PLLoggerCategory.SERVER_WORKFLOW.debug("Attempting to get step for unknown step '" + getNextStep() + "' in \"" + process.getSubType() + "\" version = " + process.getVersion());
          }
        }
      }
    }
    return getId();
  }
}
