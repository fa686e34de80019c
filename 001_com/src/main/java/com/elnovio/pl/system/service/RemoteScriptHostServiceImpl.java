/*
 * Runs Gosu expressions and templates in a single script host kept per service instance, with
 * entity symbols bound beforehand. Symbols put by addEntitySymbols stay in that host for later
 * evaluate and executeTemplate calls until removeSymbol drops them. Each run pushes the host's
 * symbol table and the script-host debug manager onto the type system's thread-local context and
 * pops them afterwards. evaluate also captures console output.
 */
package com.elnovio.pl.system.service;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.plugin.script.internal.ScriptHost;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.config.CommonServices;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.plugin.script.IScriptHost;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

public class RemoteScriptHostServiceImpl implements RemoteScriptHostService {

  /**
   * Created lazily by getScriptHost and then reused, which is what lets symbols persist between
   * calls.
   */
  private ScriptHost _scriptHost;

  public void addEntitySymbols(Key[] entities) {
    final IScriptHost scriptHost = getScriptHost();
    // currentUser is put on every call, even when the key array is null.
    scriptHost.putSymbol("currentUser", UserBase.TYPE.get().getName(), PLDependencies.getCommonDependencies().getCurrentUser());
    if (entities == null) {
      return;
    }
    for (Key entity : entities) {
      Object value = PLDependencies.getCommonDependencies().getEntitySource().loadBean(entity);
      final IType intrType = TypeSystem.getFromObject(value);
      // Each entity is bound under its type's relative name, with the full type name as the
      // symbol's type.
      scriptHost.putSymbol(intrType.getRelativeName(), intrType.getName(), value);
    }
  }

  public void addEntitySymbols(Object[] values) {
    final IScriptHost scriptHost = getScriptHost();
    scriptHost.putSymbol("currentUser", UserBase.TYPE.get().getName(), PLDependencies.getCommonDependencies().getCurrentUser());
    if (values == null) {
      return;
    }
    for (Object value : values) {
      final IType intrType = TypeSystem.getFromObject(value);
      scriptHost.putSymbol(intrType.getRelativeName(), intrType.getName(), value);
    }
  }

  public String[] evaluate(String strExpression) {
    final ScriptHost scriptHost = getScriptHost();

    PrintStream sysout = System.out;
    PrintStream syserr = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    PrintStream ps;
    try {
      ps = new PrintStream(out, false, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
    // System.out and System.err are process-wide; both point at one UTF-8 buffer until the finally
    // block puts the saved streams back.
    System.setOut(ps);
    System.setErr(ps);

    Object ret = null;
    setupThreadLocalContext(scriptHost.getSymbolTable());
    try {
      ret = scriptHost.evaluate(strExpression);
    } catch (ParseResultsException e) {
      System.err.print(e.getFeedback());
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      ps.flush();
      System.setOut(sysout);
      System.setErr(syserr);
      clearThreadLocalContext();
    }
    // Returns two strings: the result coerced to String, then the captured output decoded from the
    // buffer.
    return new String[]{(String) CommonServices.getCoercionManager().convertValue(ret, IJavaType.STRING), StreamUtil.toString(out.toByteArray())};
  }

  public String executeTemplate(String readerTemplate) {
    final ScriptHost scriptHost = getScriptHost();
    StringWriter writer = new StringWriter();

    setupThreadLocalContext(scriptHost.getSymbolTable());
    try {
      // Unlike evaluate, this captures no console output, and exceptions propagate after the
      // context is popped.
      scriptHost.executeTemplate(new StringReader(readerTemplate), writer);
    } finally {
      clearThreadLocalContext();
    }
    return writer.toString();
  }

  public void removeSymbol( String strName )
  {
    final IScriptHost scriptHost = getScriptHost();
    scriptHost.removeSymbol( strName ); }

  private ScriptHost getScriptHost() {
    if (_scriptHost == null) {
      _scriptHost = new ScriptHost(ScriptabilityModifiers.SCRIPTABLE);
    }
    return _scriptHost;
  }

  private void setupThreadLocalContext(ISymbolTable symbolTable) {
    TypeSystem.pushOuterDebugManager(ScriptHostDebugManager.instance());
    TypeSystem.pushSymTableCtx(symbolTable);
  }

  private void clearThreadLocalContext() {
    // Pops in the reverse of the push order in setupThreadLocalContext.
    TypeSystem.popSymTableCtx();
    TypeSystem.popOuterDebugManager();
  }
}
