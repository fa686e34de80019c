/*
 * Holds Gosu source text with a visibility constraint and type-uses map, compiling it on first use
 * and caching the compiled form behind a weak reference, so it may be collected and compiled again
 * later. Property info derived from it is cached too, and both caches are dropped when the type
 * system's refresh checksum no longer matches the stored one. execute and getValue evaluate with
 * the symbol table set in the thread-local Gosu context, while getType, verify and getPropertyInfo
 * only compile.
 */
package com.elnovio.pl.system.expression;

import com.elnovio.pl.system.gosu.GosuExpressionParserImpl;
import com.elnovio.pl.system.gosu.GosuRuntimeContext;
import com.elnovio.pl.web.config.PCFClassMapImpl;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.lang.debugger.StandardDebugManager;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IExpression;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ITypeUsesMap;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.parser.exceptions.IEvaluationException;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.expressions.IFieldAccessExpression;
import gw.lang.parser.expressions.ILiteralExpression;
import gw.lang.parser.expressions.IProgram;
import gw.lang.parser.statements.IReturnStatement;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * An expression formed in the Gosu language.  Includes an expression, and the precompiled version.
 */
public class GosuExpression {
    private String _expression;
    private ITypeUsesMap _usesMap;
    private IScriptabilityModifier _visibilityConstraint;

    /**
     * An expression with the general scripting visibility.
     */
    public GosuExpression(String expression) {
        this(expression, ScriptabilityModifiers.SCRIPTABLE);
    }

    public GosuExpression(String expression, IScriptabilityModifier visibilityConstraint) {
        // Each expression gets its own copy of the default type-uses map.
        this(expression, visibilityConstraint, TypeSystem.getDefaultTypeUsesMap().copy());
    }

    public GosuExpression(String expression, IScriptabilityModifier visibilityConstraint, ITypeUsesMap usesMap) {
        _expression = expression;
        _visibilityConstraint = visibilityConstraint;
        _usesMap = usesMap;
    }

    public String getExpressionString() {
        return _expression;
    }

    public Object getValue(ISymbolTable symbolTable) {
        try {
            return execute(symbolTable);
        } catch (IEvaluationException e) {
            // Digs past reflection wrappers so a UserDisplayableException thrown inside the
            // expression reaches the caller unwrapped; any other failure is rethrown as the
            // original evaluation exception.
            Throwable targetException = getRootErr(e);
            if (targetException instanceof UserDisplayableException) {
                throw (UserDisplayableException) targetException;
            }
            throw e;
        }
    }

    /**
     * Resolve the terminal property expression from the specified context for the current expression.
     *
     * @return The corresponding property info
     */
    public synchronized IPropertyInfo getPropertyInfo(ISymbolTable symbols) {
        // Runs first so a cache filled before a type refresh is not returned.
        checkForMDChange();

        // The flag, not a null check, marks the cache as filled, because null is a valid cached
        // result for an expression that fails to compile or is not a property access.
        if (_propertyInfoCached) {
            return _propertyInfo;
        }

        _propertyInfo = innerGetPropertyInfo(symbols);
        _propertyInfoCached = true;
        return _propertyInfo;
    }

    private IPropertyInfo innerGetPropertyInfo(ISymbolTable symbols) {
        if (symbols == null) {
            throw new NullPointerException("getPropertyInfo() cannot be called with a null SymbolSet");
        }

        IPropertyInfo propertyDescriptor = null;
        try {
            IExpression expression = getOrCompileGetExpression(symbols);
            // Only a property access has a property; anything else, such as a method call or
            // literal, yields null.
            if (expression instanceof IFieldAccessExpression) {
                propertyDescriptor = ((IFieldAccessExpression) expression).getPropertyInfo();
            }
        } catch (ParseResultsException e) {
            // Silent failure
            // If the expression fails to compile, then just return null.
        }
        return propertyDescriptor;
    }

    public IType getRootSymbolType(ISymbolTable symbols) {
        try {
            IExpression expression = getOrCompileGetExpression(symbols);
            // Null for anything but a property access, or on a parse error; otherwise the type of
            // the expression the property is read from.
            if (!(expression instanceof IFieldAccessExpression)) {
                return null;
            }
            return (((IFieldAccessExpression) expression).getRootExpression().getType());
        } catch (ParseResultsException e) {
            return null;
        }
    }


    /**
     * Given a simple dot-delimited expression, find the parent expression.
     */
    public String getPathMinusLeaf() {
        // E.g. "a.b.c" gives "a.b"; "abc" has no dot and is returned whole, as is ".abc" since its
        // only dot is at index 0.
        int indexOfDot = _expression.lastIndexOf('.');
        if (indexOfDot > 0) {
            return _expression.substring(0, indexOfDot);
        } else {
            return _expression;
        }
    }

    public IType getType(ISymbolTable symTable) {
        try {
            IExpression expr = getOrCompileGetExpression(symTable);
            return getExpressionType(expr);
        } catch (ParseResultsException e) {
            // Parse errors surface as InvalidExpressionException, which is what verify relies on.
            throw new InvalidExpressionException(this, e);
        }
    }

    public Object execute(ISymbolTable symbolTable) {
        // Set before compiling, since compilation may happen inside this call, and cleared in
        // finally whether evaluation succeeds or throws.
        setupThreadLocalContext(symbolTable);
        try {
            IExpression expression = getOrCompileGetExpression(symbolTable);
            return expression.evaluate();
        } catch (ParseResultsException e) {
            throw new InvalidExpressionException(this, e);
        } finally {
            clearThreadLocalContext();
        }
    }

    public boolean isEmpty() {
        return (StringUtils.isEmpty(_expression));
    }

    public void verify(ISymbolTable symbols) throws InvalidExpressionException {
        getType(symbols);
    }

    public IExpression getOrCompileGetExpression(ISymbolTable symbols) throws ParseResultsException {
        checkForMDChange();
        // Unlocked read first; the lock is taken only when no compiled form is held, and the read
        // is repeated inside it in case another thread compiled meanwhile.
        IExpression expression = getGetExpression();
        if (expression == null) {
            synchronized (this) {
                expression = getGetExpression();
                if (expression == null) {
                    // The lock is reentrant, so a nested call from the same thread during
                    // compilation lands here and compiles without touching the flag, leaving the
                    // outer call's finally to reset it.
                    if (_compilingExpression) {
                        expression = GosuExpressionParserImpl.getInstance().getExpression(_expression, symbols, _usesMap, _visibilityConstraint);
                        setGetExpression(expression);
                    } else {
                        try {
                            _compilingExpression = true;

                            expression = GosuExpressionParserImpl.getInstance().getExpression(_expression, symbols, _usesMap, _visibilityConstraint);
                            setGetExpression(expression);
                        } finally {
                            _compilingExpression = false;
                        }
                    }
                }
            }
        }
        return expression;
    }

    private void checkForMDChange() {
        // Any mismatch empties the caches so they are rebuilt against current type information.
        if (_mdChecksum != TypeSystem.getRefreshChecksum()) {
            clear();
        }
    }

    protected void clear() {
        setGetExpression(null);
        _propertyInfo = null;
        _propertyInfoCached = false;
        // Recording the checksum here lets later checks pass until the type system refreshes
        // again.
        _mdChecksum = TypeSystem.getRefreshChecksum();
    }

    protected void setupThreadLocalContext(ISymbolTable symbolTable) {
        GosuRuntimeContext.setupThreadLocalContext(symbolTable);
    }

    protected void clearThreadLocalContext() {
        GosuRuntimeContext.clearThreadLocalContext();
    }

    /**
     * Parses afresh on each call with the PCF type-uses map rather than an instance's map, and
     * caches nothing.
     */
    public static IType getExpressionType(CharSequence expression, ISymbolTable table) {
        try {
            IGosuParser parser = GosuParserFactory.createParser(null, null, ScriptabilityModifiers.SCRIPTABLE);
            parser.setScript(expression.toString());
            parser.setSymbolTable(table);
            parser.setTypeUsesMap(PCFClassMapImpl.getTypeUsesMap());
            parser.putDfsDeclsInTable(table);
            IExpression parsedExpression = parser.parseExpOrProgram(null);
            return getExpressionType(parsedExpression);
        } catch (ParseResultsException ex) {
            // A failure with only warnings still carries a parsed element, whose type is used;
            // real errors become a RuntimeException.
            if (!ex.hasOnlyParseWarnings()) {
                throw new RuntimeException(ex);
            } else {
                return getExpressionType((IExpression) ex.getParsedElement());
            }
        }
    }

    public static IType getExpressionType(IExpression expr) {
        IType type;
        // A program has no single type, so its type is the least upper bound of the value types of
        // all its return statements.
        if (expr instanceof IProgram) {
            IProgram program = (IProgram) expr;
            ArrayList<IReturnStatement> returnStatements = new ArrayList<IReturnStatement>();
            ArrayList<IType> returnTypes = new ArrayList<IType>();
            program.getContainedParsedElementsByType(IReturnStatement.class, returnStatements);
            for (IReturnStatement returnStmt : returnStatements) {
                returnTypes.add(returnStmt.getValue().getType());
            }
            type = TypeSystem.findLeastUpperBound(returnTypes);
        } else {
            type = expr.getType();
        }
        return type;
    }

    protected static Throwable getRootErr(IEvaluationException e) {
        Throwable t = e.getCause();
        // E.g. a cause that is an InvocationTargetException wrapping X: the loop steps to X and
        // stops, returning X. A cause whose own cause is an InvocationTargetException is stepped
        // over the same way. With no cause, e itself is returned.
        while (t != null && (t instanceof InvocationTargetException || t.getCause() instanceof InvocationTargetException)) {
            t = t.getCause();
        }
        if (t == null) {
            t = e;
        }
        return t;
    }


    public String toString() {
        return _expression;
    }

    public boolean isValueStatic() {
        try {
            // Compiles against a fresh, empty symbol table; only a literal gives true, and an
            // expression that cannot compile there gives false.
            IExpression compileGetExpression = getOrCompileGetExpression(new StandardSymbolTable(true));
            return compileGetExpression instanceof ILiteralExpression;
        } catch (ParseResultsException e) {
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }

    // Transient cached values
    private transient WeakReference<IExpression> _getExpression = null;
    /**
     * Meaningful only while _propertyInfoCached is true.
     */
    private transient IPropertyInfo _propertyInfo;
    transient boolean _propertyInfoCached = false;
    /**
     * Refresh checksum the caches were built against.
     */
    private transient int _mdChecksum = 0;

    private IExpression getGetExpression() {
        // Null when never compiled, cleared, or collected; callers then compile again.
        return _getExpression == null ? null : _getExpression.get();
    }

    private void setGetExpression(IExpression getExpression) {
        _getExpression = getExpression == null ? null : new WeakReference<IExpression>(getExpression);
    }

    /**
     * True while this instance is compiling; read and written under the monitor in
     * getOrCompileGetExpression.
     */
    private boolean _compilingExpression = false;
}
