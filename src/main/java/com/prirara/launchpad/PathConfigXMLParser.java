package com.prirara.launchpad;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;

/**
 * Reads assets/PathConfig.xml: each child of the root element is one tenant setting, named as
 * MultiTenancyManager.setValues expects. The six text settings stay Strings, every other one is a
 * Boolean. Optional SERVER_BASE_URL and ASSIGNMENT_URL elements set those URLs directly.
 */
public class PathConfigXMLParser extends DefaultHandler {

	private static final List<String> TEXT_KEYS = Arrays.asList("AppName", "Tenant", "DeviceType",
			"AppID", "ServerURLPath", "ContentServerInitial");

	private final Map<String, Object> tenancyValues = new HashMap<String, Object>();
	private final StringBuilder text = new StringBuilder();
	private String serverBaseURL;
	private String assignmentURL;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString().trim();
		text.setLength(0);
		if (qName.equals("SERVER_BASE_URL")) {
			serverBaseURL = value;
		} else if (qName.equals("ASSIGNMENT_URL")) {
			assignmentURL = value;
		} else if (TEXT_KEYS.contains(qName)) {
			tenancyValues.put(qName, value);
		} else {
			tenancyValues.put(qName, Boolean.valueOf(value));
		}
	}

	@Override
	public void endDocument() {
		MultiTenancyManager.getInstance().setValues(tenancyValues);
		if (serverBaseURL != null || assignmentURL != null) {
			LaunchPadConstants.SERVER_BASE_URL = serverBaseURL != null ? serverBaseURL : LaunchPadConstants.SERVER_BASE_URL;
			LaunchPadConstants.ASSIGNMENT_URL = assignmentURL != null ? assignmentURL : LaunchPadConstants.ASSIGNMENT_URL;
			LaunchPadConstants.setSecureServicesURL();
		}
	}
}
