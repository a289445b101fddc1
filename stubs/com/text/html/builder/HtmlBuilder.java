// Stand-in for an HTML builder library (not served): builds the HTML markup string handed to Html.fromHtml.
package com.text.html.builder;

import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.Deque;

public class HtmlBuilder {
    private final StringBuilder html = new StringBuilder();
    private final Deque<String> open = new ArrayDeque<>();
    private boolean tagPending;

    /** Opens a font tag; color() adds its attribute until text or another tag follows. */
    public HtmlBuilder font() {
        return start("font");
    }

    public HtmlBuilder color(int color) {
        html.append(String.format(" color=\"#%06X\"", color & 0xFFFFFF));
        return this;
    }

    public HtmlBuilder text(String text) {
        endStartTag();
        html.append(TextUtils.htmlEncode(text));
        return this;
    }

    public HtmlBuilder br() {
        endStartTag();
        html.append("<br/>");
        return this;
    }

    /** Closes the most recently opened tag. */
    public HtmlBuilder close() {
        endStartTag();
        if (!open.isEmpty()) html.append("</").append(open.pop()).append('>');
        return this;
    }

    private HtmlBuilder start(String tag) {
        endStartTag();
        html.append('<').append(tag);
        open.push(tag);
        tagPending = true;
        return this;
    }

    private void endStartTag() {
        if (tagPending) {
            html.append('>');
            tagPending = false;
        }
    }

    @Override
    public String toString() {
        endStartTag();
        return html.toString();
    }
}
