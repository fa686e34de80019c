/*
 * Collects a messages widget's web messages, groups them by where their source sits, and renders
 * each group through the WebMessagesGroupTemplate as one HtmlPart. renderChildren reads the
 * messages from the widget's message context and builds a MessageGroup key and a MessageModel for
 * each one. It stores them in an insertion-ordered multimap whose set semantics drop repeated
 * identical models within a group. Groups are then sorted by source type and passed to
 * renderMessageGroup, which splits each group into severity subgroups and fills the template
 * model. The _hasMessages flag set during that pass decides whether the wrapper gets gw-hidden, so
 * renderChildren must run before buildExtraElementCssClasses on the same instance.
 */
package com.elnovio.pl.web.widget;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.client.ClientFocusable;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.ExceptionRenderUtil;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.panel.card.CardWidget;
import com.elnovio.pl.web.panel.title.TitleBarWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.WebMessage.Severity;

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Renders messages to the user by use of web messages.
 * <p/>
 * The messages to render come from {@link WebMessageContext#getMessagesToRender()} and are grouped by their source.
 * <p/>
 * Each severity gets its own section
 * Each message gets its own section (repeated identical messages are suppressed)
 */
public class MessagesWidgetRenderer<T extends MessagesWidget<?>> extends WrapperOnlyWidgetRenderer<T> implements TemplateRendererMixin
{
  /**
   * Set to true by renderChildren as soon as one message is read and never reset, so it reflects
   * only messages seen by this renderer instance.
   */
  private boolean _hasMessages = false;
  /**
   * Captured once when the renderer is built, and passed unchanged to every rendered group as
   * stacktraceMessage.
   */
  private final String _stackTrace = ExceptionRenderUtil.getStackTraceInLogString();
  /**
   * When a message action href is turned into a nav id, any path segment containing a parenthesis,
   * a brace or a space is dropped.
   */
  private static final CharMatcher ILLEGAL_CHARS = CharMatcher.anyOf("(){} ");

  /**
   * Maps each severity to the alert class on its message. ERROR and REQUEST_VALIDATION_ERROR share
   * one class, and a severity missing from the map yields a null class.
   */
  private static final Map<Severity, String> CSS_CLASS_BY_SEVERITY = ImmutableMap.of(
          Severity.ERROR, "gw-alert-error",
          Severity.REQUEST_VALIDATION_ERROR, "gw-alert-error",
          Severity.WARNING, "gw-alert-warning",
          Severity.INFO, "gw-alert-info");

  public MessagesWidgetRenderer(RenderContext context, T widget)
  {
    super(context, widget);
  }

  @Override
    public List<HtmlPart> renderChildren() {
        MessagesWidget<?> widget = getWidget();
        WebMessageContext messageContext = widget.getMessageContext();
        // Caching is switched on for the whole pass and switched off in the finally block, so it
        // ends even if grouping or rendering throws.
        messageContext.enableWidgetSourceCaching();
        try
        {
            // LinkedHashMultimap keeps groups in first-seen order and stores each equal
            // group/model pair only once, which is how identical messages in one group are
            // suppressed.
            Multimap<MessageGroup, MessageModel> messageModelsByGroup = LinkedHashMultimap.create();
            for (Iterator<WebMessage> messageIterator = widget.getMessageContext().getMessagesToRender(); messageIterator.hasNext(); ) {
                _hasMessages = true;
                WebMessage message = messageIterator.next();
                // A fresh MessageGroup is built for each message. When it equals an earlier key,
                // the multimap keeps that first key, so labels and click strings come from the
                // first message's group, while this message's action still comes from its own
                // group object.
                MessageGroup messageGroup = MessageGroup.forMessage(message, widget);
                // The group's count before this put becomes the model id, so models get "0", "1"
                // and so on. A suppressed duplicate doesn't raise the count, so the next message
                // reuses its id.
                int groupSize = messageModelsByGroup.get(messageGroup).size();
                messageModelsByGroup.put(messageGroup, messageToModel(message, groupSize, messageGroup));
            }

            // One counter shared by all groups gives each rendered group a distinct id suffix, in
            // sorted order.
            AtomicInteger groupId = new AtomicInteger(0);

            // sorted uses compareTo, which looks only at source type, and sorting this ordered key
            // set is stable. Current-page groups come first, then destination, then unknown, each
            // kept in first-seen order.
            return messageModelsByGroup
            .keySet()
            .stream()
            .sorted()
            .map(group -> renderMessageGroup(group, groupId, messageModelsByGroup.get(group)))
            .collect(Collectors.toList());
        } finally {
            messageContext.disableWidgetSourceCaching();
        }
    }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssClasses )
  {
    super.buildExtraElementCssClasses( cssClasses );

    // A widget without messages is still rendered but hidden. If renderChildren hasn't run on this
    // instance, the flag is still false and the element is hidden.
    cssClasses.addConditionalClass(!_hasMessages, "gw-hidden");
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.of(AriaInfo.create()
      .with(AriaInfoKey.ROLE, AriaRole.complementary)
      .with(AriaInfoKey.LABEL, DisplayKey.get("Web.Aria.Label.MessagesWidgetLandmarkLabel")));
  }

  /**
   * Renders a single message as a group of its own, for downloads.
   */
  public HtmlPart renderDownloadGroup(WebMessage webMessage) {
    // the group is rendered on its own, so group ids start at 0
    AtomicInteger index = new AtomicInteger();
    // The model gets id "0" and the counter starts at 0, so the part's id is the widget render id
    // followed by "-0". Unlike renderChildren, this sets no _hasMessages and doesn't toggle source
    // caching.
    MessageGroup group = MessageGroup.forMessage(webMessage, getWidget());
    return renderMessageGroup(group, index, ImmutableList.of(messageToModel(webMessage, 0, group)));
  }

  /**
   * size becomes the model's id. The action string is worked out by the message's group from its
   * source type, listener and focus state.
   */
  private MessageModel messageToModel(WebMessage message, int size, MessageGroup messageGroup) {
    return new MessageModel(size,
                            message.getSeverity(),
                            message.getDisplayableMessages(),
                            message.getNonDisplayableMessages(),
                            messageGroup.getActionForMessage(message),
                            message.getMessageSuffixForAction());
  }

  /**
   * Template-facing form of one message: public fields read by the group template, with the action
   * split between the message text and a suffix.
   */
  public static class MessageModel {
    public final String severityClass;
    public final String firstDisplayableMessage;
    public final List<String> restDisplayableMessages;
    public final List<String> nonDisplayableMessages;
    public final String messageAction;
    public final String suffixAction;
    public final Severity severity;
    public final String actionTextAsSuffix;
    public final String id;


    public MessageModel(int size,
                        Severity severity,
                        List<String> displayableMessages,
                        List<String> nonDisplayableMessages,
                        String action,
                        String actionTextAsSuffix)
    {
      this.severity = severity;
      // Null when the severity has no entry in CSS_CLASS_BY_SEVERITY.
      severityClass = CSS_CLASS_BY_SEVERITY.get(severity);
      // The first displayable text gets its own field and the remainder goes to
      // restDisplayableMessages. Both are null for a null or empty list, and the rest is null for
      // a single entry; for example, [a, b, c] gives a and [b, c].
      if (displayableMessages != null && displayableMessages.size() > 0) {
        firstDisplayableMessage = displayableMessages.get(0);
        if (displayableMessages.size() > 1) {
          restDisplayableMessages = displayableMessages.subList(1, displayableMessages.size());
        } else {
          restDisplayableMessages = null;
        }
      } else {
        firstDisplayableMessage = null;
        restDisplayableMessages = null;
      }
      this.nonDisplayableMessages = nonDisplayableMessages;
      this.actionTextAsSuffix = actionTextAsSuffix;
      // The action lands on exactly one field. With suffix text present it belongs to the suffix,
      // otherwise to the message itself; a null action leaves both null.
      if (actionTextAsSuffix != null) {
        suffixAction = action;
        messageAction = null;
      } else {
        messageAction = action;
        suffixAction = null;
      }
      id = Integer.toString(size);
    }

    /**
     * Equality ignores id, both actions, the suffix text and the severity itself, comparing only
     * alert class and texts. So two messages with the same texts but different actions count as
     * one in a group, as do an ERROR and a REQUEST_VALIDATION_ERROR with the same texts.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof MessageModel)) return false;
      MessageModel that = (MessageModel) o;
      return Objects.equals(severityClass, that.severityClass) &&
              Objects.equals(firstDisplayableMessage, that.firstDisplayableMessage) &&
              Objects.equals(restDisplayableMessages, that.restDisplayableMessages) &&
              Objects.equals(nonDisplayableMessages, that.nonDisplayableMessages);
    }

    /**
     * Hashes the same four fields that equals compares, keeping the two consistent for the
     * multimap.
     */
    @Override
    public int hashCode() {

      return Objects.hash(severityClass, firstDisplayableMessage, restDisplayableMessages, nonDisplayableMessages);
    }

  }

  /**
   * Builds one severity's map for the template. label and subLabel are put only when non-empty, so
   * the template sees them absent rather than blank.
   */
  private Map<String, Object> createSubGroupBySeverity(
          Collection<MessageModel> messages,
          MessageGroup group,
          Severity severity) {
    Map<String, Object> subGroup = new HashMap<>();
    subGroup.put("severity", severity.toString());
    subGroup.put("webMessages", messages);

    String label = group.getLabelForSeverity(severity);
    if (!Strings.isNullOrEmpty(label)) {
      subGroup.put("label", label);
    }

    String subLabel = group.getSubLabelForSeverity(severity);
    if (!Strings.isNullOrEmpty(subLabel)) {
      subGroup.put("subLabel", subLabel);
    }
    return subGroup;
  }

    /**
     * Turns one group into an HtmlPart. It splits the group's models into severity subgroups,
     * works out the highest severity and the total count, and copies the group's labels,
     * navigation and click data into the template model.
     */
    private HtmlPart renderMessageGroup(MessageGroup group, AtomicInteger groupId, Collection<MessageModel> messages) {
        Multimap<Severity, MessageModel> messagesBySeverity = LinkedListMultimap.create();
        // highestSeverity folds each model's severity through getHigherSeverity, starting from
        // Severity.getLowest().
        Severity highestSeverityForGroup = Severity.getLowest();
        int totalMessagesForGroup = 0;
        for (MessageModel message : messages) {
            highestSeverityForGroup = highestSeverityForGroup.getHigherSeverity(message.severity);
            // LinkedListMultimap keeps duplicates and its put always returns true, so the total
            // equals the number of models passed in.
            if (messagesBySeverity.put(message.severity, message)) {
                totalMessagesForGroup++;
            }
        }

        // Subgroups follow Severity's natural ordering, and each subgroup keeps its messages in
        // group order.
        List<Map<String,Object>> subGroups =
                messagesBySeverity
                        .keySet()
                        .stream()
                        .sorted()
                        .map(severity -> createSubGroupBySeverity(messagesBySeverity.get(severity), group, severity))
                        .collect(Collectors.toList());

        HtmlTemplate.Model model = getTemplateModel("WebMessagesGroupTemplate");
        model.put("subGroups", subGroups);

        final String navId = group.getNavId();
        if (!Strings.isNullOrEmpty(navId))
        {
            model.put("navId", navId);
        }

        model.put("highestSeverity", highestSeverityForGroup.toString());
        model.put("totalMessages", totalMessagesForGroup);
        // True only for a current-page group holding exactly one message.
        model.put("isSingleMessageGroup", group.getSourceType() == MessageGroup.SourceType.CURRENT_PAGE && totalMessagesForGroup == 1);

        final String clickString = group.getClickString();
        if (!Strings.isNullOrEmpty(clickString)) {
            model.put("clickString", clickString);
        }

        model.put("isDestination", group.isDestination());
        model.put("sourceString", group.getSourceType().toString());

        final String destinationLabel = group.getDestinationLabel();
        if (!Strings.isNullOrEmpty(destinationLabel)) {
            model.put("destinationLabel", destinationLabel);
        }

        // getAndIncrement hands out 0 first. With render id msgs and three groups, the ids are
        // msgs-0, msgs-1 and msgs-2, each also used as the HtmlPart id.
        String id = getWidget().getRenderId() + "-" + groupId.getAndIncrement();
        model.put("id", id);
        model.put("stacktraceMessage", _stackTrace);
        model.put("expanderButtonLabel", DisplayKey.get("Web.Aria.Label.MessagesWidgetExpanderButton"));

        return HtmlPart.createFromTemplateModel(id, model);
    }

  /**
   * A utility class used to group like web messages together by source element and its context.
   *
   * Groups are equal when source type, label and {@link #getNavId()} match, so messages from different sources
   * can share a group.
   *
   * Supplies the group's labels, such as the screen title, card titles or the destination text.
   */
  private static class MessageGroup implements Comparable<MessageGroup>
  {
    private final String _label;
    private final String _navId;
    /**
     * Render id of the source widget, or of the tab of the outermost non-current card above it;
     * null when the message has no source.
     */
    private final String _widgetId;
    private final SourceType _sourceType;
    /**
     * Action command built from the message's action href, or null when it has none.
     */
    private final String _actionParam;
    private final boolean _isFocusable;

    /**
     * Declaration order drives compareTo, so groups render as current page, then destination, then
     * unknown.
     */
    private enum SourceType {
      CURRENT_PAGE,
      DESTINATION,
      UNKNOWN
    }

    /**
     * Places a message. With no source and no lookup destination it is UNKNOWN with a null label;
     * with a lookup destination it is DESTINATION labelled with that text. Otherwise the card
     * widgets enclosing the source decide.
     */
    private static MessageGroup forMessage(WebMessage message, MessagesWidget widget)
    {
      SourceType sourceType = SourceType.UNKNOWN;
      String label = null;
      String widgetId = null;
      boolean isFocusable = false;

      final Widget source = message.getSource();
      if (source != null)
      {
        boolean isCurrent = true;
        widgetId = source.getRenderId();
        isFocusable = source instanceof ClientFocusable;

        PCFElement parentTab = source;
        ArrayDeque<String> labels = new ArrayDeque<>();
        // Each pass searches upward from the card found last, so the loop climbs through every
        // enclosing card from innermost to outermost.
        while ((parentTab = PCFElementFindUtil.findAncestorByClass(parentTab,
                PCFElementByClassCriteria.CARD_WIDGET)) != null)
        {
          CardWidget card = (CardWidget) parentTab;
          // A card that isn't current makes the group a destination. Because the loop climbs
          // outward, the outermost such card's tab id is the one kept, and that tab counts as
          // focusable.
          if (!card.isCurrent())
          {
            isCurrent = false;
            widgetId = card.getCardTab().getRenderId();
            isFocusable = true;
          }
          // push adds to the front, so the outermost title ends up first. A source in card Details
          // inside card Policy yields "Policy / Details".
          labels.push(card.getTitle());
        }

        if (isCurrent) {
          sourceType = SourceType.CURRENT_PAGE;
          if (labels.size() == 0) {
            // messages with no current card are sourced from the current page itself; use the title instead
            ScreenWidget screen = PCFElementFindUtil.findAncestorByClass(source, PCFElementByClassCriteria.SCREEN_WIDGET);
            // Without a screen ancestor or a title bar, the label stays null.
            if (screen != null) {
              Optional<TitleBarWidget> titleBarOption = screen.getTitleBar();
              label = titleBarOption.map(TitleBarWidget::getTitle).orElse(null);
            }
          } else {
            // use the titles of the enclosing cards
            label = Joiner.on(" / ").join(labels);
          }
        } else {
          sourceType = SourceType.DESTINATION;
          label = Joiner.on(" / ").join(labels);
        }
      }
      else if (message.hasSourceLookupDestination())
      {
        // this is a message from a lookup; use the destination text rather than the card title
        sourceType = MessageGroup.SourceType.DESTINATION;
        // widgetId stays null here, so clicking and the nav id rely on the action href alone.
        label = message.getSourceLookupDestinationText();
      }

      return new MessageGroup(sourceType, label, message, widget, widgetId, isFocusable);
    }

    /**
     * Returns null for a null or empty href. Otherwise it wraps the href in an action command,
     * replacing each colon with a marker: widget w1 and href a:b give "gwMessages.action id:w1
     * param:a++actionValue+colon++b".
     */
    private static String getMessageGroupAction(WebMessage message, MessagesWidget messagesWidget) {
      String actionValue = message.getInvokeMessageActionHref();
      if (Strings.isNullOrEmpty(actionValue)) {
        return null;
      }
      return "gwMessages.action id:" + messagesWidget.getRenderId() + " param:" + actionValue.replaceAll(":", "++actionValue+colon++");
    }

    /**
     * Splits on '/', drops segments containing any ILLEGAL_CHARS and joins the rest with '-'.
     * "Wizard/Step1/go()" becomes "Wizard-Step1", and empty segments survive, so "a//b" becomes
     * "a--b".
     */
    private String convertPossibleWizardDestinationToRenderId(String destinationId)
    {
      return Splitter.on('/')
        .splitToList(destinationId)
        .stream()
        .filter(ILLEGAL_CHARS::matchesNoneOf)
        .collect(Collectors.joining("-"));
    }

    private MessageGroup(

      SourceType sourceType,

      String label,

      WebMessage message,
      MessagesWidget messagesWidget,
      String widgetId,
      boolean isFocusable

    ) {
      _label = label;
      _widgetId = widgetId;
      _sourceType = sourceType;

      _actionParam = getMessageGroupAction(message, messagesWidget);
      // A message with an action href navigates by the id derived from that href; otherwise the
      // group's widget id is used.
      _navId = !Strings.isNullOrEmpty(_actionParam)
              ? convertPossibleWizardDestinationToRenderId(message.getInvokeMessageActionHref())
              : widgetId;

      _isFocusable = isFocusable;
    }

    /**
     * On the current page, a message with an action listener gets the action command, which is
     * null if its href is empty. Failing that, a focusable widget with an id gets a highlight
     * command. Other source types defer to getClickString.
     */
    public String getActionForMessage(WebMessage message) {
      if (isCurrentPage()) {
        if (message.hasActionListener()) {
          return _actionParam;
        } else if (!Strings.isNullOrEmpty(_widgetId) && _isFocusable) {
          return "gwMessages.highlight id:" + _widgetId;
        } else {
          return null;
        }
      } else {
        return getClickString();
      }
    }

    /**
     * Only destination groups are clickable. The action command wins, then a navigate command to
     * the widget id, else null.
     */
    public String getClickString() {
      if (!isDestination()) {
        return null;
      }

      if (!Strings.isNullOrEmpty(_actionParam)) {
        return _actionParam;
      } else if (!Strings.isNullOrEmpty(_widgetId)) {
        return "gwMessages.navigate next:" + _widgetId;
      } else {
        return null;
      }
    }

    /**
     * Null for current-page groups, so their equality rests on source type and label alone, and
     * messages from different widgets on the page can share a group.
     */
    public String getNavId() {
      if (isCurrentPage()) {
        return null;
      }
      return _navId;
    }

    public String getWidgetId() {
      return _widgetId;
    }

    public SourceType getSourceType() {
      return _sourceType;
    }

    public boolean isDestination() {
      return _sourceType == SourceType.DESTINATION;
    }

    public boolean isCurrentPage() {
      return _sourceType == SourceType.CURRENT_PAGE;
    }

    public boolean isUnknownPage() {
      return _sourceType == SourceType.UNKNOWN;
    }

    /**
     * The key is built from the source type name and the severity's string form, for example
     * Java.Validation.Messages.CURRENT_PAGE.<severity>.SubLabel.
     */
    public String getSubLabelForSeverity(Severity severity)
    {
      return DisplayKey.get("Java.Validation.Messages." + getSourceType().toString() + "." + severity + ".SubLabel");
    }

    /**
     * Current-page and unknown groups get fixed English text. A destination group returns its
     * label, which may be null and is then left out of the template model.
     */
    public String getDestinationLabel()
    {
      if (isCurrentPage()) {
        return "Current Page";
      } else if (isUnknownPage()) {
        return "Unknown";
      } else {
        return _label;
      }
    }

    /**
     * Only destination keys receive the group label as an argument; the other keys are looked up
     * with no arguments.
     */
    public String getLabelForSeverity(Severity severity)
    {
      SourceType sourceType = getSourceType();
      String displayKeyStr = "Java.Validation.Messages." + sourceType.toString() + "." + severity + ".Label";

      if (sourceType == SourceType.DESTINATION) {
        return DisplayKey.get(displayKeyStr, _label);
      } else {
        return DisplayKey.get(displayKeyStr);
      }
    }

    /**
     * Compares by source type alone, so groups of one type compare equal and keep their first-seen
     * order under a stable sort.
     */
    @Override
    public int compareTo(@NotNull MessageGroup other)
    {
      return _sourceType.compareTo(other._sourceType);
    }

    /**
     * Equal on source type, label and getNavId(); action and widget id are not compared.
     */
    @Override
    public boolean equals(Object o)
    {
      if (this == o) return true;
      if (!(o instanceof MessageGroup)) return false;
      MessageGroup that = (MessageGroup) o;
      return Objects.equals(_sourceType, that._sourceType) &&
        Objects.equals(_label, that._label) &&
        Objects.equals(getNavId(), that.getNavId());
    }

    @Override
    public int hashCode()
    {
      return Objects.hash(_sourceType, _label, getNavId());
    }
  }

}
