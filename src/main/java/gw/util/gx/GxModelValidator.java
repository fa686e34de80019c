/*
 * Checks GX model files one at a time and gathers localized error and warning messages for them.
 * validateModel parses each stream, records its checksum, resolves its root type and walks every
 * include path against that type. It also records the model references and typed includes it finds
 * in shared maps. Checks that need every model already loaded, such as missing references,
 * include-type compatibility with referenced root types and dependency cycles, are held back. They
 * run once, in finalChecks, on the first call to getErrors or getWarnings.
 */
package gw.util.gx;

import com.google.common.collect.HashBiMap;

import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;
import gw.internal.xml.codegen.CodegenUtil;
import gw.internal.xml.gx.GxRuntime;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.Pair;
import gw.xsd.config.gx.GxModel;
import gw.xsd.config.gx.anonymous.elements.GxModel_Includes_Include;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

import javax.xml.namespace.QName;

/**
 * Validates the structure and properties of GX model files and collects
 * the resulting errors and warnings.
 */
public class GxModelValidator {

  /**
   * Set on the first getter call, so the cross-model checks run only once; models validated after
   * that are never part of those checks.
   */
  private boolean finalized = false;
  private final List<String> errors = new ArrayList<String>();
  private final List<String> warnings = new ArrayList<String>();
  /**
   * Holds original model name to the stream checksum; its inverse lets a repeated checksum be
   * traced back to the name that first produced it.
   */
  private final HashBiMap<String, Long> modelNameToChecksumBiMap = HashBiMap.create(); // Used to detect duplicates
  /**
   * Keyed by original (case-preserved) model name, listing the model names its includes reference;
   * filled only for models whose root type resolved.
   */
  private final Map<String, List<String>> modelCrossReferences = new HashMap<String, List<String>>(); // Used for finding cyclical model dependencies
  /**
   * Case-insensitive, so lookups by either original or lower-cased model names find the same root
   * type.
   */
  private final Map<String, IType> modelNameToRootTypeMap = new CaseInsensitiveHashMap<String, IType>();
  private final Map<String, GxModelMetaData> modelNameToMetaDataMap = new CaseInsensitiveHashMap<String, GxModelMetaData>();
  /**
   * Keyed by (referencing original model name, include path), holding the referenced model name
   * and the include; these entries are type-checked only in finalChecks, after every root type is
   * known.
   */
  private final Map<Pair<String, String>, Pair<String, GxModel_Includes_Include>> unresolvedModelReferences = new HashMap<Pair<String, String>, Pair<String, GxModel_Includes_Include>>();
  /**
   * Reserved label text that is always rejected as an include label.
   */
  private static final String DEFAULT_LABEL = "default_label";

  /**
   * Triggers the deferred cross-model checks on first use, then sorts in place and returns a
   * read-only view of the live list.
   */
  public List<String> getErrors() {
    if (!finalized) {
      finalChecks();
    }
    // Sorting here gives callers a stable order regardless of the order files were validated in.
    Collections.sort(errors);
    return Collections.unmodifiableList(errors);
  }

  /**
   * Mirrors getErrors: runs deferred checks once, then returns the sorted warnings as a read-only
   * view.
   */
  public List<String> getWarnings() {
    if (!finalized) {
      finalChecks();
    }
    Collections.sort(warnings);
    return Collections.unmodifiableList(warnings);
  }

  private void finalChecks() {
    // Set before any check runs so that a later getter call skips the whole pass.
    finalized = true;

    // A reference resolves if it equals a model name exactly or equals its lower-cased form.
    // Example: a model named Foo satisfies references Foo and foo but not FOO, which gets
    // ModelReferenceNotFound.
    Set<String> lowercaseModelNames = new HashSet<String>();
    for (String modelName : modelCrossReferences.keySet()) {
      lowercaseModelNames.add(modelName.toLowerCase());
    }

    for (Map.Entry<String, List<String>> entry : modelCrossReferences.entrySet()) {
      for (String referencedModel : entry.getValue()) {
        if (!lowercaseModelNames.contains(referencedModel) && !modelCrossReferences.containsKey(referencedModel)) {
          // The metadata map is case-insensitive, so the original-cased key still finds the file
          // name.
          String fileName = modelNameToMetaDataMap.get(entry.getKey()).getFileName();
          errors.add(DisplayKey.get("Gx.Model.Validator.Model.ModelReferenceNotFound", fileName, referencedModel));
        }
      }
    }

    // Each stored include names another model. Its declared include type must accept that model's
    // root type, and this can only be checked now that all root types are registered.
    for (Map.Entry<Pair<String, String>, Pair<String, GxModel_Includes_Include>> entry : unresolvedModelReferences.entrySet()) {
      String referencingModel = entry.getKey().getFirst();
      GxModel_Includes_Include referencingModelInclude = entry.getValue().getSecond();
      // This parse already succeeded once in validateIncludeFields, because entries are stored
      // only after it.
      IType referencingModelIncludeType = TypeSystem.parseType(referencingModelInclude.getType());
      String externallyReferencedModel = entry.getValue().getFirst();
      IType externallyReferencedModelType = modelNameToRootTypeMap.get(externallyReferencedModel);
      // A referenced model with no registered root type is skipped here. A reference to a model
      // never loaded is already reported by the loop above.
      if (externallyReferencedModelType != null && !TypeUtil.isNominallyOrStructurallyAssignable(externallyReferencedModelType, referencingModelIncludeType)) {
        String fileName = modelNameToMetaDataMap.get(referencingModel).getFileName();
        errors.add(DisplayKey.get("Gx.Model.Validator.IncludeType.PropertyTypeCannotBeCastToModelType",
                fileName,
                referencingModelInclude.getPath(),
                referencingModelIncludeType.toString(),
                externallyReferencedModel,
                modelNameToRootTypeMap.get(externallyReferencedModel).toString()));
      }
    }

    // Each cycle comes back as one space-separated string of model names; the first name picks the
    // file the warning is reported against.
    GxModelTestForCycleUtil gxModelCycleUtil = new GxModelTestForCycleUtil(modelCrossReferences);
    for (String gxModelCycle : gxModelCycleUtil.listCycles()) {
      String[] modelNames = gxModelCycle.split(" ");
      String modelName = null;
      if (modelNames.length > 0) {
        modelName = modelNames[0];
      }
      String fileName = modelNameToMetaDataMap.get(modelName).getFileName();
      warnings.add(DisplayKey.get("Gx.Model.Validator.Model.RecursiveGxModelDependencies", fileName, gxModelCycle));
    }
  }

  /**
   * Registers metadata before parsing so that every later message can name the file. A parse
   * failure or an unresolvable root type stops the work for this model, and its cross references
   * are then never recorded.
   */
  public void validateModel(GxModelMetaData modelMetaData, InputStream inputStream) {
    modelNameToMetaDataMap.put(modelMetaData.getModelName(), modelMetaData);

    // The Adler32 checksum builds up only as the parser reads bytes, so it is read after parsing
    // and covers just the bytes the parser consumed.
    CheckedInputStream cis = new CheckedInputStream(inputStream, new Adler32());
    GxModel model;
    try {
      model = GxModel.parse(cis);
    } catch (Throwable e) {
      errors.add(DisplayKey.get("Gx.Model.Validator.Model.FailedToParse", modelMetaData.getFileName(), e.getMessage()));
      return;
    }
    modelMetaData.setModelChecksum(cis.getChecksum().getValue());

    // Must follow the checksum assignment above, because duplicate detection compares checksums.
    checkForDuplicateModel(modelMetaData);

    if (!validateModelRootType(modelMetaData, model.getType())) {
      return;
    }

    List<GxModel_Includes_Include> includes = model.getIncludes().getInclude();
    // An empty include list only warns; validation continues with the includes that exist.
    if (includes == null || includes.isEmpty() ) {
      warnings.add(DisplayKey.get("Gx.Model.Validator.Model.EmptyModel", modelMetaData.getFileName()));
    }

    validateIncludedModelProperties(modelMetaData, model);

    // Stored under the original name; finalChecks later matches references against these keys and
    // their lower-cased forms.
    modelCrossReferences.put(modelMetaData.getOriginalModelName(), modelMetaData.getModelReferences());
  }

  /**
   * Sorts each model into one of four cases. A known name with the same checksum warns, and a
   * known name with a different checksum is an error. A new name whose checksum belongs to a name
   * differing only in case warns. A new name and a new checksum are recorded. A checksum shared
   * with an unrelated name gives no message and nothing is stored.
   */
  private void checkForDuplicateModel(GxModelMetaData modelMetaData) {
    String modelName = modelMetaData.getOriginalModelName();
    long modelChecksum = modelMetaData.getModelChecksum();

    boolean modelAlreadySeen = modelNameToChecksumBiMap.containsKey(modelName);
    boolean checksumAlreadySeen = modelNameToChecksumBiMap.containsValue(modelChecksum);

    if (modelAlreadySeen) {
      Long previouslyStoredChecksum = modelNameToChecksumBiMap.get(modelName);
      if (previouslyStoredChecksum != null && (previouslyStoredChecksum.longValue() == modelChecksum)) {
        // Detected duplicate model file with identical checksum
        warnings.add(DisplayKey.get("Gx.Model.Validator.Model.IdenticalDuplicate", modelMetaData.getFileName()));
      } else {
        // Detected duplicate model file with non-identical checksum
        errors.add(DisplayKey.get("Gx.Model.Validator.Model.NonIdenticalDuplicate", modelMetaData.getFileName()));
      }
    } else if (checksumAlreadySeen) {
      // Only reached when the checksum is present, so the inverse lookup returns an existing name.
      String existingModelWithIdenticalChecksum = modelNameToChecksumBiMap.inverse().get(modelChecksum);
      if (existingModelWithIdenticalChecksum.equalsIgnoreCase(modelName)) {
        // Detected duplicate model file with identical checksum and only a case-mismatch exists between the two model names
        warnings.add(DisplayKey.get("Gx.Model.Validator.Model.IdenticalDuplicateWithCaseMismatch", modelMetaData.getFileName()));
      }
    } else {
      // Only first-seen names with unseen checksums are stored, so the bimap never receives a
      // duplicate value.
      modelNameToChecksumBiMap.put(modelName, modelChecksum);
    }
  }

  /**
   * Returns false after reporting when the type name cannot be resolved; on success stores the
   * type on the metadata and in the case-insensitive root type map for later include checks.
   */
  private boolean validateModelRootType(GxModelMetaData modelMetaData, String type) {
    IType rootType;
    try {
      rootType = TypeSystem.getByFullName(type);
    } catch (Throwable t) {
      errors.add(DisplayKey.get("Gx.Model.Validator.Model.InvalidType", modelMetaData.getFileName(), type));
      return false;
    }
    modelMetaData.setModelRootType(rootType);
    modelNameToRootTypeMap.put(modelMetaData.getModelName(), rootType);
    
    // A deprecated root type is still accepted, so this adds only a warning.
    if( rootType.getTypeInfo().isDeprecated() )
    {
      warnings.add( DisplayKey.get("Gx.Model.Validator.Model.ModeTypeIsDeprecated", modelMetaData.getFileName(), rootType ) );
    }
    
    return true;
  }

  /**
   * count is the 1-based position of each include in the file. It advances for duplicates too, so
   * an empty-path error points at the right entry.
   */
  private void validateIncludedModelProperties(GxModelMetaData modelMetaData, GxModel model) {
    int count = 1;
    for (GxModel_Includes_Include include : model.getIncludes().getInclude()) {
      String path = include.getPath();

      // The first include wins a path; later ones with the same path are reported and not
      // validated further.
      if (modelMetaData.containsIncludedPath(path)) {
        errors.add(DisplayKey.get("Gx.Model.Validator.Include.IncludePathAlreadyDefined", modelMetaData.getFileName(), path));
      } else {
        modelMetaData.addIncludedPath(path);
        validateIncludedProperty(modelMetaData, include, count);
      }
      count++;
    }
  }

  /**
   * Walks the dotted path against the model root type, records any model reference, then checks
   * types and labels. Any path failure stops all further checks for this include.
   */
  private void validateIncludedProperty(GxModelMetaData modelMetaData, GxModel_Includes_Include include, int count) {

    String path = include.getPath();
    if (path == null || path.isEmpty()) {
      errors.add(DisplayKey.get("Gx.Model.Validator.Include.EmptyPath", modelMetaData.getFileName(), count));
      return;
    }

    /*
     * Create a stack of the property name space starting with the leftmost fragment at the top so that fragments are popped in left to right order
     * ex: Here the property nameSpace is being set to  A.B.C
     * fragmentA, fragmentB, fragmentC are with indices 0, 1 and 2 respectively. Stack would look like
     *          | fragmentA |
     *          | fragmentB |
     *          | fragmentC |
     */
    Stack<String> propertyNameSpace = new Stack<String>();
    // Dots separate path fragments, which is why a cast fragment writes its package separators as
    // dashes.
    List propertyNameSpaceList = Arrays.asList(path.split("[.]"));
    Collections.reverse(propertyNameSpaceList);
    for (Object property : propertyNameSpaceList) {
      propertyNameSpace.add((String) property);
    }

    // Returns the property at the end of the path, or null after the failure has been reported.
    IPropertyInfo topLevelPropertyInfo = validatePropertyPath(modelMetaData, propertyNameSpace, modelMetaData.getModelRootType());
    if (topLevelPropertyInfo == null) {
      return;
    }

    if (include.getModel() != null) {
      String referencedModelName = include.getModel();

      // References are compared case-sensitively or by lower-cased form in finalChecks, so
      // mixed-case names are flagged here.
      if (!referencedModelName.equals(referencedModelName.toLowerCase())) {
        warnings.add(DisplayKey.get("Gx.Model.Validator.Include.NonLowerCaseModelReference", modelMetaData.getFileName(), include.getPath(), include.getModel()));
      }

      modelMetaData.addModelReference(referencedModelName);
    }

    validateIncludeFields(modelMetaData, include, topLevelPropertyInfo);

    validateIncludeLabels(modelMetaData, include);
  }

  // Currently performs no checks on the included property's type.
  private void validateInclusionType(GxModelMetaData modelMetaData, GxModel_Includes_Include include, IPropertyInfo propInfo) {
  }

  /**
   * Pops one fragment per call and recurses with the type of the property just found. A leading
   * cast fragment such as "(a-b-C)" narrows the owner type, and the next fragment is then looked
   * up on it.
   */
  private IPropertyInfo validatePropertyPath(GxModelMetaData modelMetaData, Stack<String> propertyNameSpace, IType ownerType) {
    String propertyName = propertyNameSpace.pop();

    // Set when the fragment ends with "[]", meaning the path author expects a multi-valued
    // property.
    Boolean propertyNameIndicatesArrayType = false;
    if (propertyName.startsWith("(")) {
      ownerType = performTypeCastingOnProperty(modelMetaData, propertyName, ownerType);
      if (ownerType == null) {
        // error found and already added
        return null;
      }
      // A cast as the final fragment leaves no property to select, so it is reported as an
      // undefined property with an empty name.
      if (propertyNameSpace.isEmpty()) {
        errors.add(DisplayKey.get("Gx.Model.Validator.Include.PropertyUndefinedOnModelType", modelMetaData.getFileName(), "", ownerType.getRelativeName()));
        return null;
      }
      propertyName = propertyNameSpace.pop();
    }

    if (propertyName.endsWith("[]")) {
      propertyNameIndicatesArrayType = true;
      // Example: "Addresses[]" becomes "Addresses" with the array flag set.
      propertyName = propertyName.substring(0, propertyName.length() - 2);
    }

    // A Collection owner is replaced by its first type argument. A property reached through
    // List<Address> is looked up on Address.
    if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(Collection.class), ownerType) && ownerType.getTypeParameters() != null) {
      ownerType = ownerType.getTypeParameters()[0];
    }

    IPropertyInfo propertyInfo = performPropertyPathValidation(modelMetaData, propertyName, propertyNameIndicatesArrayType, ownerType, propertyNameSpace);
    if (propertyInfo == null) {
      return null;
    }

    // No fragments left means this is the leaf property the include refers to.
    if (propertyNameSpace.isEmpty()) {
      return propertyInfo;
    }

    IType propertyType = propertyInfo.getFeatureType();
    // Continue with the next fragment, using the component type for array properties
    return validatePropertyPath(modelMetaData, propertyNameSpace, propertyType.isArray() ? propertyType.getComponentType() : propertyType);
  }

  /**
   * Parses "(a-b-C)" into type a.b.C and accepts it only if it is assignable to the current owner
   * type. A missing ")" makes indexOf return -1, so substring throws and NonExistingTypecast is
   * reported.
   */
  private IType performTypeCastingOnProperty(GxModelMetaData modelMetaData, String typeCast, IType ownerType) {
    IType type;

    int indexOfCloseParen = typeCast.indexOf(")");

    try {
      String typeCastString = typeCast.substring(1, indexOfCloseParen);
      typeCastString = typeCastString.replace("-", ".");
      type = TypeSystem.getByFullName(typeCastString);
      if (TypeUtil.isNominallyOrStructurallyAssignable(ownerType, type)) {
        return type;
      } else {
        errors.add(DisplayKey.get("Gx.Model.Validator.IncludeType.InvalidTypecast", modelMetaData.getFileName(), typeCast, ownerType.toString()));
      }
    } catch (Throwable t) {
      errors.add(DisplayKey.get("Gx.Model.Validator.IncludeType.NonExistingTypecast", modelMetaData.getFileName(), typeCast, ownerType.toString()));
    }

    return null;
  }

  /**
   * Looks up the property on the owner type and checks that the "[]" marker agrees with the
   * property's type; returns null after reporting a problem.
   */
  private IPropertyInfo performPropertyPathValidation(GxModelMetaData modelMetaData, String propertyName, Boolean propertyNameIndicatesArrayType, IType ownerType, Stack<String> propertyNameSpace) {
    IPropertyInfo propertyInfo = ownerType.getTypeInfo().getProperty(propertyName);
    if (propertyInfo == null) {
      errors.add(DisplayKey.get("Gx.Model.Validator.Include.PropertyUndefinedOnModelType", modelMetaData.getFileName(), propertyName, ownerType.getRelativeName()));
      return null;
    }
    if (propertyInfo.isDeprecated()) {
      warnings.add(DisplayKey.get("Gx.Model.Validator.Include.DeprecatedProperty", modelMetaData.getFileName(), propertyName));
    }

    IType propertyType = propertyInfo.getFeatureType();

    /*
     * Ensure that if property is an array of primitives then it is the property at the leaf level of the include path and discontinue processing the property path
     */
    if (propertyType.isArray() && propertyType.getComponentType() != null && propertyType.getComponentType().isPrimitive()) {
      // Remaining fragments would have to navigate into a primitive array, which has no
      // properties.
      if (!propertyNameSpace.isEmpty()) {
        errors.add(DisplayKey.get("Gx.Model.Validator.IncludeType.LeafLevelProperty", modelMetaData.getFileName(), propertyName, propertyType));
        return null;
      } else {
        return propertyInfo;
      }
    }

    boolean propertyImplementsIterable = TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(Iterable.class), propertyType);
    // An error arises when the "[]" marker disagrees with whether the type is an array or
    // Iterable. Primitive and Collection types are exempt, so a List property passes with or
    // without "[]". A String[] property written without "[]" fails, and the message is chosen by
    // isArray.
    if (((propertyImplementsIterable || propertyType.isArray()) != propertyNameIndicatesArrayType)
            && !propertyType.isPrimitive() && !TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(Collection.class), propertyType)) {
      if (propertyType.isArray()) {
        errors.add(DisplayKey.get("Gx.Model.Validator.IncludeType.PathNameDoesNotIndicateArrayButFeatureTypeDoes", modelMetaData.getFileName(), propertyName, propertyInfo.getFeatureType()));
      } else {
        errors.add(DisplayKey.get("Gx.Model.Validator.IncludeType.PathNameIndicatesArrayButFeatureTypeDoesNot", modelMetaData.getFileName(), propertyName, propertyInfo.getFeatureType().getName()));
      }
      return null;
    }

    return propertyInfo;
  }

  /**
   * Unparseable include types stop here. Plain includes are type-checked at once, and includes
   * naming another model are deferred to finalChecks because that model may not be loaded yet.
   */
  private void validateIncludeFields(GxModelMetaData modelMetaData, GxModel_Includes_Include include, IPropertyInfo propertyInfo) {
    IType includeType;
    try {
      includeType = TypeSystem.parseType(include.getType());
    } catch (Throwable t) {
      errors.add(DisplayKey.get("Gx.Model.Validator.Include.InvalidIncludeType", modelMetaData.getFileName(), include.getPath(), include.getType()));
      return;
    }

    if (include.getModel() == null) {
      validateFieldTypes(modelMetaData, include, includeType, propertyInfo);
    } else {
      Pair<String, String> key = new Pair<String, String>(modelMetaData.getOriginalModelName(), include.getPath());
      Pair<String, GxModel_Includes_Include> value = new Pair<String, GxModel_Includes_Include>(include.getModel(), include);
      unresolvedModelReferences.put(key, value);
      // With a referenced model, the XML type setting is not used, so it only draws a warning.
      if (include.getXmlType() != null) {
        warnings.add(DisplayKey.get("Gx.Model.Validator.Include.RedundantXmlType", modelMetaData.getFileName(), include.getPath()));
      }
    }

    validateInclusionType(modelMetaData, include, propertyInfo);
  }

  /**
   * Reduces the property type to the element type that gets serialized, reconciles boxing and
   * numeric widening, then requires the include type to accept it. When an XML type is declared,
   * it must match the mapping of the include type.
   */
  private void validateFieldTypes(GxModelMetaData modelMetaData, GxModel_Includes_Include include, IType includeType, IPropertyInfo propertyInfo) {
    String propertyDisplayName = propertyInfo.getDisplayName();

    IType includedPathPropertyType = propertyInfo.getFeatureType();

    // Arrays are unwrapped to their component unless the include itself is a primitive array. An
    // int[] property with include type int[] is compared whole, while Address[] with include
    // Address becomes Address.
    if (includedPathPropertyType.isArray() && (!includeType.isArray() || !includeType.getComponentType().isPrimitive())) {
      includedPathPropertyType = includedPathPropertyType.getComponentType();
    } else if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(Collection.class), includedPathPropertyType)) {
      includedPathPropertyType = includedPathPropertyType.getTypeParameters()[0];
    }

    // Strips extra array levels; String[][][] reduces to String[], and a single-level array is
    // left alone.
    while (includedPathPropertyType.isArray() && (includedPathPropertyType.getComponentType().isArray())) {
      includedPathPropertyType = includedPathPropertyType.getComponentType();
    }

    // When exactly one side is primitive, that side is boxed, so int against Integer compares as
    // Integer against Integer.
    if (includedPathPropertyType.isPrimitive() != includeType.isPrimitive()) {
      if (includeType.isPrimitive()) {
        includeType = TypeSystem.getBoxType(includeType);
      } else {
        includedPathPropertyType = TypeSystem.getBoxType(includedPathPropertyType);
      }
    }

    // A numeric property that TypeSystem says can be cast to a numeric include type is treated as
    // the include type, so such mismatches pass.
    if (TypeSystem.isNumericType(includeType) && TypeSystem.isNumericType(includedPathPropertyType) &&
            TypeSystem.canCast(includedPathPropertyType, includeType)) {
      includedPathPropertyType = includeType;
    }

    if (!TypeUtil.isNominallyOrStructurallyAssignable(includeType, includedPathPropertyType)) {
      errors.add(DisplayKey.get("Gx.Model.Validator.IncludeType.PropertyTypeMismatchWithIncludeType",
              modelMetaData.getFileName(), include.getPath(), includeType, propertyDisplayName, includedPathPropertyType));
    }

    if (include.getXmlType() != null) {
      QName xmlTypeMappingFromType;
      try {
        // A type with no XML mapping makes this throw, which is reported and ends the XML check.
        xmlTypeMappingFromType = GxRuntime.resolveXmlType(include.getType());
      } catch (Throwable t) {
        errors.add(DisplayKey.get("Gx.Model.Validator.IncludeType.TypeWithoutXmlTypeMapping", modelMetaData.getFileName(), include.getPath(), includeType));
        return;
      }

      if (!xmlTypeMappingFromType.equals(include.getXmlType())) {
        errors.add(DisplayKey.get("Gx.Model.Validator.IncludeType.TypeMismatchWithXmlType", modelMetaData.getFileName(), include.getPath(), include.getType(),
                include.getXmlType().getPrefix(), include.getXmlType().getLocalPart()));
      }
    }
  }

  /**
   * Checks each label's syntax, then compares it with labels already recorded on the model. On the
   * same include, a label differing only in case warns and an identical one is an error. On
   * different includes, a case-only difference warns and an identical label gives no message.
   */
  private void validateIncludeLabels(GxModelMetaData modelMetaData, GxModel_Includes_Include include) {
    Map<String, Pair<String, String>> seenLabels = modelMetaData.getIncludeLabels();

    /*
     * Validate the labels
     */
    for (String label : include.getLabel()) {
      if (label == null || label.isEmpty()) {
        // Null or empty labels
        errors.add(DisplayKey.get("Gx.Model.Validator.Label.NullOrEmptyLabel", modelMetaData.getFileName(), include.getPath()));
        continue;
      }

      // Check if the label can be a valid java identifier
      if (CodegenUtil.isJavaKeyword(label) || !isValidJavaIdentifier(label) || label.equals(DEFAULT_LABEL)) {
        errors.add(DisplayKey.get("Gx.Model.Validator.Label.InvalidLabel", modelMetaData.getFileName(), label));
      }

      if (!seenLabels.containsKey(label)) {
        modelMetaData.addIncludeLabel(label, include.getPath());
      } else {
        // Stored pairs hold the include path first and the recorded label text second.
        String storedLabel = seenLabels.get(label).getSecond();
        String storedLabelIncludePath = seenLabels.get(label).getFirst();
        if (include.getPath().equals(storedLabelIncludePath)) {
          if (!label.equals(storedLabel)) {
            warnings.add(DisplayKey.get("Gx.Model.Validator.Label.DuplicateLabels", modelMetaData.getFileName(), include.getPath(), label, storedLabel));
          } else {
            errors.add(DisplayKey.get("Gx.Model.Validator.Label.DuplicateLabels", modelMetaData.getFileName(), include.getPath(), label, storedLabel));
          }
        } else {
          if (!label.equals(storedLabel)) {
            warnings.add(DisplayKey.get("Gx.Model.Validator.Label.DuplicateWithCaseMismatchAndInDifferentIncludes", modelMetaData.getFileName(), include.getPath(), storedLabelIncludePath, label, storedLabel));
          }
        }
      }
    }
  }

  /**
   * Example: "a1" passes, "2a" fails the start check and "a-b" fails the part check; keywords are
   * rejected separately by the caller.
   */
  private boolean isValidJavaIdentifier(String label) {
    if (label == null || label.isEmpty()) {
      return false;
    }

    if (!Character.isJavaIdentifierStart(label.charAt(0))) {
      return false;
    }

    for (int i = 1; i < label.length(); i++) {
      if (!Character.isJavaIdentifierPart(label.charAt(i))) {
        return false;
      }
    }

    return true;
  }

  /**
   * A HashMap whose keys are converted to lower case on put, get and
   * containsKey, so that keys differing only in capitalization
   * (e.g. "foo" vs. "Foo" vs. "FOO") share one entry.
   */
  static class CaseInsensitiveHashMap<K,V> extends HashMap<K, V> {
    /**
     * Only put, get and containsKey lower-case their keys, so callers must go through these three
     * to stay case-insensitive.
     */
    @Override
    public V put(K key, V value) {
      key = (K) convertKeyToLowercase(key);
      return super.put(key, value);
    }

    @Override
    public V get(Object key) {
      key = convertKeyToLowercase(key);
      return super.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
      key = convertKeyToLowercase(key);
      return super.containsKey(key);
    }
  }

  /**
   * Replaces a non-null key with a new String of its toString, lower-cased one character at a
   * time, so the result does not depend on the default locale. Null stays null, which HashMap
   * accepts as a key.
   */
  private static Object convertKeyToLowercase(Object key) {
    if (key != null) {
      char[] chars = key.toString().toCharArray();
      for (int i = 0; i < chars.length; i++) {
        chars[i] = Character.toLowerCase(chars[i]);
      }
      return new String(chars);
    }
    return null;
  }
}
