/*
 * Query contract for validation outcomes: emptiness, errors, warnings and error messages, most
 * with an overload taking a ValidationLevel, plus filterIssues, on which ValidationResultBase
 * builds every other query.
 */
package gw.api.validation;

import com.elnovio.pl.system.validation.ValidationIssueFilter;

import gw.lang.PublishInGosu;

import java.util.List;

import typekey.ValidationLevel;

@PublishInGosu
public interface IValidationResult {
  public boolean isEmpty();

  public boolean isEmpty( ValidationLevel level );

  public boolean hasErrors();

  public List getErrors();

  public boolean hasErrors( ValidationLevel level );

  public List getErrors( ValidationLevel level );

  public boolean hasWarnings();

  public List getWarnings();

  public boolean hasWarnings( ValidationLevel level );

  public List getWarnings( ValidationLevel level );

  String[] getErrorMessages();

  String[] getErrorMessages(ValidationLevel level );

  List filterIssues( ValidationIssueFilter filter );

}
