/*
 * Scans external storage on a background AsyncTask, collects every file that
 * FileScan.isBlackListed flags, and reports the start, per-file progress and the final Result to
 * one registered listener. getInstance returns a shared instance and stores the given Context in a
 * static field, which the walker later passes to the blacklist check. scanFiles starts a
 * FileScanTask, whose nested DirectoryWalker visits files in the background and updates a single
 * shared ScanFProgress object after each one. killThreads detaches the listener before cancelling
 * the task.
 */
package com.obnevo.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.obnevo.utils.FileScan;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.DirectoryWalker;

public class FilesScanManager {

    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static FilesScanManager instance = null;

    private boolean mIsScanning = false;
    private OnActionListener mOnActionListener = null;
    /**
     * Holds the task most recently started by scanFiles, and killThreads cancels only that one.
     * Calling scanFiles again replaces it.
     */
    private AsyncTask mTaskScan = null;

    /**
     * One progress object is shared by every scan. doInBackground resets its counters, handleFile
     * updates them, and each publishProgress hands this same instance to the listener.
     */
    private ScanFProgress progress = new ScanFProgress("", 0, 0);

    /**
     * Overwritten on each getInstance call, so the blacklist check uses the Context from the most
     * recent caller.
     */
    private static Context context;

    private FilesScanManager() {
    }

    /**
     * files is null when storage is not mounted or the walk threw. filesCount is the number of
     * files visited, not the number flagged.
     */
    public static class Result {

        public final boolean success;
        public final String message;
        public final int filesCount;
        public final List<File> files;

        public Result(boolean success, String message, List<File> files, int filesCount) {
            this.success = success;
            this.message = message;
            this.files = files;
            this.filesCount = filesCount;
        }
    }


    /**
     * threatsFound counts files flagged so far, filesCount counts files visited, and fileName is
     * the path visited last.
     */
    public static class ScanFProgress {

        public String fileName;
        public int threatsFound;
        public int filesCount;

        public ScanFProgress(String fName, int fCount, int tFound) {
            this.fileName = fName;
            this.filesCount = fCount;
            this.threatsFound = tFound;
        }
    }

    public static FilesScanManager getInstance(Context c) {
        context = c;
        if (instance == null) {
            instance = new FilesScanManager();
        }

        return instance;
    }

    public void scanFiles() {
        mIsScanning = true;
        // mIsScanning stays true until onPostExecute or onCancelled clears it.
        mTaskScan = new FileScanTask().execute(null, null);
    }


    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    /**
     * The listener is cleared first, so progress callbacks still queued find it null. cancel(true)
     * may interrupt the worker, and handleFile checks isCancelled on each file to stop the walk.
     */
    public void killThreads() {
        mOnActionListener = null;
        if (mTaskScan != null) {
            mTaskScan.cancel(true);
        }
    }

    public interface OnActionListener {

        void onScanStarted();

        void onScanProgressUpdated(ScanFProgress progress);

        void onScanCompleted(Result mResult);
    }

    public boolean isScanning() {
        return mIsScanning;
    }

    private class FileScanTask extends AsyncTask<String, ScanFProgress, Result> {
        private FileScaner fScanner = null;

        @Override
        protected void onPreExecute() {
            if (mOnActionListener != null) {
                mOnActionListener.onScanStarted();
            }
        }

        /**
         * Runs instead of onPostExecute after cancellation, so onScanCompleted is not called for a
         * cancelled scan and only the scanning flag is cleared.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            mIsScanning = false;
        }

        @Override
        protected Result doInBackground(String... strings) {

            Log.d("TAG", "do in background");

            boolean success;
            String message;
            List<File> files = null;
            progress.filesCount = 0;
            progress.threatsFound = 0;

            // Storage is walked only when mounted. Any other state returns failure with files
            // null.
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // Preset so that an exception from the walk leaves this message with success
                // false.
                message = "Scan error";

                try {
                    fScanner = new FileScaner();
                    File sdcard = Environment.getExternalStorageDirectory();
                    files = fScanner.getBlacklisted(sdcard);

                    success = true;
                    message = "ok";
                } catch (Exception e) {

                    success = false;
                }

            } else {
                message = "External storage not available";
                success = false;
            }

            // Example: mounted storage with 500 files, 3 of them flagged, gives success true,
            // message "ok", 3 files and filesCount 500.
            return new Result(success, message, files, progress.filesCount);
        }


        @Override
        protected void onProgressUpdate(ScanFProgress... values) {
            if (mOnActionListener != null) {
                mOnActionListener.onScanProgressUpdated(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Result mResult) {
            if (mOnActionListener != null) {
                mOnActionListener.onScanCompleted(mResult);
            }

            mIsScanning = false;
        }

        public class FileScaner extends DirectoryWalker {

            /**
             * Left empty, so when handleFile throws CancelException, walk catches it, calls this
             * method and returns normally. getBlacklisted then returns the files found before
             * cancellation.
             */
            @Override
            protected void handleCancelled(File startDirectory, Collection results, CancelException cancel) {

            }

            /**
             * An IOException from the walk is printed, and the list collected so far is returned.
             */
            public List<File> getBlacklisted(File startFileName) {
                List results = new ArrayList();
                try {
                    walk(startFileName, results);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Return found files
                Log.d("TAG", "" + results.size());
                return results;
            }

            @Override
            protected void handleFile(File file, int depth, Collection results) throws IOException {

                // Checked before each file, so a cancel stops the walk within one file.
                if (isCancelled()) {
                    throw new CancelException(file, depth);
                }

                if (FileScan.isBlackListed(context, file)) {
                    results.add(file);
                    progress.threatsFound++;
                }


                try {
                    // Pauses 10 ms per file, so 1,000 files take at least 10 seconds. An interrupt
                    // from cancel(true) is ignored here, and isCancelled stops the walk at the
                    // next file.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // ignore
                }
                progress.filesCount++;
                progress.fileName = file.toString();
                // Publishes the shared object itself, so by the time the listener reads its fields
                // they may already describe later files.
                publishProgress(progress);

            }

        }
    }

}
