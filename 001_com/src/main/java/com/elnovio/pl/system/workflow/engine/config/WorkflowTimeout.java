package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.InvalidExpressionException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.system.workflow.Workflow;

import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.java.IJavaType;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class WorkflowTimeout extends WorkflowBranch {

  /** The fully resolved and pre-calculated timeout in milliseconds when using timeDelta.
   */
  private long _timeDelta = 0;
  private String _timeDeltaStr;
  private GosuExpression _timeAbsolute = null;

	/** determines the absolute timeout point using the timeDelta or gosu as appropriate.
	 *
	 * @param scriptContext the symbol source for evaluation of timeAbsolute
	 * @return The date and time at which this Timeout is to be triggered.
	 */
  public Date getTimeoutTime(WorkflowScriptContext scriptContext) {
    Workflow workflow = scriptContext.getWorkflow();
    if ( _timeDelta > 0 ) {
      return new Date(workflow.getEnteredStep().getTime()  + _timeDelta);
    } else if(_timeAbsolute != null) {
      return (Date) _timeAbsolute.getValue(scriptContext.getSymbols());
    }
    throw new IllegalStateException("Cannot get timeout time: neither timeDelta nor timeAbsolute defined");
	}

  public void verify( WorkflowProcessVerificationContext context, WorkflowScriptContext scriptContext, WorkflowProcess process ) {
    // If both timeDelta and timeAbs are not defined
    if ( StringUtils.isEmpty(_timeDeltaStr) && _timeAbsolute==null) {
      context.addError(this, PLDisplayKeys.Java_WorkflowTimeout_Neitier.localize());
    }

    // If both are defined
    if ( !StringUtils.isEmpty(_timeDeltaStr) && _timeAbsolute!=null ) {
      context.addError(this, PLDisplayKeys.Java_WorkflowTimeout_Both.localize());
    }

    // A delta string that failed to parse (-1) or parsed to zero both end up here.
    if( !StringUtils.isEmpty(_timeDeltaStr) && !(_timeDelta>0) ) {
      context.addError(
          this,
          PLDisplayKeys.Java_WorkflowTimeout_Delta_Gosu.localize(_timeDeltaStr) );
    }

    if ( _timeAbsolute != null ) {
      try {
        // The absolute expression must be exactly of Date type.
        if ( !_timeAbsolute.getType(scriptContext.getSymbols() ).equals( IJavaType.DATE ) ) {
          context.addError(this, PLDisplayKeys.Java_WorkflowTimeout_Absolute_Type.localize());
        }
      }
      catch(InvalidExpressionException e) {
        context.addError(this, PLDisplayKeys.Java_WorkflowTimeout_Absolute_Gosu.localize( e.getMessage() ) );
      }
    }
    super.verify( context, scriptContext, process );
  }

  /**
   * The parsed value is in seconds and is stored as milliseconds: 90 becomes 90000. A
   * NumberFormatException leaves -1, which verify reports.
   */
  public void setTimeDelta(String timeDeltaStr){
    _timeDeltaStr  = timeDeltaStr;
    try {
      _timeDelta = parseTimeDelta(_timeDeltaStr) * 1000L;
    }
    catch ( NumberFormatException no ) {
      _timeDelta = -1;
    }
  }

  public static int parseTimeDelta(String timeDeltaStr) {
    return DateTimeUtil.parseTimeDurationSpec(timeDeltaStr);
  }

  public void setTimeAbsolute(String timeAbsolute) {
    // An empty string leaves any earlier expression in place.
    if(!StringUtils.isEmpty( timeAbsolute )){
      _timeAbsolute = new GosuExpression( timeAbsolute, ScriptabilityModifiers.SCRIPTABLE_WORKFLOW );
    }
  }

  public String getTimeDeltaStr() {
    return _timeDeltaStr;
  }

  public GosuExpression getTimeAbsolute() {
    return _timeAbsolute;
  }

  public String localizeDisplayName() {
    return localizeDisplayName( null );
  }

  public String localizeDisplayName(GWLocale locale) {

    // only a timeout whose id matches its next step uses that step's localized name
    if ( !getId().equals( getNextStep() ) ) {
      return getId();
    }

    // if no locale given, get default one
    if ( locale == null ) {
      locale = PLDependencies.getCommonDependencies().getLocale();
    }

    // if no process, return id
    WorkflowProcess process = getFromStep().getWorkflowProcess();
    if ( process == null ) {
      return getId();
    }

    // if we can't find the actual step, return id
    try {
      WorkflowStep step = process.getStep( getNextStep() );
      if ( step == null ) {
        return getId();
      }

      return step.getLocalizedName( locale );
    }
    catch ( Exception ignore ) {
      if ( PLLoggerCategory.SERVER_WORKFLOW.isDebugEnabled() ) {
        PLLoggerCategory.SERVER_WORKFLOW.debug( "Attempting to get step for unknown step '"
            + getNextStep() + "' in \"" + process.getSubType() + "\" version = " +
            process.getVersion() );
      }

      return getId();
    }
  }
}
