/*
 * Parses the hotspot XML with DOM. ReadXMLSSID builds a light list from any stream, with name,
 * wholeName, ssid and stored data for each hotspot. ReadXMLHotspotSetting re-reads
 * raw/hotspotsetting to build the full hotspot of one name, with request flags, prams and web
 * steps. Every call parses the whole document again.
 */
package lantetia.EasyWifi.core;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import lantetia.EasyWifi.R;

/**
 * Reads the bundled hotspots from raw/hotspotsetting: one hotspot element each, with its pram and
 * webstep children.
 */
public class DomParseXML {

	private static NodeList readHotspots(InputStream in) throws Exception {
		// Collects hotspot elements at any depth in the document.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
				.getElementsByTagName("hotspot");
	}

	/**
	 * The hotspots with their name, wholeName and wifiSSID, and their stored data.
	 */
	public static List<XMLHotspot> ReadXMLSSID(InputStream in, Context context) throws Exception {
		List<XMLHotspot> hotspots = new ArrayList<XMLHotspot>();
		NodeList list = readHotspots(in);
		// An input with no hotspot elements yields an empty list.
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			XMLHotspot h = new XMLHotspot(context);
			h.setName(e.getAttribute("name"));
			h.wholeName = e.getAttribute("wholeName");
			h.wifiSSID = e.getAttribute("ssid");
			h.sqliteInit(context);
			hotspots.add(h);
		}
		return hotspots;
	}

	/**
	 * A fresh XMLHotspot with every setting of the hotspot that has this one's name.
	 */
	public static XMLHotspot ReadXMLHotspotSetting(XMLHotspot hotspot, Context context) throws Exception {
		NodeList list = readHotspots(context.getResources().openRawResource(R.raw.hotspotsetting));
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			// The first element with a matching name wins; later ones with the same name are never
			// read.
			if (!e.getAttribute("name").equals(hotspot.name))
				continue;
			XMLHotspot h = new XMLHotspot(context);
			h.setName(hotspot.name);
			h.wholeName = e.getAttribute("wholeName");
			h.wifiSSID = e.getAttribute("ssid");
			// A missing url becomes null, while the other missing attributes come back from DOM as
			// empty strings.
			h.url = e.hasAttribute("url") ? e.getAttribute("url") : null;
			h.tel = e.getAttribute("tel");
			// Only the exact value "1" turns a request on; "true" or an absent attribute leaves it
			// off.
			h.setRequestUser("1".equals(e.getAttribute("user")));
			h.setRequestPw("1".equals(e.getAttribute("password")));
			NodeList prams = e.getElementsByTagName("pram");
			h.setRequestPram(prams.getLength() > 0);
			for (int j = 0; j < prams.getLength(); j++) {
				Element p = (Element) prams.item(j);
				XMLHotspot.Pram pram = new XMLHotspot.Pram();
				pram.name = p.getAttribute("name");
				pram.type = p.getAttribute("type");
				h.PramList.add(pram);
			}
			NodeList steps = e.getElementsByTagName("webstep");
			for (int j = 0; j < steps.getLength(); j++) {
				Element s = (Element) steps.item(j);
				XMLHotspot.WebStep step = new XMLHotspot.WebStep();
				// Numbers count every webstep, logout included. For login, logout, confirm, the
				// list holds steps 0 and 2.
				step.step = j;
				step.name = s.getAttribute("name");
				step.host = s.getAttribute("host");
				step.path = s.getAttribute("path");
				String js = s.getTextContent().trim();
				// A body that is only whitespace leaves no script.
				step.javascript = js.length() > 0 ? js : null;
				if (step.name.equals("logout"))
					h.webStepLogout = step;
				else
					h.WebStepList.add(step);
			}
			return h;
		}
		// A name missing from the XML throws instead of returning null.
		throw new IllegalArgumentException("no hotspot " + hotspot.name);
	}
}
