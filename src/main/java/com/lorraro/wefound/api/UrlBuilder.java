/*
 * Builds request URLs for a wf.do endpoint and a separate version-check endpoint by appending
 * fixed query strings to a base URL set at construction. The device id and SIM serial given
 * through the setters are shared state that later builds read, with all-zero fallbacks when unset.
 * appendCommonParams adds both to any URL, choosing its separator from what the URL already holds.
 */
package com.lorraro.wefound.api;

import android.net.Uri;

public class UrlBuilder {
	private String baseUrl = null;
	private String deviceId = null;
	private String simSerial = null;
	
	public UrlBuilder(String domain) {
		baseUrl = String.format("http://%s/wepps/wf.do?", domain);
	}

	public String buildHomeUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append(baseUrl);
		builder.append("wfaddr=u3");
		return builder.toString();
	}

	public String buildSearchUrl(int type, String keyword) {
		StringBuilder builder = new StringBuilder();
		builder.append(baseUrl);
		builder.append("wfaddr=u4&queryt=");
		// Only type 1 maps to queryt=3; every other value, including 0 or negatives, maps to 2.
		switch (type) {
		case 1:
			builder.append("3");
			break;
		default:
			builder.append("2");
			break;
		}
		builder.append("&skw=");
		// Uri.encode percent-encodes the keyword so spaces and non-ASCII text survive in the
		// query.
		builder.append(Uri.encode(keyword));
		return builder.toString();
	}

	/**
	 * Only title is percent-encoded. hrefParam and appVersion are appended as given, so any escaping
	 * is up to the caller. A null title, hrefParam or appVersion leaves that parameter empty.
	 */
	public String buildReportUrl(String appVersion, int type, String title, String hrefParam, int result) {
		StringBuilder builder = new StringBuilder();
		builder.append(baseUrl);
		builder.append("wfaddr=u9&type=");
		builder.append(type);
		builder.append("&name=");
		if (title != null)
			builder.append(Uri.encode(title));
		else
			builder.append("");

		builder.append("&url=");
		if (hrefParam != null)
			builder.append(hrefParam);

		builder.append("&ptype=");
		if (appVersion != null)
			builder.append(appVersion);

		builder.append("&result=");
		builder.append(result);
		return builder.toString();
	}

	/**
	 * Uses its own domain argument rather than baseUrl, so it can target another host; the SIM
	 * serial is not sent here.
	 */
	public String buildVersionUrl(String domain, String versionName) {
		StringBuilder builder = new StringBuilder();
		String url = String.format("http://%s/update/interface/ver_inp.do", domain);
		builder.append(url);
		builder.append("?ver=1.00&did=");
		builder.append((deviceId != null) ? deviceId : "000000000000000");
		builder.append("&clientVer=");
		builder.append(versionName);
		return builder.toString();
	}

	public String buildListUrl(String r, String hrefParam, int page, int count) {
		StringBuilder builder = new StringBuilder();
		builder.append(baseUrl);
		builder.append("wfaddr=u8&actId=1");
		builder.append("&r=");
		// r is appended as given with no encoding, unlike hrefParam below, which is
		// percent-encoded; a null hrefParam leaves at empty.
		builder.append(r);
		builder.append("&pn=");
		builder.append(page);
		builder.append("&ps=");
		builder.append(count);
		builder.append("&at=");
		if (hrefParam != null)
			builder.append(Uri.encode(hrefParam));
		else
			builder.append("");
		return builder.toString();
	}

	/**
	 * Each argument is sent as the parameter of its name, time as ftime.
	 */
	public String buildStatUrl(String r, String type, String fcode, String time, int result) {
		// No argument is encoded, so values holding & or spaces must be escaped by the caller; a
		// null string argument is appended as the text null.
		StringBuilder builder = new StringBuilder();
		builder.append(baseUrl);
		builder.append("wfaddr=u10");
		builder.append("&r=");
		builder.append(r);
		builder.append("&type=");
		builder.append(type);
		builder.append("&fcode=");
		builder.append(fcode);
		builder.append("&ftime=");
		builder.append(time);
		builder.append("&result=");
		builder.append(result);
		return builder.toString();
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String buildExtraUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append(baseUrl);
		builder.append("wfaddr=u12");
		return builder.toString();
	}

	public void setSimSerial(String simSerial) {
		this.simSerial = simSerial;
	}

	/**
	 * Picks the separator by case: a URL with no '?' gets '?', one ending in '?' like the bare
	 * base gets none, and one such as base plus wfaddr=u3 gets '&'. An unset device id or SIM
	 * serial falls back to a fixed all-zero placeholder.
	 */
	public String appendCommonParams(String url) {
		StringBuilder builder = new StringBuilder(url);
		if (!url.contains("?")) {
			builder.append("?");
		} else if (!url.endsWith("?")) {
			builder.append("&");
		}
		builder.append("ver=0-0-0-1&did=");
		builder.append((deviceId != null) ? deviceId : "000000000000000");
		builder.append("&sim=");
		builder.append((simSerial != null) ? simSerial : "0000-0000-0000-0000");
		return builder.toString();
	}

	public String buildRegisterUrl(String r) {
		StringBuilder builder = new StringBuilder();
		builder.append(baseUrl);
		builder.append("wfaddr=u7&actId=1");
		builder.append("&r=");
		builder.append(r);
		builder.append("&imei=");
		// The device id is sent as the imei parameter here, with the same all-zero fallback as the
		// other builders.
		builder.append((deviceId != null) ? deviceId : "000000000000000");
		return builder.toString();
	}
}
