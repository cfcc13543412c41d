// Stand-in for the Licenser library (com.marcoscg): only what AbtScreen calls.
package com.marcoscg.licenser;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an HTML notices page: the notice title, then each library's name, link and licence.
 */
public class Licenser {

    private final List<Library> libraries = new ArrayList<>();
    private String noticeTitle;

    public Licenser setCustomNoticeTitle(String title) {
        noticeTitle = title;
        return this;
    }

    public Licenser setLibrary(Library library) {
        libraries.add(library);
        return this;
    }

    public String getHTMLContent() {
        StringBuilder html = new StringBuilder(
                "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head><body>");
        if (noticeTitle != null) {
            html.append("<h3>").append(escape(noticeTitle)).append("</h3>");
        }
        for (Library library : libraries) {
            html.append("<p><b>").append(escape(library.title)).append("</b><br>")
                    .append("<a href=\"").append(escape(library.url)).append("\">")
                    .append(escape(library.url)).append("</a><br>")
                    .append(escape(License.name(library.license))).append("<br>")
                    .append("<small>").append(escape(License.notice(library.license)))
                    .append("</small></p>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
