/*
 * Finds the Flash files a web address leads to and turns each into an Application with a title, a
 * remote file uri and, for page scrapes, the origin page. getFlashObjects treats an address ending
 * in .swf as the file itself, without any fetch. Otherwise it fetches and cleans the page with
 * HtmlCleaner, reads object elements with an embed child first, and only when those yield nothing
 * scans script texts for a quoted .swf path. Every file path goes through getTitle, which keeps
 * the name before its first dot, and through correctRelativeUri, which resolves it against the
 * page address. getHtmlPageTitle fetches the page on its own and pulls out its title.
 */
package org.garteza.flasher.downloader.parser;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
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

public class HtmlPageScraper {
	
	/**
	 * Matched case-sensitively with endsWith, so an address ending in .SWF is fetched as a page.
	 */
	private static final String APPLICATION_EXTENSION = ".swf";
	private static final String SCRIPT_XPATH = "//script";
	private static final String OBJECT_XPATH = "//object";
	private static final String EMBED_OBJECT = "embed";
	private static final String ATTRIBUTE_FULL_SCREEN_ON_SELECTION = "fullScreenOnSelection";
	private static final String ATTRIBUTE_ALLOW_FULL_SCREEN = "allowFullScreen";
	private static final String ATTRIBUTE_SRC = "src";
	private static final String ATTRIBUTE_MENU = "menu";
	private static final String ATTRIBUTE_WIDTH = "width";
	private static final String ATTRIBUTE_HEIGHT = "height";
	
	/**
	 * Compared with titles after the extension is cut, so an embed of flash_display_options.swf is
	 * dropped.
	 */
	private static final Set<String> ignoredTitles = new HashSet<String>();
	
	static {
		ignoredTitles.add("flash_display_options");
	}

	private String uri = null;

	public HtmlPageScraper(String uri) {
		super();
		this.uri = uri;
	}

	/**
	 * Never returns null: an address with no usable file gives an empty list, while fetch and
	 * parse errors propagate to the caller.
	 */
	public List<Application> getFlashObjects() throws XPatherException, ParserConfigurationException, SAXException, IOException {
		List<Application> apps = new ArrayList<Application>();
			
		if (isUriDirectLinkToApplication()) {
			apps.add( buildApplicationFromDirectLink(uri));
		} else {

			TagNode node = getTagNode();

			// Script texts are read only when no object element gave a file, so object results
			// always win.
			evaluateObjectNode(apps, node);
			if (apps.isEmpty()) {
				evaluateScriptNode(apps, node);
			}

		}

		return apps;

	}

	/**
	 * Null when the page has no lowercase title element. Whitespace is collapsed first, so a title
	 * written over two lines as My and Game gives My Game, with any leading or trailing space
	 * kept.
	 */
	public String getHtmlPageTitle() throws IOException {
		String result = null;
		String html = getHtmlPage();
		Pattern p = Pattern.compile("<title>(.*?)</title>");
		Matcher m = p.matcher(html);
		if (m.find() == true) {
			result = m.group().replace("<title>", "").replace("</title>", "");
		} 

		return result;
	}

	private String getHtmlPage() throws IOException {
		URL url = new URL(uri);
		URLConnection connection = url.openConnection();

		Scanner scanner = new Scanner(connection.getInputStream());
		try {
			scanner.useDelimiter("\\Z");
			// The \Z delimiter returns the whole stream as one token. Collapsing whitespace lets the
			// title pattern match even when the title spans lines. An empty stream gives no title.
			return scanner.hasNext() ? scanner.next().replaceAll("\\s+", " ") : "";
		} finally {
			// Closing the scanner closes the connection's stream.
			scanner.close();
		}
	}

	private void evaluateObjectNode(List<Application> objects, TagNode node)
			throws XPatherException {
		// //object matches object elements at any depth, in document order.
		Object[] nodes = node.evaluateXPath(OBJECT_XPATH);
		if (nodes.length > 0) {
			for (int i = 0; i < nodes.length; i++) {
				TagNode infoNode = (TagNode) nodes[i];

				Application app = processObjectNode(infoNode);
				if (app != null)
					addApplication(objects, app);
			}
		}

	}

	/**
	 * A null title is not in the set, so such an application is kept.
	 */
	private void addApplication(Collection<Application> apps, Application app) {
		if (!ignoredTitles.contains(app.getTitle())){
			apps.add(app);
		}
	}

	private void evaluateScriptNode(List<Application> apps, TagNode node)
			throws XPatherException {
		Object[] nodes = node.evaluateXPath(SCRIPT_XPATH);
		if (nodes.length > 0) {
			for (int i = 0; i < nodes.length; i++) {
				TagNode infoNode = (TagNode) nodes[i];
				// Each script adds at most one application, for its first quoted .swf path; the
				// same file named in two scripts is added twice.
				String tagContent = infoNode.getText().toString();
				String remoteFile = getRemoteFile(tagContent);
				if (remoteFile != null && remoteFile.length()>0){

					Application app = createApplicationFromFileName(remoteFile);

					// A path whose name is only the extension, such as "/.swf", gives an empty
					// title and is skipped.
					if (app != null && app.getTitle() != null
							&& app.getTitle().length() > 0)
						addApplication(apps, app);
				}
			}
		}

	}

	private Application createApplicationFromFileName(String remoteFile) {
		Application app = new Application();
		app.setOriginPageUri(Uri.parse(uri));
		Uri remoteFileUri = Uri.parse(remoteFile);
		app.setTitle(getTitle(remoteFileUri.getLastPathSegment()));
		app.setRemoteFileUri(correctRelativeUri(app.getOriginPageUri(), remoteFileUri));

		return app;
	}

	private String getRemoteFile(String tagContent) {
		// The first double-quoted string in the script that ends in .swf. For example,
		// v = "2"; load("g.swf") yields "g.swf", and the quotes are stripped below.
		Pattern p = Pattern.compile("\"[^\"]*\\.swf\"", Pattern.DOTALL);

		Matcher m = p.matcher(tagContent);
		if (m.find()) {
			String remoteFile = m.group();

			remoteFile = remoteFile.substring(1, remoteFile.length() - 1);
			if (remoteFile.length() > 0)
				return remoteFile;
		}
		return null;
	}

	private Application buildApplicationFromDirectLink(String uriToProcess) {
		Application app = new Application();
		app.setRemoteFileUri(Uri.parse(uriToProcess));

		app.setTitle(getTitle(app.getRemoteFileUri().getLastPathSegment()));
		app.setRemoteFileUri(correctRelativeUri(app.getOriginPageUri(),
				app.getRemoteFileUri()));
		return app;
	}

	private boolean isUriDirectLinkToApplication() {
		return uri.endsWith(APPLICATION_EXTENSION);
	}

	/**
	 * InputStreamReader uses the platform default charset, whatever the page declares; the reader
	 * is closed even if cleaning fails.
	 */
	private TagNode getTagNode() throws IOException {
		HtmlCleaner cleaner = new HtmlCleaner();
		CleanerProperties props = cleaner.getProperties();
		setProperties(props);

		URL url = new URL(uri);

		URLConnection conn = url.openConnection();

		InputStreamReader reader = new InputStreamReader(conn.getInputStream());
		try {
			return cleaner.clean(reader);
		} finally {
			reader.close();
		}
	}

	private static void setProperties(CleanerProperties props) {

		props.setAllowHtmlInsideAttributes(true);
		props.setAllowMultiWordAttributes(true);
		props.setRecognizeUnicodeChars(true);
		props.setOmitComments(true);
	}

	private Application processObjectNode(TagNode node) {

		Application app = null;
		if (node != null) {
			// Only direct embed children of the object are searched, and only the first one is
			// used. An embed without a source names no file, and the object is skipped.
			TagNode[] objectNodes = node.getElementsByName(EMBED_OBJECT, false);
			if (objectNodes != null && objectNodes.length > 0
					&& objectNodes[0].getAttributeByName(ATTRIBUTE_SRC) != null) {
				TagNode embedObject = objectNodes[0];
				Uri srcUri = Uri.parse(embedObject
						.getAttributeByName(ATTRIBUTE_SRC));
				app = new Application();
				app.setRemoteFileUri(srcUri);
				app.setOriginPageUri(Uri.parse(uri));
				app.setTitle(getTitle(srcUri.getLastPathSegment()));
				// Boolean.parseBoolean gives true only for a case-insensitive "true", so a missing
				// attribute means false; width and height stay as strings and may be null.
				EmbeddingConfig config = app.getEmbeddingConfig();
				config.setAllowFullScreen(Boolean.parseBoolean(embedObject
						.getAttributeByName(ATTRIBUTE_ALLOW_FULL_SCREEN)));
				config.setFullScreenOnSelection(Boolean.parseBoolean(embedObject
						.getAttributeByName(ATTRIBUTE_FULL_SCREEN_ON_SELECTION)));
				config.setHeight(embedObject.getAttributeByName(ATTRIBUTE_HEIGHT));
				config.setWidth(embedObject.getAttributeByName(ATTRIBUTE_WIDTH));
				config.setMenu(Boolean.parseBoolean(embedObject
						.getAttributeByName(ATTRIBUTE_MENU)));

				// Resolved only after the origin page is set, since relative paths are completed
				// from it.
				app.setRemoteFileUri(correctRelativeUri(app.getOriginPageUri(),
						app.getRemoteFileUri()));
			}
		}
		return app;
	}

	/**
	 * Cuts at the first dot, not the last: game.v2.swf gives game, .swf gives an empty title, and
	 * null stays null.
	 */
	private String getTitle(String lastPathSegment) {
		String title = null;

		if (lastPathSegment != null) {
			title = lastPathSegment;
			if (title.contains(".")) {
				title = title.substring(0, title.indexOf("."));
			}
		}
		return title;
	}

	private Uri correctRelativeUri(Uri oridinPageUri, Uri remoteFileUri) {
		Uri uri;
		if (remoteFileUri.isRelative() == true && remoteFileUri.toString().startsWith("/")) {
			// A root-relative path starts at the page's host, not at its folder.
			uri = Uri.parse(oridinPageUri.getScheme() + "://" + oridinPageUri.getEncodedAuthority() + remoteFileUri);
		} else if (remoteFileUri.isRelative() == true) {
			String originUri = oridinPageUri.toString();
			CharSequence originUriWithoutTail = originUri.subSequence(0,
					originUri.lastIndexOf("/"));
			uri = Uri.parse(new StringBuilder(originUriWithoutTail.toString())
					.append("/").append(remoteFileUri.toString()).toString());
		} else {
			uri = remoteFileUri;
		}

		return uri;
	}

}
