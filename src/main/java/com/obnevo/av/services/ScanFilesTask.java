/*
 * Walks external storage in the background with a DirectoryWalker, testing every file against
 * FileScan's blacklist and collecting the matches. A single ScanFProgress object is updated and
 * published after each file. The task ends with a Result holding the success flag, a message, the
 * matched files and the number of files visited.
 */
package com.obnevo.av.services;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.obnevo.utils.FileScan;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.DirectoryWalker;

public class ScanFilesTask extends
		AsyncTask<String, ScanFilesTask.ScanFProgress, ScanFilesTask.Result> {

	public static class ScanFProgress {
		public String fileName;
		public int filesCount;
		public int threatsFound;

		public ScanFProgress(String fileName, int filesCount, int threatsFound) {
			this.fileName = fileName;
			this.filesCount = filesCount;
			this.threatsFound = threatsFound;
		}
	}

	public static class Result {
		public final boolean success;
		public final String message;
		public final int filesCount;
		public final List<File> files;

		public Result(boolean success, String message, List<File> files,
				int filesCount) {
			this.success = success;
			this.message = message;
			this.files = files;
			this.filesCount = filesCount;
		}
	}

	private final Context mContext;
	/**
	 * The same instance is passed to every publishProgress call, so a reader sees whatever values
	 * it holds at the moment it looks.
	 */
	private ScanFProgress progress = new ScanFProgress("", 0, 0);

	public ScanFilesTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected Result doInBackground(String... params) {
		progress.filesCount = 0;
		progress.threatsFound = 0;
		String message = "Scan error";
		boolean success = false;
		List<File> files = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				FileScaner scan = new FileScaner();
				// getBlacklisted catches IOExceptions and returns what it has collected, so a walk
				// stopped early still counts as a success.
				files = scan.getBlacklisted(Environment
						.getExternalStorageDirectory());
				success = true;
				message = "ok";
			} catch (Exception ex) {
				//don't change the message
			}

		} else {
			message = "External storage not available";
		}
		// files stays null when storage is not mounted or the walk throws.
		return new Result(success, message, files, progress.filesCount);
	}

	@Override
	protected void onProgressUpdate(ScanFProgress... values) {

	}

	protected void onPostExecute(Long result) {

	}

	public class FileScaner extends DirectoryWalker {
		public List<File> getBlacklisted(File startDirectory) {
			List<File> results = new ArrayList<File>();
			try {
				walk(startDirectory, results);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return results;
		}

		@Override
		protected void handleFile(File file, int depth, Collection results)
				throws IOException {
			if (FileScan.isBlackListed(mContext, file)) {
				results.add(file);
				progress.threatsFound++;
			}
			try {
				// An 8 ms pause per file means 1000 files take at least 8 seconds; an interrupt
				// becomes a CancelException, which stops the walk.
				Thread.sleep(8);
			} catch (InterruptedException e) {
				throw new CancelException(file, depth);
			}
			progress.filesCount++;
			progress.fileName = file.toString();
			publishProgress(progress);
		}
	}
}
