/*
 * Reads R.java as text into a map of inner class name to field name to hex id, then walks every
 * folder under the resource directory and gathers "type/name" keys from file names, from "@+id/"
 * uses in layouts and from the elements of values files. Each key is looked up in the R map and
 * becomes one public entry carrying R.java's id. Both output files are written only after every
 * key has matched.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Build step: keeps the ids of the hand-written R.java when aapt compiles res/.
 * Usage: java Gen.java R.java resDir outDir. Writes outDir/values/public.xml (an entry for every
 * resource res/ holds) and outDir/values/ids.xml (every R.id), and fails when res/ holds a name
 * that R.java lacks.
 */
public class Gen {
	public static void main(String[] args) throws Exception {
		// args[0] is the R.java path; the whole file is read as UTF-8 and handed to readR as one
		// string.
		Map<String, Map<String, String>> r = readR(new String(Files.readAllBytes(new File(args[0]).toPath()), "UTF-8"));
		// Keys carry the type, so the same name under two types stays apart, while repeats of one
		// type collapse to a single key. TreeMap sorts public.xml by key, e.g. "drawable/x" before
		// "id/x".
		Map<String, String> found = new TreeMap<String, String>(); // "type/name" -> resource name
		for (File dir : new File(args[1]).listFiles()) {
			// Qualifiers after the first dash are dropped, so "drawable-hdpi" and "drawable" add
			// to the same keys.
			String type = dir.getName().split("-")[0];
			for (File f : dir.listFiles()) {
				// Every file of any values folder, e.g. "values-de", is parsed as XML.
				if (type.equals("values")) {
					readValues(f, found);
				} else {
					// Strips the last extension and a ".9" before it: "button.9.png" gives
					// "button" and "icon.png" gives "icon".
					String name = f.getName().replaceAll("(\\.9)?\\.[^.]*$", "");
					found.put(type + "/" + name, name);
					if (type.equals("layout")) {
						// Only layout files are scanned for ids, and each "@+id/name" match adds
						// "id/name".
						Matcher m = Pattern.compile("@\\+id/(\\w+)").matcher(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
						while (m.find()) {
							found.put("id/" + m.group(1), m.group(1));
						}
					}
				}
			}
		}
		// Every R.id field is kept even when no resource declares it. If R.java has no "id" class,
		// r.get returns null and this throws.
		for (String id : r.get("id").keySet()) {
			found.put("id/" + id, id);
		}
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		List<String> missing = new ArrayList<String>();
		for (Map.Entry<String, String> e : found.entrySet()) {
			String type = e.getKey().split("/")[0];
			// R fields cannot hold dots, so "Theme.Dark" is looked up as "Theme_Dark", while
			// public.xml keeps the dotted name.
			String field = e.getValue().replace('.', '_');
			String id = r.containsKey(type) ? r.get(type).get(field) : null;
			if (id == null) {
				missing.add(e.getKey());
			} else {
				pub.append("  <public type=\"").append(type).append("\" name=\"").append(e.getValue())
						.append("\" id=\"").append(id).append("\"/>\n");
			}
		}
		// Checked before anything is written, so a mismatch leaves the output directory as it was.
		if (!missing.isEmpty()) {
			System.err.println("Gen: res/ holds names that R.java lacks: " + missing);
			System.exit(1);
		}
		StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		// An id item for each R.id lets aapt create ids that no layout defines with "@+id".
		for (String id : r.get("id").keySet()) {
			ids.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
		}
		File values = new File(args[2], "values");
		values.mkdirs();
		Files.write(new File(values, "public.xml").toPath(), (pub + "</resources>\n").getBytes("UTF-8"));
		Files.write(new File(values, "ids.xml").toPath(), (ids + "</resources>\n").getBytes("UTF-8"));
	}

	private static Map<String, Map<String, String>> readR(String source) {
		Map<String, Map<String, String>> r = new LinkedHashMap<String, Map<String, String>>();
		Map<String, String> current = null;
		for (String line : source.split("\n")) {
			Matcher c = Pattern.compile("static final class (\\w+)").matcher(line);
			// Only "name=0x..." with no spaces and lowercase hex matches. Fields before the first
			// class line are dropped while current is null, and a repeated class name replaces its
			// earlier map.
			Matcher f = Pattern.compile("static final int (\\w+)=(0x[0-9a-f]+);").matcher(line);
			if (c.find()) {
				current = new TreeMap<String, String>();
				r.put(c.group(1), current);
			} else if (f.find() && current != null) {
				current.put(f.group(1), f.group(2));
			}
		}
		return r;
	}

	private static void readValues(File f, Map<String, String> found) throws Exception {
		// Only direct children of the root count. The tag gives the type, so <string name="a">
		// yields "string/a", except <item>, whose type attribute is used, and the two array tags,
		// which become "array".
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element e = (Element) n;
				String type = e.getTagName();
				if (type.equals("item")) {
					type = e.getAttribute("type");
				} else if (type.equals("string-array") || type.equals("integer-array")) {
					type = "array";
				}
				found.put(type + "/" + e.getAttribute("name"), e.getAttribute("name"));
			}
		}
	}
}
