package com.minodex.lektz.extractor;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.minodex.lektz.activity.FileManagerActivity;
import com.minodex.lektz.bean.ContentBean;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.bean.TocBean;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ReadFile;
import com.minodex.lektz.util.Unzip;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Prepares a book for the readers; all the work happens in the constructor, off the UI thread
 * (ExtractePubAsyncTask.doInBackground). It stores the book's extracted folder under the
 * preference "commonepubpath" (read next by ContentAnalyser) and, for an EPUB, fills from the
 * package document: Common.bookType, bookContents (one ContentBean per spine item), tocContents,
 * arrFixedLayoutTOC (one TocBean per spine item, value relative to strFixedLayoutContentsPath),
 * mediaOverlayContents (content id to SMIL path), strFixedLayoutContentsPath (ends in "/"),
 * width/heightOfHTMLFixedLayout, thubnailFolderPath and the preference "bookLang".
 */
public class ContentCreator {

	private static final String TAG = "ContentCreator";

	private Context mContext;
	private String extractedPath;
	private String opfPath;

	public ContentCreator(Context context, LibraryBean bean) {
		this.mContext = context;

		Common.bookContents.clear();
		Common.tocContents.clear();
		Common.arrFixedLayoutTOC.clear();
		Common.mediaOverlayContents.clear();
		Common.strFixedLayoutContentsPath = "";
		Common.widthOfHTMLFixedLayout = 0;
		Common.heightOfHTMLFixedLayout = 0;

		try {
			extractedPath = findExtractedPath(bean);
			AELUtil.setPreference(mContext, "commonepubpath", extractedPath);
			Log.i(TAG, "commonepubpath " + extractedPath);

			if ("epub".equalsIgnoreCase(bean.getFileType())) {
				readEpub();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The downloads and the sideload screens store the unpacked folder in downloadedbook under the
	 * bare id for sideloaded books and id + user id for store books. When no usable folder is
	 * stored, an EPUB file is unpacked now and the folder recorded; a PDF uses its own file path.
	 */
	private String findExtractedPath(LibraryBean bean) {
		String bookId = bean.getBookid();
		String key = bookId.contains("sideload") ? bookId : bookId + AELUtil.getPreference(mContext, "UserId", 0);
		ReaderDB readerDB = new ReaderDB();
		String path = readerDB.getExtractedPath(mContext, key);
		if (path != null && path.length() > 0 && new File(path).exists()) {
			return path;
		}
		File book = new File(bean.getPath());
		if (book.isDirectory() || "pdf".equalsIgnoreCase(bean.getFileType())) {
			return book.getPath();
		}
		File directory = new File(new RandomNameGenerator(mContext, book.getName()).randomfilename());
		try {
			new Unzip(new FileInputStream(book), directory.toString());
			readerDB.updateExtractedPath(mContext, directory.getPath(), key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return directory.getPath();
	}

	private void readEpub() throws Exception {
		TitleFileFinder fileFinder = new TitleFileFinder(extractedPath, extractedPath + "/META-INF/container.xml");
		opfPath = fileFinder.getOPF().replace("\\", "/");
		String opfFolder = new File(opfPath).getParent();
		Common.strFixedLayoutContentsPath = opfFolder + "/";
		Common.thubnailFolderPath = extractedPath + "/thumbnails/";

		// Sets Common.bookType; ExtractePubAsyncTask reset it to NORMAL_BOOK before this runs.
		FileManagerActivity.checkForFixedlayoutBook(opfPath);

		Document doc = parse(new File(opfPath.replace("%20", " ")));

		// Manifest: id -> href and id -> media-overlay id.
		HashMap<String, String> hrefs = new HashMap<String, String>();
		HashMap<String, String> overlays = new HashMap<String, String>();
		NodeList items = elements(doc, "item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			hrefs.put(item.getAttribute("id"), item.getAttribute("href"));
			if (item.getAttribute("media-overlay").length() > 0) {
				overlays.put(item.getAttribute("id"), item.getAttribute("media-overlay"));
			}
		}
		for (String id : overlays.keySet()) {
			String smil = hrefs.get(overlays.get(id));
			if (smil != null) {
				Common.mediaOverlayContents.put(id, smil.replace("%20", " "));
			}
		}

		// Table of contents from the NCX or EPUB 3 navigation document.
		String ncxPath = fileFinder.getNCX();
		if (ncxPath != null) {
			ncxPath = ncxPath.replace("\\", "/").replace("%20", " ");
			if (new File(ncxPath).isFile()) {
				Vector toc = new TocReader(ncxPath).getContent();
				Common.tocContents.addAll(toc);
			}
		}

		// Spine: the reading order.
		NodeList itemrefs = elements(doc, "itemref");
		for (int i = 0; i < itemrefs.getLength(); i++) {
			Element itemref = (Element) itemrefs.item(i);
			String idref = itemref.getAttribute("idref");
			String href = hrefs.get(idref);
			if (href == null) {
				continue;
			}
			href = href.replace("%20", " ");

			ContentBean content = new ContentBean();
			content.setID(idref);
			content.setURL(new File(opfFolder, href).getPath());
			Common.bookContents.add(content);

			TocBean page = new TocBean();
			page.setKey(findTocTitle(content.getURL()));
			page.setValue(href);
			page.setLevel(0);
			Common.arrFixedLayoutTOC.add(page);
		}

		// Language, e.g. "en-US" is kept as "en"; the readers compare two-letter codes.
		String lang = "en";
		NodeList languages = elements(doc, "dc:language");
		if (languages.getLength() == 0) {
			languages = elements(doc, "language");
		}
		if (languages.getLength() > 0) {
			String value = languages.item(0).getTextContent().trim().toLowerCase();
			if (value.length() > 0) {
				lang = value.split("[-_]")[0];
			}
		}
		AELUtil.setPreference(mContext, "bookLang", lang);

		if (Common.bookType != Common.BookType.NORMAL_BOOK) {
			readFixedLayoutSize(doc);
		}
		Log.i(TAG, "type " + Common.bookType + " spine " + Common.bookContents.size() + " toc "
				+ Common.tocContents.size() + " lang " + lang);
	}

	/**
	 * Title of the first TOC entry pointing at this file (fragment ignored), or null.
	 */
	private String findTocTitle(String absolutePath) {
		for (Object o : Common.tocContents) {
			TocBean toc = (TocBean) o;
			if (toc.getValue() == null) {
				continue;
			}
			String target = toc.getValue().replace("\\", "/").replace("%20", " ");
			if (target.contains("#")) {
				target = target.substring(0, target.indexOf("#"));
			}
			if (normalizePath(target).equals(normalizePath(absolutePath))) {
				return toc.getKey();
			}
		}
		return null;
	}

	/**
	 * A file path with "." and ".." steps resolved, for comparing the TOC's targets (which may
	 * hold "../") with the spine's files.
	 */
	public static String normalizePath(String path) {
		try {
			return new File(path).toURI().normalize().getPath();
		} catch (Exception e) {
			return new File(path).getPath();
		}
	}

	/**
	 * Page size of a fixed-layout book: the viewport meta of the first page ("width=1024,
	 * height=768"), else its SVG viewBox or width/height, else the package's rendition:viewport
	 * meta. With none of these the screen size in portrait is used.
	 */
	private void readFixedLayoutSize(Document opf) {
		int[] size = null;
		if (Common.bookContents.size() > 0) {
			String first = readText(((ContentBean) Common.bookContents.get(0)).getURL());
			Matcher viewport = Pattern.compile("<meta[^>]*name=[\"']viewport[\"'][^>]*>", Pattern.CASE_INSENSITIVE).matcher(first);
			if (viewport.find()) {
				size = widthHeight(viewport.group());
			}
			if (size == null) {
				Matcher viewBox = Pattern.compile("<svg[^>]*viewBox=[\"']\\s*[-\\d.]+[\\s,]+[-\\d.]+[\\s,]+([\\d.]+)[\\s,]+([\\d.]+)", Pattern.CASE_INSENSITIVE).matcher(first);
				if (viewBox.find()) {
					size = new int[] { (int) Float.parseFloat(viewBox.group(1)), (int) Float.parseFloat(viewBox.group(2)) };
				} else {
					Matcher svg = Pattern.compile("<svg[^>]*>", Pattern.CASE_INSENSITIVE).matcher(first);
					if (svg.find()) {
						size = widthHeight(svg.group());
					}
				}
			}
		}
		if (size == null) {
			NodeList metas = elements(opf, "meta");
			for (int i = 0; i < metas.getLength() && size == null; i++) {
				Element meta = (Element) metas.item(i);
				if ("rendition:viewport".equalsIgnoreCase(meta.getAttribute("property"))) {
					size = widthHeight(meta.getTextContent());
				}
			}
		}
		if (size == null) {
			DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
			size = new int[] { Math.min(metrics.widthPixels, metrics.heightPixels), Math.max(metrics.widthPixels, metrics.heightPixels) };
		}
		Common.widthOfHTMLFixedLayout = size[0];
		Common.heightOfHTMLFixedLayout = size[1];
	}

	/**
	 * Reads "width=W" and "height=H" (also width="W" attributes) from a text; null unless both
	 * are positive.
	 */
	private int[] widthHeight(String text) {
		Matcher w = Pattern.compile("width\\s*=\\s*[\"']?\\s*(\\d+)", Pattern.CASE_INSENSITIVE).matcher(text);
		Matcher h = Pattern.compile("height\\s*=\\s*[\"']?\\s*(\\d+)", Pattern.CASE_INSENSITIVE).matcher(text);
		if (w.find() && h.find()) {
			int width = Integer.parseInt(w.group(1));
			int height = Integer.parseInt(h.group(1));
			if (width > 0 && height > 0) {
				return new int[] { width, height };
			}
		}
		return null;
	}

	private String readText(String path) {
		try {
			return new ReadFile().getFileContent(new FileInputStream(path));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Elements by tag name, also trying the "opf:" prefixed form that some packages use.
	 */
	private NodeList elements(Document doc, String tag) {
		NodeList list = doc.getElementsByTagName(tag);
		if (list.getLength() == 0 && !tag.contains(":")) {
			list = doc.getElementsByTagName("opf:" + tag);
		}
		return list;
	}

	private Document parse(File file) throws Exception {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				dbFactory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
		}
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder.parse(file);
		doc.getDocumentElement().normalize();
		return doc;
	}
}
