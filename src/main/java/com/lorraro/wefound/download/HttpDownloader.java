/*
 * Runs one HTTP GET for the task's source URL and appends the body to the task's dest file. A file
 * already on disk is resumed by skipping that many bytes of the body. Progress goes to the shared
 * task through the base setters and to the listener. A stop() sets 5, which is checked after the
 * request and before each chunk. When the length matches, download type 2 is moved to a unique
 * ".xeb" path.
 */
package com.lorraro.wefound.download;

import android.content.Context;

import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.api.UrlBuilder;
import com.lorraro.wefound.download.task.DownloadTask;
import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.net.HttpFetcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class HttpDownloader extends BaseDownloader {
	
	public HttpDownloader(Context context, DownloadTask task, DownloadListener listener) {
		super(context, task, listener);
	}

	@Override
	public void run() {
		// Works on a snapshot, so sizes and the renamed path are set both on this local task and on
		// the shared one through setTotalSize/setDownloadedLength/setDest.
		DownloadTask task = getTask();
		// Null when start() was given null or release() ran.
		if (task == null) {
			notifyError(0);
			return;
		}
		if (!WeFoundEnvironment.isExternalStorageReady) {
			AppLog.info("invalid sdcard");
			notifyError(0);
			return;
		}
		String downloadUrl = task.getSource();
		long downloadedLen = task.getDownloadSize();
		String savePath = task.getDest();
		long wholeSize = task.getWholeSize();
		InputStream inStream = null;
		OutputStream outStream = null;
		HttpClient httpClient = null;
		try {
			File ebookDirFile = new File(WeFoundEnvironment.ebookDirPath);
			// Only an exception here aborts; a false result from mkdirs does not.
			if (!ebookDirFile.exists()) {
				ebookDirFile.mkdirs();
			}
			File tempDirFile = new File(WeFoundEnvironment.tempDirPath);
			if (!tempDirFile.exists()) {
				tempDirFile.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyError(0);
			return;
		}
		try {
			HttpFetcher httpFetcher = new HttpFetcher(context);
			AppLog.info(" The download is started -> URL: " + downloadUrl + ", FILE PATH: " + savePath + ", DOWNLOAD SIZE: " + downloadedLen + ", TOTAL SIZE: " + wholeSize);
			httpClient = httpFetcher.createClient(downloadUrl);
			if (httpClient == null) {
				// A null client is reported as error 1, the same as a 4xx reply.
				notifyError(1);
				return;
			}
			UrlBuilder urlBuilder = new UrlBuilder(WeFoundEnvironment.mobileHost);
			urlBuilder.setDeviceId(WeFoundEnvironment.deviceId);
			urlBuilder.setSimSerial(WeFoundEnvironment.subscriberId);
			HttpHost httpHost = httpFetcher.parseHost(downloadUrl);
			// Common parameters go into the request URL, while the host parsed from the same URL
			// is passed to execute separately.
			HttpGet httpGet = new HttpGet(urlBuilder.appendCommonParams(downloadUrl));
			httpGet.setHeader("custom_UA", WeFoundEnvironment.customUserAgent);
			HttpResponse response = httpClient.execute(httpHost, httpGet);
			// Stopped while the request was made: reported as a pause, as after the copy loop.
			if (getStatus() == 5) {
				notifyChanged(5);
				if (listener != null) {
					listener.onPause(task);
				}
				return;
			}
			int code = response.getStatusLine().getStatusCode();
			AppLog.info(" The response code of the http request is -> " + code);
			// 1xx, 2xx and 3xx all set 2 and start; 4xx is error 1, 5xx error 2. Codes outside
			// 100–599 match no branch and go on to the body without onDownloadStarted.
			if (code / 100 == 1) {
				notifyChanged(2);
				if (listener != null) {
					listener.onDownloadStarted(task);
				}
			} else if (code / 100 == 2) {
				notifyChanged(2);
				if (listener != null) {
					listener.onDownloadStarted(task);
				}
			} else if (code / 100 == 3) {
				notifyChanged(2);
				if (listener != null) {
					listener.onDownloadStarted(task);
				}
			} else {
				if (code / 100 == 4) {
					notifyError(1);
					return;
				}
				if (code / 100 == 5) {
					notifyError(2);
					return;
				}
			}
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				notifyError(2);
				return;
			}
			long contentLen = entity.getContentLength();
			AppLog.info(" the response content length is -> " + contentLen);
			// getContentLength() is -1 when the length is unknown, so such replies end with error
			// 6.
			if (contentLen <= 0) {
				notifyError(6);
				return;
			}
			// Values above Integer.MAX_VALUE wrap in the int task fields; the long contentLen used
			// below keeps the full value.
			task.setWholeSize((int) contentLen);
			setTotalSize((int) contentLen);
			notifyChanged(2);
			if (!WeFoundEnvironment.isExternalStorageReady) {
				AppLog.info("invalid sdcard");
				notifyError(0);
				return;
			}
			File saveFile = new File(savePath);
			if (saveFile.exists()) {
				// The file's real length wins over the task's stored download size.
				downloadedLen = saveFile.length();
				AppLog.info(String.format(" The download file is exist, file length is %d", downloadedLen));
				if (contentLen < downloadedLen) {
					AppLog.info(String.format("content length %d is smaller than file length %d", contentLen, downloadedLen));
					// A file longer than the body cannot belong to it, so it is emptied and the
					// download restarts from zero.
					saveFile.delete();
					saveFile.createNewFile();
					downloadedLen = 0;
				} else if (downloadedLen == contentLen) {
					// Already complete: no body is read; type 2 still gets its rename.
					if (task.getDownloadType() == 2) {
						savePath = DownloadFiles.uniqueFilePath(task.getTaskId());
						if (DownloadFiles.renameFile(task.getDest(), savePath)) {
							task.setDest(savePath);
							setDest(savePath);
							if (listener != null) {
								listener.onComplete(task);
							}
							// Mark the task as completed
							setStatus(4);
						} else {
							AppLog.info("content copy error.");
							notifyError(5);
						}
						
					} else {
						if (listener != null) {
							listener.onComplete(task);
						}
						// Mark the task as completed
						setStatus(4);
					}
					return;
				}
				// No Range header is sent; the whole body arrives and the bytes on disk are
				// skipped. skip may return less than asked, hence the loop; it returns 0 once the
				// body has ended, which ends the loop, and the file is then found short.
				inStream = entity.getContent();
				// skip the part that is already on disk
				for (long skipped = inStream.skip((int) downloadedLen), n = skipped; n > 0 && skipped < downloadedLen; skipped += (n = inStream.skip(downloadedLen - skipped))) {
				}
				AppLog.info(String.format("range is set to %d", downloadedLen));
				setDownloadedLength((int) downloadedLen);
				task.setDownloadSize((int) downloadedLen);
			} else {
				AppLog.info(" The download file is not exist ");
				saveFile.createNewFile();
				AppLog.info(" create the new download file success ");
			}
			// Only the resume branch opened the stream already.
			if (inStream == null) {
				inStream = entity.getContent();
			}
			// Append mode, so new bytes follow the ones already on disk.
			outStream = new FileOutputStream(saveFile, true);
			while (getStatus() == 2) {
				if (!WeFoundEnvironment.isExternalStorageReady) {
					AppLog.info("invalid sdcard");
					break;
				}
				// read at most 40 KB per pass
				long len = contentLen - downloadedLen >= 1024 * 40 ? 1024 * 40 : contentLen - downloadedLen;
				byte data[] = new byte[(int)len];
				int readCount = inStream.read(data);
				if (readCount <= 0) {
					AppLog.info(String.format("range is %d", downloadedLen));
					break;
				}
				
				// write the data
				outStream.write(data, 0, readCount);
				outStream.flush();
				
				// notify
				downloadedLen += readCount;
				setDownloadedLength((int) downloadedLen);
				task.setDownloadSize((int) downloadedLen);
				if (listener != null) {
					// Long arithmetic before the cast, e.g. 20480 × 100 / 40960 = 50.
					listener.onProgress(task, (int) ((downloadedLen * 100) / contentLen));
				}
			}
			
			if (inStream != null) {
				inStream.close();
				// Nulled so the finally block does not close it again.
				inStream = null;
			}
			outStream.close();
			outStream = null;
			
			AppLog.debug("jump out of the downloading cycle");
			// Still 2 means the loop ended by end of data, so the length decides; 5 means stop();
			// any other state is an error.
			if (getStatus() == 2) {
				AppLog.info(String.format("file length is %d, task whole size is %d", (int) saveFile.length(), (int) contentLen));
				
				if (saveFile.length() == contentLen) {
					// Listeners see 4 before the rename; a failed rename then reports error 5 and
					// moves the status to 3.
					notifyChanged(4);
					if (task.getDownloadType() == 2) {
						savePath = DownloadFiles.uniqueFilePath(task.getTaskId());
						if (DownloadFiles.renameFile(task.getDest(), savePath)) {
							task.setDest(savePath);
							setDest(savePath);
							if (listener != null) {
								listener.onComplete(task);
							}
							// Mark the task as completed
							setStatus(4);
						} else {
							AppLog.info("content copy error.");
							notifyError(5);
						}
						
					} else {								
						if (listener != null) {
							listener.onComplete(task);
						}
						// Mark the task as completed
						setStatus(4);
					}
					
				} else {
					// A short file is left in place, so the next run resumes from its length.
					notifyError(0);
				}
			} else {
				if (getStatus() == 5) {
					notifyChanged(5);
					if (listener != null) {
						listener.onPause(task);
					}
				} else {
					notifyError(0);
				}
			}
		} catch (Exception e) {
			AppLog.info(e.toString());
			e.printStackTrace();
			notifyError(0);
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				if (httpClient != null) {
					// Each run creates its own client, so shutting its connection manager down
					// releases only this run's connections.
					httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

}
