/*
 * Exposes a database consistency check run to Gosu: counts of its query executions, in total, with
 * errors and by progress state, and the executions themselves, either all or only those with
 * errors.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.DBConsistCheckRunStubI;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

@PublishInGosu
public interface DBConsistCheckRun extends DBConsistCheckRunStubI {
 @Scriptable(ScriptabilityModifier.ALL)
 public int getNumAllExec();

 @Scriptable(ScriptabilityModifier.ALL)
 public int getNumErrorExecs();

 @Scriptable(ScriptabilityModifier.ALL)
 public int getNumExecsNotStarted();

 @Scriptable(ScriptabilityModifier.ALL)
 public int getNumExecsInProgress();

 @Scriptable(ScriptabilityModifier.ALL)
 public int getNumExecsFinished();

 @Scriptable(ScriptabilityModifier.ALL)
 public List<DBConsistCheckQueryExec> getAllQueryExecs();

 /**
  * List counterpart of getNumErrorExecs.
  */
 @Scriptable(ScriptabilityModifier.ALL)
 public List<DBConsistCheckQueryExec> getQueryExecsWithErrors();
}
