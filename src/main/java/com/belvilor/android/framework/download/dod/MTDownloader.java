/*
 * Downloads one video by first probing the URL for status and length, then starting MTDownloadTask
 * threads over fixed-size blocks of a preallocated .downloading file. Per-thread progress lives in
 * data, keyed by 1-based thread id, and is loaded from and written back to the
 * MTDownloadSplitterDao record so a partial file can be resumed. download polls the tasks about
 * once a second, persists their lengths, renames the file on completion and deletes the record.
 */
package com.belvilor.android.framework.download.dod;

import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.store.dao.MTDownloadSplitterDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.MTDownloadSplitter;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多线程下载器
 */
public class MTDownloader extends AbstractDownloader {
	
	/**
	 * With one thread the single block spans the whole file.
	 */
	public static final int THREAD_SIZE = 1;
	
	public MTDownloadTask[] threads;

	public long block = 0;

	public Map<Integer, Long> data = new ConcurrentHashMap<Integer, Long>();

	public File downloadFile;
	
	public MTDownloader(DownloadableVideo video, VideoResolu url) {
		super();
		this.video = video;
		videoUrl = url;
		downloadFile = new File(FileHelper.getRealDownloadsDir() + video.wid + ".0");
		downloadingFile = new File(FileHelper.getRealDownloadingDir() + video.wid + ".0" + ".downloading");
	}
	
	/**
	 * 下载准备
	 */
	private void downloadPrepare() {
		try {
			URL url = new URL(downloadUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10 * 1000);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setUseCaches(false);
			connection.connect();
			int responseCode = connection.getResponseCode();
			LogUtil.d("---------response code: " + responseCode + " url: " + downloadUrl);
			// Non-2xx responses and bodies of 100 KB or less set fileSize to 0, which makes
			// download return false at once.
			if (responseCode < 200 || responseCode >= 300) {//请求状态非OK
				video.fileSize = 0;
				video.downloadStatus = 4;
				return;
			}
			this.video.fileSize = connection.getContentLength();
			if (video.fileSize <= 100 * 1024) {//文件大小是有问题，请求未通过
				video.fileSize = 0;
				video.downloadStatus = 4;
				return;
			}
			MTDownloadSplitterDao splitterDao = (MTDownloadSplitterDao) DaoManager.getInstance()
					.getDao(MTDownloadSplitter.class);
			List<MTDownloadSplitter> splitters = splitterDao.getData(video == null ? "" : video.wid);
			// Saved progress is used only when a record exists and the partial file is still on
			// disk; otherwise both are removed and the download starts over.
			if(CommonUtil.isEmpty(splitters) || !downloadingFile.exists()) {
				((MTDownloadSplitterDao) DaoManager.getInstance().getDao(MTDownloadSplitter.class)).delete(video != null ? video.wid : "");
				if (downloadingFile.exists()) {
					downloadingFile.delete();
				}
			} else {
				for (MTDownloadSplitter splitter : splitters) {
					data.put(splitter.threadId, splitter.downloadLength);
				}
			}
			// 初始化每条线程需要下载的文件块大小
			threads = new MTDownloadTask[THREAD_SIZE];
			// A record whose thread count differs from threads.length cannot map onto the current
			// blocks, so every thread restarts at 0.
			if (data.size() != threads.length) {
				data.clear();
				for (int i = 0; i < threads.length; i++) {
					data.put(i + 1, 0L);
				}
			}
			for (int i = 0; i < threads.length; i++) {
				downloadSize = downloadSize + data.get(i + 1);
			}
			LogUtil.d("-------has download size: " + downloadSize);
			// Ceiling division: 1001 bytes over 2 threads gives 501 bytes per block, so the last
			// block may be shorter.
			block = (video.fileSize % threads.length) == 0 ? video.fileSize / threads.length : video.fileSize / threads.length + 1;
		} catch (IOException e) {
			LogUtil.e(e);
			video.fileSize = 0;
			// A network error while probing also sets fileSize to 0, with status 0 instead of 4.
			video.downloadStatus = 0;
		}
	}
	
	private void stopTasks() {
		for (Thread thread : threads) {
			if (thread != null) {
				thread.interrupt();
			}
		}
	}
	
	/**
	 * Synchronized so the map change and the database write happen as one step; the whole map is
	 * written each time.
	 */
	private synchronized void update(int threadId, long pos) {
		data.put(threadId, pos);
		((MTDownloadSplitterDao) DaoManager.getInstance().getDao(MTDownloadSplitter.class))
			.update(video == null ? "" : video.wid, data);
	}

	@Override
	public boolean download(String url) {
		this.downloadUrl = url;
		// retryable is true while preparing and is cleared below once a usable size is known.
		videoUrl.retryable = true;
		downloadPrepare();//获取文件大小并初始化分块信息
		if (video.fileSize <= 0) {
			LogUtil.d("--------download filesize 0: ");
			return false;
		}
		videoUrl.retryable = false;//下载完毕退出时，不循环

		Timer timer = new Timer();
		boolean success = true;
		try {
			RandomAccessFile outFile = new RandomAccessFile(downloadingFile, "rw");
			// Preallocating the full length lets each task seek to its own offset.
			outFile.setLength(video.fileSize);
			outFile.close();
			URL newUrl = new URL(url);
			for (int i = 0; i < threads.length; i++) {// 开启下载线程，启动线程
				long downLength = data.get(i + 1);// 已下载长度
				// A thread whose block is already complete, or a download already reaching
				// fileSize, gets no task; null slots are skipped by the polling loop.
				if (downLength < block && downloadSize < video.fileSize) {
					threads[i] = new MTDownloadTask(this, newUrl, downloadingFile, block, downLength, i + 1, video.fileSize);
					threads[i].start();
				} else {
					threads[i] = null;
				}
			}
			if (!isCanceled) {//定时通知下载进度
				handleDownloadProgress(timer);
			}
			// The resume record is saved only when none exists yet; later progress goes through
			// update.
			if(CommonUtil.isEmpty(((MTDownloadSplitterDao) DaoManager.getInstance().getDao(MTDownloadSplitter.class)).getData(video == null ? "" : video.wid))) {
				((MTDownloadSplitterDao) DaoManager.getInstance().getDao(MTDownloadSplitter.class)).save(url, video == null ? "" :video.wid, data, video.fileSize);
			}
			boolean isFinished = true;
			while (isFinished) {// 循环判断线程是否完成下载
				Thread.sleep(950);
				isFinished = false;// 假定全部线程下载完成
				for (MTDownloadTask task : threads) {
					if (task != null && !task.isFinish()) {// 如果发现线程未完成下载
						isFinished = true;// 设置标志为线程未完成下载--设置成true，继续循环
						// A failed task is seen here only while finish is false; the exception
						// reaches the catch, which cancels and interrupts the remaining tasks.
						if (task.getDownLength() == -1) {//下载失败
							throw new IOException();
						}
						if (task.getDownLength() == -2) {//下载失败
							throw new SocketException();
						}
						// 更新线程的下载信息
						update(task.getThreadId(), task.getDownLength());
					}
				}
			}
			if (downloadingFile.exists()) {
				// Reached only after every non-null task has set finish.
				downloadingFile.renameTo(downloadFile);
			}
			((MTDownloadSplitterDao) DaoManager.getInstance().getDao(MTDownloadSplitter.class)).delete(video != null ? video.wid : "");
		} catch (IOException e) {
			success = false;
			isCanceled = true;
			video.downloadStatus = 0;
			LogUtil.e(e);
			stopTasks();
		} catch (InterruptedException e) {
			isCanceled = true;
			success = false;
			stopTasks();
		} finally {
			timer.cancel();
			timer.purge();
		}
		// A finished file under 100 KB counts as a failure and both files are removed.
		if(success && downloadFile.exists() && downloadFile.length() < 100 * 1024){
			downloadFile.delete();
			downloadingFile.delete();
			success = false;
		}
		// Cancellation at any point makes the result false even when every task finished.
		return success && !isCanceled;
	}
}
