/*
 * Checks that HtmlTemplate parses a template string, renders a model into a Result split at the
 * {:children} marker, and rejects a close tag that does not match its open tag with a message
 * giving the file name, line and column.
 */
package com.elnovio.pl.htmltemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;

import java.util.Arrays;

import org.junit.Test;

public class HtmlTemplateTest {

  public static class User {
    public String getName() {
      return "Ann";
    }
  }

  @Test
  public void rendersTemplateWithControlsAndChildren() {
    HtmlTemplate template = HtmlTemplate.fromString("list.ht", String.join("\n",
        "<div class=\"box {size}\" {attributes}>",
        "  <h1>{title}</h1>",
        "  <!-- for {user.name} -->",
        "  <ul :if=\"items\">",
        "    <li :for=\"item in items\" class=\"{:if selected} on\">{item}</li>",
        "  </ul>",
        "  <p :unless=\"items\">none</p>",
        "  <span :wrapIf=\"selected\"><b>{selected ? 'yes' : 'no'}</b></span>",
        "  <input type=\"text\" value=\"{title}\" disabled>",
        "  {:children}",
        "</div>"));

    // Because items is non-empty, the ul and one li per item render and the :unless paragraph is
    // dropped; because selected is false, the :wrapIf span drops its own tag but keeps its child,
    // and the li class loses its conditional part.
    HtmlTemplate.Result result = template.createModel()
        .put("size", "big")
        .put("attributes", new HtmlAttributeBuilder().addAttribute("id", "main"))
        .put("title", "A & B")
        .put("user", new User())
        .put("items", Arrays.asList("x", "y<"))
        .put("selected", false)
        .render();

    // Attribute values come out in single quotes, text and attribute values are escaped (& as
    // &amp;, < as &lt;), and the empty li class vanishes; start() ends where {:children} stood.
    assertEquals("<div class='box big' id='main'><h1>A &amp; B</h1><!-- for Ann -->"
        + "<ul><li>x</li><li>y&lt;</li></ul><b>no</b> <input type='text' value='A &amp; B' disabled> ", result.start());
    // end() holds only what follows {:children}, here the closing div.
    assertEquals("</div>", result.end());
  }

  @Test
  public void mismatchedCloseTagIsAParseError() {
    try {
      HtmlTemplate.fromString("bad.ht", "<div>\n<p>text</div>\n</p>");
      fail("expected HtmlTemplateParseException");
    } catch (HtmlTemplateParseException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("bad.ht:2,8: Element has mismatched open tag <p> and close tag </div>"));
    }
  }
}
