// Stand-in for the scripting-language runtime's class compiled from script source (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.gs;

import gw.lang.parser.IManagedContext;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.expressions.IVarStatement;
import gw.lang.parser.statements.IFunctionStatement;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaBackedType;

import java.util.List;

public interface IGosuClass extends ICompilableType, IJavaBackedType
{
  List<? extends IGosuClass> getInnerClasses();

  List<? extends IVarStatement> getMemberFields();

  List<? extends IGosuClass> getBlocks();

  List<? extends IType> getSubtypes();

  List<? extends IAnnotationInfo> findAnnotationsByType( IType annotationType );

  boolean hasAnnotationButDoNotCompileHeader( IType annotationType );

  boolean hasInstanceOfAnnotationButDoNotCompileHeader( IType annotationType );

  boolean isCompilingHeader();

  boolean isCompilingDeclarations();

  boolean isStructure();

  IFunctionStatement getFunctionStatement( IMethodInfo methodInfo );

  IManagedContext getManagedContext();

  void setManagedContext( IManagedContext managedContext );

  ParseResultsException getParseResultsException();
}
