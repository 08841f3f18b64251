package com.minodex.lektz.external;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the encryption marks a book carries about itself; it decrypts nothing and holds no key.
 * The marks come from the package file's &lt;meta name="aelid|aelpass|version|filetype"
 * content="..."/&gt; entries and from META-INF/encryption.xml in the book folder. getStatus is
 * true when the package names an aelid, or when encryption.xml lists a resource encrypted with
 * anything other than font obfuscation. When the package gives no aelid, the KeyName of the first
 * such encrypted resource is used, and failing that the book's dc:identifier.
 */
public class CheckEncryption {

	private static final String IDPF_FONT_OBFUSCATION = "http://www.idpf.org/2008/embedding";
	private static final String ADOBE_FONT_OBFUSCATION = "http://ns.adobe.com/pdf/enc#RC";

	private boolean status = false;
	private String version = "";
	private String aelid = "";
	private String fileType = "";
	private String aelPass = "";
	private String identifier = "";

	public CheckEncryption(String opfPath) {
		File opfFile = new File(opfPath);
		try {
			Document doc = parse(opfFile);
			NodeList meta = doc.getElementsByTagNameNS("*", "meta");
			for (int i = 0; i < meta.getLength(); i++) {
				Element element = (Element) meta.item(i);
				String name = element.getAttribute("name");
				String content = element.getAttribute("content").trim();
				if (name.equalsIgnoreCase("aelid")) {
					aelid = content;
				} else if (name.equalsIgnoreCase("aelpass")) {
					aelPass = content;
				} else if (name.equalsIgnoreCase("version")) {
					version = content;
				} else if (name.equalsIgnoreCase("filetype")) {
					fileType = content;
				}
			}
			NodeList identifiers = doc.getElementsByTagNameNS("*", "identifier");
			if (identifiers.getLength() > 0 && identifiers.item(0).getTextContent() != null) {
				identifier = identifiers.item(0).getTextContent().trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean encryptedResource = false;
		String keyName = "";
		File encryptionFile = findEncryptionFile(opfFile.getParentFile());
		if (encryptionFile != null) {
			try {
				Document doc = parse(encryptionFile);
				NodeList encryptedData = doc.getElementsByTagNameNS("*", "EncryptedData");
				for (int i = 0; i < encryptedData.getLength(); i++) {
					Element data = (Element) encryptedData.item(i);
					String algorithm = "";
					NodeList method = data.getElementsByTagNameNS("*", "EncryptionMethod");
					if (method.getLength() > 0) {
						algorithm = ((Element) method.item(0)).getAttribute("Algorithm").trim();
					}
					// Obfuscated fonts are no protection of the book's text.
					if (algorithm.equals(IDPF_FONT_OBFUSCATION) || algorithm.equals(ADOBE_FONT_OBFUSCATION)) {
						continue;
					}
					if (!encryptedResource) {
						encryptedResource = true;
						NodeList key = data.getElementsByTagNameNS("*", "KeyName");
						if (key.getLength() > 0 && key.item(0).getTextContent() != null) {
							keyName = key.item(0).getTextContent().trim();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (aelid.length() == 0) {
			aelid = keyName;
		}
		// An encrypted book always carries an aelid, since the readers and ExtractePubAsyncTask
		// tell an encrypted book by it: without a key name the book's own identifier is used.
		if (aelid.length() == 0 && encryptedResource) {
			aelid = identifier;
		}
		status = aelid.length() != 0 || encryptedResource;
	}

	public boolean getStatus() {
		return status;
	}

	public String getVersion() {
		return version;
	}

	public String getAelid() {
		return aelid;
	}

	public String getFileType() {
		return fileType;
	}

	public String getAelPass() {
		return aelPass;
	}

	/**
	 * The book folder is the nearest folder above the package file that holds META-INF; null when
	 * there is none or it has no encryption.xml.
	 */
	private static File findEncryptionFile(File folder) {
		while (folder != null) {
			if (new File(folder, "META-INF").isDirectory()) {
				File encryption = new File(folder, "META-INF/encryption.xml");
				return encryption.isFile() ? encryption : null;
			}
			folder = folder.getParentFile();
		}
		return null;
	}

	private static Document parse(File file) throws Exception {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		dbFactory.setNamespaceAware(true);
		disableExternalEntities(dbFactory);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder.parse(file);
		doc.getDocumentElement().normalize();
		return doc;
	}

	/**
	 * Turns off external entity and external DTD loading. A parser that rejects a feature throws;
	 * that feature is skipped and the rest are still applied.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
		}
	}
}
