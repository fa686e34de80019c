package gw.api.quickjump;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.web.autocomplete.AutocompleteHandler;
import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigator.commands.ChainableQuickjumpCommand;
import com.elnovio.pl.web.navigator.commands.ProgressivelyDisclosedCommand;
import com.elnovio.util.StringUtil;

import gw.api.contact.AutocompleteResult;
import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Quickjump command for finding an entity of type _entityType by the start of one of its properties
 * and navigating to the target location with the found entity, or passing the entity on to a chained command.
 */
@PublishInGosu
public abstract class EntityViewCommand extends ProgressivelyDisclosedCommand {
  /**
   * The property of _entityType to be used in autocomplete search.
   */
  private IEntityPropertyInfo _propertyToMatch;
  /**
   * The type of entity being brought forward.
   */
  private IEntityType _entityType;

  /**
   * The target location to navigate to when the command is executed.
   */
  private String _targetLocation;
  /**
   * The permission key that the current user must have on an _entityType object
   * for it to be offered as an auto-complete suggestion.
   */
  private PermissionKeys.PermissionKey _perEntityPermission;

  /**
   * The chainable commands that accept an entity of this command's entity type.
   */
  List<ChainableQuickjumpCommand> _chainingCommands;

  /** See the javadoc for each parameter above */
  public EntityViewCommand(String displayName, IEntityType entityType, IEntityPropertyInfo propertyToMatch, PermissionKeys.PermissionKey perEntityPermission, String targetLocation) {
    super(displayName);
    _propertyToMatch = propertyToMatch;
    _entityType = entityType;
    _perEntityPermission = perEntityPermission;
    _targetLocation = targetLocation;

    //if there is a command defined that will navigate to some new location when this one is executed
    //there will be an entry in the _chainingCommands list
    _chainingCommands = PLDependencies.getQuickjumpConfig().findChainingCommands(entityType);
  }

  @Override
  protected final void addParameterSuggestions(String[] parsedString, List<AutocompleteResult> returnList, boolean isMidParameter) {
    //if this command (entityViewCommand object) has chaining commands it will be the case where parsedString.length > 2
    if ((parsedString.length <= 2 && isMidParameter) || _chainingCommands.isEmpty()) {
      //this is true in the case where the user wants to look up a specific bean and this command is not resulting in a chained command.
      //typically this would be the case where parsedString.length == 2 and isMidParameter is false,
      //however it can also be that we have a parsedString.length == 2 and isMidParameter is true
      //(e.g. "Claim -345"). If parsedString.length == 2, the command always only acts on the parameter,
      //the command is never typed all the way and therefore we need to check for the resulting values

      //the partial text is what is beyond the command name, in the case "Claim 123-456" the partial bean name is "123-456"
      String partialBeanName = parsedString[1];
      // A null processor means no suggestions are added.
      IQueryBeanResult queryResults = getQueryProcessor(partialBeanName);
      if (queryResults == null)
        return;

      UserBase currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
      Iterator it = queryResults.iterator();
      // count advances for beans skipped by the permission check too. The limit therefore caps the
      // rows examined, and fewer than SUGGESTION_LIMIT suggestions may be added.
      for (int count = 0; it.hasNext() && count < AutocompleteHandler.SUGGESTION_LIMIT; count++) {
        Bean bean = (Bean) it.next();
        if (_perEntityPermission != null && !currentUser.hasPermission(bean, _perEntityPermission))
          continue;
        String suggestionText = getDisplayName() + " " + bean.getFieldValue(_propertyToMatch);
        // The last flag is true only when no chaining command can follow the bean.
        returnList.add(new AutocompleteResult(suggestionText, getFullDisplay(suggestionText, bean), _chainingCommands.isEmpty()));
      }
    } else {
      //here the command has chaining commands and the last parsedString is the last word the user typed
      String lastWord = parsedString[parsedString.length - 1];
      //if we have a mid parameter, the last word needs to be handled specially
      if (!isMidParameter) {
        //check if the last word the user typed is one of the chained commands
        for (ChainableQuickjumpCommand chainingCommand : _chainingCommands) {
          //if the last word isn't exactly the same name of one of the chained commands,
          //autocomplete on all the chained command names
          //if it is exactly the same as one of the chainable commands (ignoring case), don't autocomplete
          if (StringUtils.equalsIgnoreCase(lastWord, chainingCommand.getDisplayName()))
            return;
        }
      }

      //get here if the user's last word is not a chained command or the last word is mid-parameter
      for (ChainableQuickjumpCommand chainingCommand : _chainingCommands) {
        // Mid-parameter, the last word is a partial command name, so only chaining commands whose
        // names start with it are offered.
        if (isMidParameter && !StringUtil.startsWithIgnoreCase(chainingCommand.getDisplayName(), lastWord))
          continue;

        // Mid-parameter, the partial last word is dropped before the command name is appended;
        // otherwise every typed word is kept.
        StringBuffer suggestionBuf = StringUtil.join(" ", parsedString, 0, parsedString.length - (isMidParameter ? 2 : 1)).append(" ").append(chainingCommand.getDisplayName());
        String suggestionText = suggestionBuf.toString();

        returnList.add(new AutocompleteResult(suggestionText, suggestionText, true));
      }
    }
  }

  /**
   * This is the text that will show on the location under the name in the navigation bar dropdown. This should be more than whats set as the suggestionText
   * @param suggestionText
   * @param entity
   */
  protected String getFullDisplay(String suggestionText, Bean entity) {
    return suggestionText;
  }

  /**
   * The QueryProcessor used for matching on _propertyToMatch and later to find the bean
   * @param textSoFar the currentTextSoFar
   */
  protected IQueryBeanResult getQueryProcessor(String textSoFar) {
    Query q = new QueryImpl(_entityType);

    // This is a prefix match, so findEntity returns the first entity whose property starts with
    // the typed text, not necessarily an exact match.
    q.getPrimaryTableObject().getRestriction().compareStartsWith(_propertyToMatch, textSoFar, true, true);
    return q.getProcessor();
  }

  @Override
  public final void evaluate(String commandText, String[] args, Navigator navigator, Location topLocation, Writer out) {
    if (args.length > 0) {
        int lastArg = args.length - 1;
        ChainableQuickjumpCommand chainedCommand = null;
        // The first command whose name matches becomes the chained command, and lastArg is
        // decremented once.
        for (ChainableQuickjumpCommand chainingCommand : _chainingCommands) {
            //the last argument was actually the name of a chaining command
            if (StringUtils.equalsIgnoreCase(args[lastArg], chainingCommand.getDisplayName())) {
                lastArg--;
                chainedCommand = chainingCommand;
                break;
            }
        }

      // When a chaining command name was typed last, it is excluded from the bean name.
      String beanName = StringUtil.join(" ", args, 0, lastArg).toString();
      Bean bean = findEntity(beanName);

      // When nothing matches, there is no navigation and no chaining; the subclass decides what to
      // show.
      if (bean == null) {
          handleEntityNotFound(beanName);
        return;
      }

      Object[] argObjects = new Object[] {bean};
      // The type comes from the runtime object, so a chained command receives the bean's concrete
      // type.
      IType[] argTypes = new IType[] {TypeSystem.getFromObject(bean)};
      if (chainedCommand == null) {
          // The target is resolved by name at each evaluation; the constructor never checks that
          // it exists.
          IPCFType locationType = (IPCFType) TypeSystem.getByFullName(PCF2TypeLoader.PCF_FQN_PREFIX + "." + _targetLocation);
          Destination destination = new Destination((LocationConfig)locationType.getConfig(), argObjects);
        navigator.go(destination);
      } else
          chainedCommand.evaluateWithChainedArgument(navigator, argTypes[0], argObjects[0]);
    }
  }

  /**
   * This is the method that gets called to find the bean based on the text. It returns the first result
   * of the getQueryProcessor method.
   * @param beanName
   */
  protected Bean findEntity(String beanName) {
    return (Bean) getQueryProcessor(beanName).getFirstResult();
  }

  /**
   * Called when no entity matches the typed name. This is the method for displaying
   * whatever is desired on the screen.
   * @param beanName the name of the entity that was searched for
   */
  protected abstract void handleEntityNotFound(String beanName);

  /**
   * This command always allows the user to take action, it is up to the page you end up on to restrict access for the current user.
   * @return true
   */
  @Override
  public boolean isPermitted() {
    return true;
  }

  @Override
  public final IType getChainingInputType() {
    return null;
  }
}
