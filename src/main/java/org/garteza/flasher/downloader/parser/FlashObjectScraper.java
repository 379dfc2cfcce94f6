/*
 * Finds Flash applications for a page address and turns each into an Application record. An
 * address ending in .swf becomes one record directly. Otherwise the page is fetched and cleaned
 * into a tag tree, and object tags with an embed child are read first. Script text is searched for
 * quoted .swf names only when no object yielded a record. Each found file address is resolved
 * against the page address, and every step reads the one address given at construction.
 */
package org.garteza.flasher.downloader.parser;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.garteza.flasher.library.Application;
import org.garteza.flasher.library.EmbeddingConfig;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.xml.sax.SAXException;

public class FlashObjectScraper {

  private static final String SCRIPT_XPATH = "//script";
  private static final String OBJECT_XPATH = "//object";
  private static final String ATTRIBUTE_SRC = "src";
  private static final String ATTRIBUTE_ALLOW_FULL_SCREEN = "allowFullScreen";
  private static final String ATTRIBUTE_FULL_SCREEN_ON_SELECTION = "fullScreenOnSelection";
  private static final String ATTRIBUTE_HEIGHT = "height";
  private static final String ATTRIBUTE_WIDTH = "width";
  private static final String ATTRIBUTE_MENU = "menu";
  private static final String EMBED_OBJECT = "embed";

  private static final String APPLICATION_EXTENSION = ".swf";

  private String uri = null;

  public FlashObjectScraper(String uri) {
    this.uri = uri;
  }

  /**
   * Returns an empty list when the page has neither usable object tags nor quoted .swf names in
   * scripts; network and parse failures propagate to the caller.
   */
  public List<Application> getFlashObjects() throws XPatherException, ParserConfigurationException,
      SAXException, IOException {
    List<Application> apps = new ArrayList<Application>();
    if (isUriDirectLinkToApplication()) {
      apps.add(buildApplicationFromDirectLink(uri));
    } else {
      TagNode node = getTagNode();
      evaluateObjectNode(apps, node);
      // Scripts are a fallback: if even one object tag gave a record, scripts are not scanned.
      if (apps.isEmpty()) {
        evaluateScriptNode(apps, node);
      }
    }
    return apps;
  }

  private void evaluateObjectNode(List<Application> objects, TagNode node) throws XPatherException {
    Object[] nodes = node.evaluateXPath(OBJECT_XPATH);
    if (nodes.length > 0) {
      for (int i = 0; i < nodes.length; i++) {
        TagNode infoNode = (TagNode) nodes[i];
        Application app = processObjectNode(infoNode);
        if (app != null) {
          objects.add(app);
        }
      }
    }
  }

  private void evaluateScriptNode(List<Application> apps, TagNode node) throws XPatherException {
    Object[] nodes = node.evaluateXPath(SCRIPT_XPATH);
    if (nodes.length > 0) {
      for (int i = 0; i < nodes.length; i++) {
        TagNode infoNode = (TagNode) nodes[i];
        String tagContent = infoNode.getText().toString();
        // Only the first quoted name in each script counts, e.g. play("game.swf") yields game.swf.
        String fileName = getFileName(tagContent);
        if (fileName != null && fileName.length() > 0) {
          Application app = new Application();
          app.setOriginPageUri(Uri.parse(uri));
          app.setTitle(getTitle(fileName));
          app.setRemoteFileUri(correctRelativeUri(app.getOriginPageUri(), Uri.parse(fileName)));
          apps.add(app);
        }
      }
    }
  }

  private String getFileName(String tagContent) {
    String fileName;
    // The quotes are part of the match and are trimmed below; since \w excludes the slash, a
    // quoted path like "a/game.swf" does not match.
    Pattern p = Pattern.compile("\"\\w*\\.swf\"", Pattern.DOTALL);
    Matcher m = p.matcher(tagContent);
    if (m.find()) {
      fileName = m.group();
      // remove "
      fileName = fileName.substring(1, fileName.length() - 1);
    } else {
      fileName = null;
    }
    return fileName;
  }

  private Application buildApplicationFromDirectLink(String uriToProcess) {
    Application app = new Application();
    app.setRemoteFileUri(Uri.parse(uriToProcess));
    app.setTitle(getTitle(app.getRemoteFileUri().getLastPathSegment()));
    app.setRemoteFileUri(correctRelativeUri(app.getOriginPageUri(), app.getRemoteFileUri()));
    return app;
  }

  private boolean isUriDirectLinkToApplication() {
    // Only the suffix is checked, so an address such as x.swf?v=1 goes down the page-fetching path
    // instead.
    return uri.endsWith(APPLICATION_EXTENSION);
  }

  private TagNode getTagNode() throws IOException {
    HtmlCleaner cleaner = new HtmlCleaner();
    CleanerProperties props = cleaner.getProperties();
    setProperties(props);
    URL url = new URL(uri);
    URLConnection conn = url.openConnection();
    // No charset is taken from the response, so the reader decodes with the platform default;
    // closing it in finally releases the stream even when cleaning fails.
    InputStreamReader reader = new InputStreamReader(conn.getInputStream());
    try {
      return cleaner.clean(reader);
    } finally {
      reader.close();
    }
  }

  /**
   * Lets the cleaner keep multi-word and HTML-bearing attribute values, turn Unicode character
   * entities into characters, and drop comments from the tree.
   */
  private static void setProperties(CleanerProperties props) {
    props.setAllowHtmlInsideAttributes(true);
    props.setAllowMultiWordAttributes(true);
    props.setRecognizeUnicodeChars(true);
    props.setOmitComments(true);
  }

  private Application processObjectNode(TagNode node) {
    Application app = null;
    if (node != null) {
      // A non-recursive search finds only direct embed children, and only the first one is used.
      // An object without such a child, or whose embed has no source, gives null and is skipped.
      TagNode[] objectNodes = node.getElementsByName(EMBED_OBJECT, false);
      if (objectNodes != null && objectNodes.length > 0
          && objectNodes[0].getAttributeByName(ATTRIBUTE_SRC) != null) {
        TagNode embedObject = objectNodes[0];
        Uri srcUri = Uri.parse(embedObject.getAttributeByName(ATTRIBUTE_SRC));

        app = new Application();
        app.setRemoteFileUri(srcUri);
        app.setOriginPageUri(Uri.parse(uri));
        app.setTitle(getTitle(srcUri.getLastPathSegment()));

        EmbeddingConfig config = app.getEmbeddingConfig();

        // parseBoolean gives false for a missing attribute and true only for "true" in any letter
        // case.
        config.setAllowFullScreen(Boolean.parseBoolean(embedObject
            .getAttributeByName(ATTRIBUTE_ALLOW_FULL_SCREEN)));

        config.setFullScreenOnSelection(Boolean.parseBoolean(embedObject
            .getAttributeByName(ATTRIBUTE_FULL_SCREEN_ON_SELECTION)));

        // Height and width are kept as raw attribute strings and may be null.
        config.setHeight(embedObject.getAttributeByName(ATTRIBUTE_HEIGHT));

        config.setWidth(embedObject.getAttributeByName(ATTRIBUTE_WIDTH));

        config.setMenu(Boolean.parseBoolean(embedObject.getAttributeByName(ATTRIBUTE_MENU)));

        // The title was taken before this step, so it comes from the unresolved src path.
        app.setRemoteFileUri(correctRelativeUri(app.getOriginPageUri(), app.getRemoteFileUri()));
      }
    }
    return app;
  }

  /**
   * Cuts at the first dot, so game.v2.swf gives game; a name without a dot is returned unchanged.
   */
  private String getTitle(String lastPathSegment) {
    String title = lastPathSegment;
    if (title.contains(".")) {
      title = title.substring(0, title.indexOf("."));
    }
    return title;
  }

  /**
   * Root-relative paths resolve against the page host, other relative paths against the page's
   * folder, and absolute addresses are kept.
   */
  private Uri correctRelativeUri(Uri oridinPageUri, Uri remoteFileUri) {
    Uri uri;
    if (remoteFileUri.isRelative() && remoteFileUri.toString().startsWith("/")) {
      // A root-relative path starts at the page's host, not at its folder.
      uri = Uri.parse(oridinPageUri.getScheme() + "://" + oridinPageUri.getEncodedAuthority() + remoteFileUri);
    } else if (remoteFileUri.isRelative()) {
      String originUri = oridinPageUri.toString();
      String originUriWithoutTail = originUri.subSequence(0, originUri.lastIndexOf("/")).toString();
      uri = Uri.parse(new StringBuilder(originUriWithoutTail).append("/")
          .append(remoteFileUri.toString()).toString());
    } else {
      uri = remoteFileUri;
    }
    return uri;
  }
}
