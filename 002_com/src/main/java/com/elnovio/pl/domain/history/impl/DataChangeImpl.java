/*
 * Manages the lifecycle of a data change entity that holds a Gosu script. A new change records its
 * creating user and date and starts open. Discarding and executing both require the open status,
 * and each writes its update through a fresh bundle. Execution checks the caller's permission and
 * commits the executing status. It then runs the script on a new thread as the captured user,
 * gathering output and error text into a shared StringBuilder. That thread commits the final
 * status and result through the same bundle, so the caller returns before the outcome is known.
 */
package com.elnovio.pl.domain.history.impl;

import com.elnovio.pl.domain.history.gen.DataChangeStub;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.service.context.ServiceToken;

import gw.api.system.PLLoggerCategory;
import gw.api.util.DateUtil;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IExpression;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.parser.exceptions.ParseResultsException;
import entity.User;
import entity.DataChange;
import typekey.DataChangeStatus;
import gw.pl.persistence.core.Bundle;
import typekey.SystemPermissionType;
import gw.pl.util.DataChangeUtil;

public class DataChangeImpl extends DataChangeStub implements DataChangeInternal {
    /**
     * Stamps the current user and date on a new change and starts it in the open status, the only
     * status that discardImmediate and execute accept.
     */
    public void initNew() {
        super.initNew();
        setCreateUser(User.util.getCurrentUser());
        setCreateDate(DateUtil.currentDate());
        setStatus(DataChangeStatus.TC_OPEN.get());
    }

    public void discardImmediate() {
        // Any status other than open is rejected with a user-displayable error carrying the
        // external reference, the current status and the expected open status.
        if (!getStatus().equals(DataChangeStatus.TC_OPEN.get()))
            throw new com.elnovio.pl.web.controller.UserDisplayableException(
                    PLDisplayKeys.Java_DataChange_WrongState,
                    getExternalReference(), getStatus(),
                    DataChangeStatus.TC_OPEN.get());

        Bundle bundle = new EntityBundleImpl();
        // The status change is made on a copy loaded into a new bundle and committed there, not on
        // this instance.
        DataChange self = (DataChange) bundle.loadBean(this.getID());
        self.setStatus(DataChangeStatus.TC_DISCARDED.get());
        bundle.commit();
    }

    public void execute() {
        // The current user's ID must hold the admin data-change execute permission; otherwise
        // execution stops before any status check or write.
        if (!PLDependencies.getPermissionCache().hasPermission(
                PLDependencies.getCommonDependencies().getCurrentUser()
                        .getID(), SystemPermissionType.TC_ADMINDATACHANGEEXEC
                        .get()))
            throw new InsufficientPermissionException("");

        if (!getStatus().equals(DataChangeStatus.TC_OPEN.get()))
            throw new com.elnovio.pl.web.controller.UserDisplayableException(
                    PLDisplayKeys.Java_DataChange_WrongState,
                    getExternalReference(), getStatus(),
                    DataChangeStatus.TC_OPEN.get());

        // capture task context
        final User user = PLDependencies.getCommonDependencies().getCurrentUser();
        // The user and the appender are final because the anonymous thread below reads them; the
        // appender collects both the text routed through DataChangeUtil and any exception text.
        final StringBuilder appender = new StringBuilder();

        final Bundle bundle = new EntityBundleImpl();
        final DataChange self = (DataChange) bundle.loadBean(this.getID());
        self.setExecuteUser(User.util.getCurrentUser());
        self.setExecuteDate(DateUtil.currentDate());
        self.setStatus(DataChangeStatus.TC_EXECUTING.get());
        // Committing here records the executing status and the execute user and date before the
        // script starts; later changes go through the same bundle and are committed in the
        // thread's finally block.
        bundle.commit();

        Thread thread = new Thread(self.getExternalReference()) {
            public void run() {
                // Routes output to the shared appender for this run; the finally block resets it
                // to null.
                DataChangeUtil.setLocalAppender(appender);
                // gain execution context
                ServiceToken authenticatedToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(user.getID());
                PLDependencies.getCommonDependencies().setServiceToken(authenticatedToken);
                try {
                    IGosuParser parser = GosuParserFactory.createParser(gw.lang.reflect.TypeSystem.getCompiledGosuClassSymbolTable(), ScriptabilityModifiers.SCRIPTABLE);

                    // Warnings do not raise parse exceptions, so only real parse errors reach the
                    // ParseResultsException handler.
                    parser.setThrowParseExceptionForWarnings(false);
                    parser.setDontOptimizeStatementLists(false);
                    parser.setWarnOnCaseIssue(false);
                    parser.setEditorParser(false);

                    parser.setScript(getGosu());
                    IExpression prg = parser.parseExpOrProgram(null);
                    prg.evaluate();
                    appender.append(PLDisplayKeys.Java_DataChange_ExecutedOkay.localize(self.getExternalReference()));
                    self.setStatus(DataChangeStatus.TC_COMPLETED.get());
                } catch (ParseResultsException pre) {
                    appender.append("\n").append(pre.getClass().getName()).append(":").append(pre.getMessage());
                    self.setStatus(DataChangeStatus.TC_OPEN.get());
                    return;
                } catch (Throwable t) {
                    appender.append("\n").append(t.getClass().getName()).append(":").append(t.getMessage());
                    PLLoggerCategory.DATAGEN.warn(PLDisplayKeys.Java_DataChange_Failed.localize(getExternalReference()), t);
                    self.setStatus(DataChangeStatus.TC_FAILED.get());
                } finally {
                    // clean up for next time
                    DataChangeUtil.setLocalAppender(null);
                    // In every outcome the accumulated text becomes the result and the bundle is
                    // committed.
                    self.setResult(appender.toString());
                    bundle.commit();
                }
            }
        };
        thread.start();
    }
}
