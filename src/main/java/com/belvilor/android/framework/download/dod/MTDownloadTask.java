/*
 * Runs one HTTP GET in its own thread and writes the bytes of its block into the shared
 * downloading file. The range starts at block*(threadId-1) plus what was saved earlier; each read
 * is written, added to downLength and passed to the owning MTDownloader's append. MTDownloader
 * polls isFinish and getDownLength, where -1 and -2 mark failure.
 */
package com.belvilor.android.framework.download.dod;

import com.belvilor.android.framework.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

/**
 * 单个下载任务
 */
public class MTDownloadTask extends Thread {

	/**
	 * Byte length of each thread's slice; threadId is 1-based, so thread n covers block*(n-1) up
	 * to block*n-1.
	 */
	public long block;
	public int threadId = -1;
	public boolean finish = false;
	public MTDownloader downloader;
	public long downLength;
	public URL downUrl;
	public File downloadingFile;
	public long fileSize;

	public MTDownloadTask(MTDownloader downloader, URL downUrl, File outFile, long block, long downLength, int threadId, long fileSize) {
		this.downUrl = downUrl;
		this.block = block;
		this.threadId = threadId;
		this.downLength = downLength;
		this.fileSize = fileSize;
		this.downloader = downloader;
		this.downloadingFile = outFile;
	}

	public long getDownLength() {
		return downLength;
	}

	public int getThreadId() {
		return threadId;
	}

	public boolean isFinish() {
		return finish;
	}

	@Override
	public void run() {
		// A task whose saved length already reaches its block does nothing and never sets finish.
		if (downLength < block) {
			HttpURLConnection http = null;
			BufferedInputStream inStream = null;
			FileOutputStream os = null;
			RandomAccessFile osf = null;

			try {
				http = (HttpURLConnection) downUrl.openConnection();
				http.setConnectTimeout(10000);
				http.setRequestMethod("GET");

				// With no saved progress and one block covering the whole file, the file is opened
				// from byte 0 without a Range header.
				// FileOutputStream truncates it, so the whole response is written from the start.
				if (downLength <= 0 && block >= fileSize) {
					os = new FileOutputStream(this.downloadingFile);
				} else {
					// Example: block 1000, threadId 2, downLength 300 gives startPos 1300 and
					// endPos 1999; a negative downLength counts as 0.
					long startPos = block * (threadId - 1) + Math.max(downLength, 0);// 开始位置
					long endPos = block * threadId - 1;// 结束位置
					// An end at or before the start, or past the file, is replaced by fileSize.
					if (endPos <= startPos || endPos > fileSize) {
						endPos = fileSize;
					}
					if (startPos < 0) {
						startPos = 0;
					}
					http.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
					// Mode rwd writes content synchronously to the device; seeking lets each task
					// fill its own slice of one file.
					osf = new RandomAccessFile(this.downloadingFile, "rwd");
					osf.seek(startPos);
				}
				//wasu.cn 的地址需要带 Referer
				http.setRequestProperty("Connection", "Keep-Alive");
				if(this.downloader.videoUrl.playUrl != null && this.downloader.videoUrl.playUrl.url.contains("wasu.cn")) {
					http.setRequestProperty("Referer", "http://www.wasu.cn/");
				}
				http.setUseCaches(false);
				http.connect();
				
				inStream = new BufferedInputStream(http.getInputStream());
			
				byte[] buffer = new byte[4096];
				int length = 0;
				while ((length = inStream.read(buffer)) != -1) {
					// The cancel flag is checked only between reads, so a blocked read delays the
					// stop.
					if(downloader.isCanceled()) {
						break;
					}
					if (osf != null) {
						osf.write(buffer, 0, length);
					} else {
						os.write(buffer, 0, length);
					}
					downLength += length;
					downloader.append(length);
				}
				if(downloader.isCanceled()){
					throw new Exception("--mtd task cancel: " + getId());
				}
				finish = true;
			} catch (SocketException e) {
				// Sentinels read by MTDownloader's polling loop: -2 for socket errors, -1 below
				// for any other failure, cancellation included.
				downLength = -2;
			} catch (Exception e) {
				downLength = -1;
				LogUtil.e(e);
			} finally {
				try {
					if (os != null) {
						os.close();
					}
					if (osf != null) {
						osf.close();
					}
					if (inStream != null) {
						inStream.close();
					}
				} catch (IOException e) {
					LogUtil.e(e);
				}
			}
		}
	}
}
