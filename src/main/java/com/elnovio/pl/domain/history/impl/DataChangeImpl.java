/*
 * Handles the lifecycle of a stored Gosu data change. A new record starts open, and only an open
 * record can be discarded or executed. Executing first commits the executing status, then
 * evaluates the record's Gosu program on a background thread. That thread shares a StringBuilder
 * through DataChangeUtil's thread-local, so output written to its results writer becomes the
 * record's result text.
 */
package com.elnovio.pl.domain.history.impl;

import com.elnovio.pl.domain.history.DataChangePublicMethods;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.DataChange;
import entity.User;

import gw.api.system.PLLoggerCategory;
import gw.api.util.DateUtil;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.IGosuProgramParser;
import gw.lang.parser.IParseResult;
import gw.lang.parser.ParserOptions;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bundle;

import typekey.DataChangeStatus;
import typekey.SystemPermissionType;

public class DataChangeImpl extends AbstractKeyableBeanProxy implements DataChangePublicMethods
{
  public DataChangeImpl(DataChange value) {
    super(value);
  }

  protected DataChange getOwner() {
    return (DataChange) super.getOwner();
  }

  @Override
  public void initNew() {
    super.initNew();

    // Stamps creator and date, and starts each new data change in the open state that
    // discardImmediate and execute both check for.
    getOwner().setCreateUser(User.util.getCurrentUser());
    getOwner().setCreateDate(DateUtil.currentDate());
    getOwner().setStatus(DataChangeStatus.TC_OPEN);
  }

  public void discardImmediate()
  {
    if(!getOwner().getStatus().equals(DataChangeStatus.TC_OPEN))
    {
      throw new UserDisplayableException(new DisplayKey("Java.DataChange.WrongState"), getOwner().getExternalReference(), getOwner().getStatus(), DataChangeStatus.TC_OPEN);
    }

    // The discarded status is set on a copy loaded into a new bundle and committed there.
    Bundle bundle = new EntityBundleImpl();
    DataChange existingDataChange = (DataChange) bundle.loadBean(getOwner().getID());
    existingDataChange.setStatus(DataChangeStatus.TC_DISCARDED);
    bundle.commit();
  }

  public void execute()
  {
    if (!PLDependencies.getPermissionCache().hasPermission(PLDependencies.getCommonDependencies().getCurrentUser().getID(), SystemPermissionType.TC_ADMINDATACHANGEEXEC))
    {
      throw new InsufficientPermissionException("");
    }

    if(!getOwner().getStatus().equals(DataChangeStatus.TC_OPEN))
    {
      throw new UserDisplayableException(new DisplayKey("Java.DataChange.WrongState"), getOwner().getExternalReference(), getOwner().getStatus(), DataChangeStatus.TC_OPEN);
    }
    
    // The user and appender are captured here because the background thread uses them. The user's
    // ID builds an authenticated service token for the thread, and the appender collects its
    // output.
    final User user = PLDependencies.getCommonDependencies().getCurrentUser();
    final StringBuilder appender = new StringBuilder();    

    Bundle bundle = new EntityBundleImpl();
    final DataChange dataChange = (DataChange) bundle.loadBean(getOwner().getID());
    dataChange.setExecuteUser(User.util.getCurrentUser());
    dataChange.setExecuteDate(DateUtil.currentDate());
    dataChange.setStatus(DataChangeStatus.TC_EXECUTING);
    // This commit happens before the thread starts, so the executing status is stored while the
    // program runs. A second execute call then fails the open-status check.
    bundle.commit();

    Thread backgroundThread = new Thread(dataChange.getExternalReference())
    {
      @Override
      public void run()
      {
        // Bound before evaluation so that Gosu code calling DataChangeUtil's results writer on
        // this thread appends to the shared builder.
        DataChangeUtil.setLocalAppender(appender);
        ServiceToken authenticatedToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(user.getID());
        PLDependencies.getCommonDependencies().setServiceToken(authenticatedToken);
        try {

          try
          {
            IGosuParser parser = GosuParserFactory.createParser(TypeSystem.getCompiledGosuClassSymbolTable(),
              ScriptabilityModifiers.SCRIPTABLE);
            IGosuProgramParser programParser = GosuParserFactory.createProgramParser();
            ParserOptions options = new ParserOptions().withParser(parser).asThrowawayProgram();
            IParseResult result = programParser.parseExpressionOrProgram(getOwner().getGosu(), parser.getSymbolTable(), options);
            result.evaluate();
            appender.append(gw.api.locale.DisplayKey.get("Java.DataChange.ExecutedOkay", dataChange.getExternalReference()));
            dataChange.setStatus(DataChangeStatus.TC_COMPLETED);
          }
          catch (ParseResultsException e)
          {
            // A parse failure puts the record back to open, so execute will accept it again. Any
            // other throwable is logged and marks the record failed.
            appender.append("\n").append(e.getClass().getName()).append(":").append(e.getMessage());
            dataChange.setStatus(DataChangeStatus.TC_OPEN);
          }
          catch (Throwable e)
          {
            appender.append("\n").append(e.getClass().getName()).append(":").append(e.getMessage());
            PLLoggerCategory.DATAGEN.warn(gw.api.locale.DisplayKey.get("Java.DataChange.Failed", getOwner().getExternalReference()), e);
            dataChange.setStatus(DataChangeStatus.TC_FAILED);
          }
          finally
          {
            // Runs on every outcome: it unbinds the appender, stores the collected text as the
            // result and commits the final status in the bundle that set executing.
            DataChangeUtil.setLocalAppender(null);
            dataChange.setResult(appender.toString());
            bundle.commit();
          }
        } finally {
          // Clears the service token set at the start of the run, even if the inner block throws.
          PLDependencies.getCommonDependencies().setServiceToken(null);
        }
      }
    };
    backgroundThread.start();
  }

}
