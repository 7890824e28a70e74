/*
 * Fetches book lists, pages, search results, version data and cover images from the mobile
 * service, and parses each reply with XmlFeedParser. URLs come from a shared UrlBuilder that
 * carries the device and SIM identifiers set in the constructor. Most requests then get the
 * builder's common parameters appended. Reads use GET streams, while comments are sent as a POST
 * body. Every network method catches its own exceptions and returns null or false instead of
 * throwing, and cover images are cached on disk under a hashed file name.
 */
package com.lorraro.wefound.ebook.dal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lorraro.cnappwefound.R;
import com.lorraro.util.FileCopier;
import com.lorraro.util.HashUtil;
import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.api.UrlBuilder;
import com.lorraro.wefound.api.XmlFeedParser;
import com.lorraro.wefound.model.BookContent;
import com.lorraro.wefound.model.BookGroup;
import com.lorraro.wefound.model.SourceInfo;
import com.lorraro.wefound.net.HttpFetcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BookApi {
	protected Context context = null;
	protected UrlBuilder bookApiClient = new UrlBuilder(
			WeFoundEnvironment.mobileHost);

	public BookApi(Context ctx) {
		context = ctx;
		bookApiClient.setDeviceId(WeFoundEnvironment.deviceId);
		bookApiClient.setSimSerial(WeFoundEnvironment.subscriberId);
	}

	/**
	 * Sends postContent as a POST body. When isAppend is true, the common parameters are added to
	 * the URL first.
	 */
	private InputStream openStream(String url, String postContent,
			boolean isAppend) {
		String u = url;
		if (isAppend) {
			u = bookApiClient.appendCommonParams(url);
		}
		HttpFetcher fetcher = new HttpFetcher(context);
		return fetcher.postStream(u, postContent);
	}

	/**
	 * Writes the bitmap as a full-quality JPEG into the cache directory, named by the hash of its
	 * URL, which is the same path loadCachedCover reads. Any failure is ignored, so a cover that
	 * cannot be cached is still returned by getCover.
	 */
	private void saveCover(Bitmap bmp, String url) {
		if (bmp != null && url != null && !url.equals("")) {
			String name = HashUtil.hash(url);
			FileCopier fc = new FileCopier(context);
			try {
				fc.makeDirs(WeFoundEnvironment.cacheDirName);
				File cover = fc.createFile(String.format("%s%s%s.jpg",
						WeFoundEnvironment.cacheDirName, File.separator, name));
				if (cover != null) {
					OutputStream os = new FileOutputStream(cover);
					try {
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
						os.flush();
					} finally {
						os.close();
					}
				}
			} catch (IOException ex) {
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Returns null when the cached file is missing, unreadable or fails to decode, and that null
	 * tells getCover to download the image.
	 */
	private Bitmap loadCachedCover(String url) {
		String name = HashUtil.hash(url);
		String path = String.format("%s%s%s.jpg",
				WeFoundEnvironment.cacheDirName, File.separator, name);
		FileCopier fc = new FileCopier(context);
		try {
			File file = fc.getFile(path);
			if (file != null) {
				return BitmapFactory.decodeFile(file.getPath());
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public SourceInfo fetchBookList(String name, String creator, int version) {
		String url = bookApiClient.buildReportUrl(
				context.getString(R.string.app_version), 0, name, creator,
				version);
		return fetchResult(url);
	}

	public SourceInfo fetchBookListByKeyword(String keyword,
			String search_first, String search_second, String sortType, int page) {
		String url = bookApiClient.buildStatUrl(keyword, search_first,
				search_second, sortType, page);
		return fetchResult(url);
	}

	public BookContent fetchHome() {
		String url = bookApiClient.buildHomeUrl();
		return fetchBook(url);
	}

	public BookContent fetchBook(String url) {
		BookContent result = null;
		try {
			InputStream in = openStreamRaw(url);
			XmlFeedParser parser = new XmlFeedParser(in);
			result = parser.parsePage();
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Values below 1 are replaced before the URL is built: a version of 0 becomes 1, and a length
	 * of 0 or less becomes 10000.
	 */
	public BookContent fetchBookPage(String name, String creator, int version,
			int length) {
		BookContent result = null;
		int v = version, len = length;
		if (v < 1) {
			v = 1;
		}
		if (len < 1) {
			len = 10000;
		}
		String url = bookApiClient.buildListUrl(name, creator, v, len);
		try {
			// Uses the POST helper with a null body, unlike the other page fetches, which use GET.
			InputStream in = openStream(url, null, true);
			XmlFeedParser parser = new XmlFeedParser(in);
			result = parser.parsePage();
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		}
		return result;
	}

	protected InputStream openRawStream(String url, boolean isAppend) {
		String u = url;
		if (isAppend) {
			u = bookApiClient.appendCommonParams(url);
		}
		HttpFetcher fetcher = new HttpFetcher(context);
		return fetcher.getStream(u);
	}

	/**
	 * A url that does not start with "http" is treated as a path and expanded by the builder. The
	 * comment text is URI-encoded into a "comment=" form body, or sent as just "comment=" when it
	 * is null. Returns true only when the parsed reply has id 0.
	 */
	public boolean postComment(String url, String content) {
		SourceInfo result = null;
		String u = url;
		if (!url.startsWith("http")) {
			u = bookApiClient.buildRegisterUrl(url);
		}
		String postContent = "comment=";
		if (content != null) {
			postContent = new StringBuilder("comment=").append(
					Uri.encode(content)).toString();
		}
		try {
			InputStream in = openStream(u, postContent, true);
			XmlFeedParser parser = new XmlFeedParser(in);
			result = parser.parseResponse();
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		}
		return result == null ? false : result.getId() == 0;
	}

	public SourceInfo fetchResult(String url) {
		SourceInfo result = null;
		try {
			InputStream in = openStreamRaw(url);
			XmlFeedParser parser = new XmlFeedParser(in);
			result = parser.parseResponse();
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Returns null unless both parsing and closing the stream finish without an exception.
	 */
	public BookContent fetchDefault() {
		String url = bookApiClient.buildExtraUrl();
		BookContent result = null;
		boolean succeed = false;
		try {
			InputStream in = openStreamRaw(url);
			XmlFeedParser parser = new XmlFeedParser(in);
			result = parser.parsePage();
			in.close();
			succeed = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return succeed ? result : null;
	}

	/**
	 * The common parameters are appended here, before "&msg=", so the stream is opened with
	 * isAppend false and they are not added twice. For example, url "u" becomes
	 * appendCommonParams("u") + "&msg=hi".
	 */
	public boolean sendMessage(String url, String msg) {
		SourceInfo result = null;
		StringBuilder builder = new StringBuilder();
		builder.append(bookApiClient.appendCommonParams(url));
		builder.append("&msg=").append(Uri.encode(msg));
		try {
			InputStream in = openRawStream(builder.toString(), false);
			XmlFeedParser parser = new XmlFeedParser(in);
			result = parser.parseResponse();
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		}
		return result != null && result.getId() == 0;
	}

	/**
	 * Checks the disk cache first. On a miss it downloads, decodes, saves and returns the image,
	 * or returns null if any step throws.
	 */
	public Bitmap getCover(String coverPath) {
		Bitmap cover = loadCachedCover(coverPath);
		if (cover == null) {
			try {
				InputStream in = openRawStream(coverPath, true);
				if (in != null) {
					cover = BitmapFactory.decodeStream(in);
					saveCover(cover, coverPath);
					in.close();
				}
			} catch (Exception ex) {
				cover = null;
			}
		}
		return cover;
	}

	public BookContent fetchByField(String keyword, String field) {
		String url;
		if (keyword == null) {
			keyword = "";
		}
		// Only a field equal to "creator", in any letter case, selects search type 1; any other
		// field selects 0.
		if (field.equalsIgnoreCase("creator"))
			url = bookApiClient.buildSearchUrl(1, keyword);
		else
			url = bookApiClient.buildSearchUrl(0, keyword);
		BookContent result = null;
		try {
			InputStream in = openStreamRaw(url);
			XmlFeedParser parser = new XmlFeedParser(in);
			result = parser.parsePage();
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Returns null without a request when the app_version string is empty. Otherwise the request
	 * goes to the update host without the common parameters.
	 */
	public BookGroup fetchVersionInfo() {
		String version = context.getString(R.string.app_version);
		if (version != null && version.length() > 0) {
			String url = bookApiClient.buildVersionUrl(
					WeFoundEnvironment.updateHost, version);
			try {
				InputStream in = openRawStream(url, false);
				if (null != in) {
					XmlFeedParser parser = new XmlFeedParser(in);
					BookGroup result = parser.parseItemList();
					in.close();
					return result;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Opens a GET stream with the common parameters appended; most fetch methods use this.
	 */
	protected InputStream openStreamRaw(String url) {
		return openRawStream(url, true);
	}
}
