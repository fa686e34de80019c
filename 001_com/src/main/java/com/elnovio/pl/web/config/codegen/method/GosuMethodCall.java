/*
 * A call backed by Gosu source text. generateMethodCall compiles the code in the scope as an
 * AnonymousMethod, using the owning method's argument names, types and lazy return type. That
 * method is stored as the handler that invoke later runs. The owning method's class decides
 * between statement and expression. Refactoring participation requires both this call's flag and
 * the owning method's consent. hasReturnInCode tokenizes the source to spot a real return keyword.
 */
package com.elnovio.pl.web.config.codegen.method;

import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.util.ExceptionUtil;

import gw.lang.GosuShop;
import gw.lang.parser.ISourceCodeTokenizer;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class GosuMethodCall extends AbstractMethodCall {
  private String _code;
  private boolean _shouldParticipateInRefactoring = true;

  public GosuMethodCall(String code) {
    _code = code;
    // This check runs only with assertions enabled.
    assert _code != null : "Code must exist!";
  }

  protected boolean isStatement() {
    return _method instanceof BaseStatement;
  }

  public boolean isShouldParticipateInRefactoring() {
    return _shouldParticipateInRefactoring;
  }

  public void setShouldParticipateInRefactoring(boolean shouldParticipateInRefactoring) {
    _shouldParticipateInRefactoring = shouldParticipateInRefactoring;
  }

  @Override
  public AbstractMethodCall cloneCall() {
    return new GosuMethodCall(_code);
  }

  @Override
  public void generateMethodCall(PCFElementConfig parentConfig, PCFSymbolScope scope) {
    CharSequence[] argTypes = _method.getArgTypes();
    CharSequence[] argNames = _method.getArgNames();
    // Names and types must both be null, or both present with equal lengths.
    assert argNames == null && argTypes == null || argTypes != null && argNames.length == argTypes.length;

    AnonymousMethod anonymousMethod = scope.addAnonymousMethod(parentConfig,
        _method.getAttributeName().toString(), isStatement(),
        _code, argNames, argTypes, false, getLazyReturnType());
    // Both this call and the owning method must allow refactoring for the anonymous method to
    // participate.
    anonymousMethod.setShouldParticipateInRefactor(isShouldParticipateInRefactoring() && _method.shouldParticipateInRefactor());

    _methodPtr = anonymousMethod;
  }

  @Override
  public String getCodeString()
  {
    return _code;
  }

  protected boolean hasReturnInCode() {
    boolean hasReturn = false;
    CharSequence code = _code;
    // The cheap substring test skips tokenizing code that cannot contain the keyword.
    if (code.toString().contains("return")) {
      try {
        ISourceCodeTokenizer tokenizer = GosuShop.createSourceCodeTokenizer(code);
        tokenizer.setCommentsSignificant(true);
        tokenizer.slashSlashComments(true);
        tokenizer.slashStarComments(true);
        // scan the tokens until the end of the stream for a "return" token
        int tokenType = tokenizer.nextToken();
        while (tokenType != -1) {
          if (tokenType ==
              -7 && tokenizer.getTokenAsString().equalsIgnoreCase("return")) {
            hasReturn = true;
            break;
          }
          tokenType = tokenizer.nextToken();
        }
      } catch (IOException e) {
        // Tokenizer I/O failures are rethrown unchecked.
        throw ExceptionUtil.convertToRuntimeException(e);
      }
    }
    return hasReturn;
  }

  @Override
  public boolean hasGSCode() {
    // Only the raw code is checked here, not getCodeString.
    return !StringUtils.isEmpty(_code);
  }
}
