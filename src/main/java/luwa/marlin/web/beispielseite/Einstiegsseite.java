/*
 * Builds a small HTML page with the title as both document title and heading, then one list item
 * per link, kept in the given order. Every text, URLs included, passes through escape before
 * insertion.
 */
package luwa.marlin.web.beispielseite;

import java.util.List;

import luwa.marlin.web.OutputView;

/**
 * Einstiegsseite mit Titel und einer Liste von Beispiel-Links.
 */
public class Einstiegsseite implements OutputView {
  private final String titel;
  private final List<BeispielLink> links;

  public Einstiegsseite(String titel, List<BeispielLink> links) {
    this.titel = titel;
    this.links = links;
  }

  @Override
  public String contentType() {
    return "text/html; charset=utf-8";
  }

  @Override
  public String render() {
    // Each call builds the markup anew from the stored title and links.
    var html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(escape(titel))
        .append("</title></head>\n<body><h1>").append(escape(titel)).append("</h1>\n<ul>\n");
    for (var link : links) {
      html.append("<li><a href=\"").append(escape(link.url())).append("\">").append(escape(link.bezeichnung())).append("</a></li>\n");
    }
    return html.append("</ul></body></html>\n").toString();
  }

  /**
   * & is replaced first; done later, it would turn the &lt; produced by the next step into
   * &amp;lt;.
   */
  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  public record BeispielLink(String bezeichnung, String url) {
    public static BeispielLink link(String bezeichnung, String url) {
      return new BeispielLink(bezeichnung, url);
    }
  }
}
