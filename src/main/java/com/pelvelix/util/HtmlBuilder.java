/*
 * Builds one complete UTF-8 HTML page around the given fragment, with a device-width viewport that
 * cannot be zoomed, a transparent body with no margin, and images capped at the screen width.
 */
package com.pelvelix.util;

/**
 * Wraps question text or html into a whole page for a WebView.
 */
public class HtmlBuilder {

    public static String createQuestionHtml(String content) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head>");
        sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");
        sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"/>");
        sb.append("<style type=\"text/css\">");
        sb.append("body{margin:0;padding:0;background-color:transparent;word-wrap:break-word;}");
        sb.append("img{max-width:100%;height:auto;}");
        sb.append("</style>");
        sb.append("</head><body>");
        // A null content gives an empty body. Content is inserted unescaped, so it is rendered as
        // markup.
        if (content != null) {
            sb.append(content);
        }
        sb.append("</body></html>");
        return sb.toString();
    }
}
