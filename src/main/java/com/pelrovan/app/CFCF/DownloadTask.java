package com.pelrovan.app.CFCF;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelrovan.app.ini.NumberValue;
import com.galdetec.download.error.DownloadException;
import com.galdetec.download.error.FileAlreadyExistException;
import com.galdetec.download.error.NoMemoryException;
import com.galdetec.download.http.AndroidHttpClient;
import com.galdetec.download.utils.FileEncryptor;
import com.galdetec.download.utils.NetworkUtils;
import com.galdetec.download.utils.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Tasks are ordered and compared by their URL string only.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Long> implements
		Comparable<DownloadTask> {
	private static final boolean DEBUG = true;
	private static final String TAG = "DownloadTask";
	/**
	 * 8 KB is used both as the read buffer size and as the BufferedInputStream size in copy().
	 */
	private static final int BUFFER_SIZE = 1024 * 8;
	private static final String TEMP_SUFFIX = ".download";
	/**
	 * 30,000 ms: copy() throws ConnectTimeoutException once networkSpeed has stayed 0 across reads
	 * for longer than this.
	 */
	public static final int TIME_OUT = 1000 * 30;

	private String url = "";
	private File file;
	private File tempFile;
	private AndroidHttpClient client;
	private URL URL;
	private HttpGet httpGet;
	private HttpResponse response;
	private DownloadTaskListener listener;
	private Context context;
	/**
	 * Bytes written in the current run only; previousFileSize holds the bytes already in the temp
	 * file when resuming, and getDownloadSize adds the two.
	 */
	private long downloadSize;
	/**
	 * Integer bytes per millisecond, computed in onProgressUpdate as downloadSize / totalTime.
	 */
	private long networkSpeed;
	private long previousTime;
	private long totalTime;
	private long totalSize;
	private long downloadPercent;
	private int retry = 0;
	private Throwable error = null;
	private boolean interrupt = false;
	private long previousFileSize;
	private String date = "";

	NumberValue numberValue = new NumberValue();
	/**
	 * The file name is the last segment of the URL path: "…/img/a.jpg" with path "/sdcard/x" gives
	 * /sdcard/x/a.jpg and the temp file /sdcard/x/a.jpg.download.
	 */
	public DownloadTask(Context context, String url, String path,
			DownloadTaskListener listener, String date)
			throws MalformedURLException {
		this.url = url;
		this.URL = new URL(url);
		this.listener = listener;
		String name = new File(URL.getFile()).getName();
		this.file = new File(path, name);
		this.tempFile = new File(path, name + TEMP_SUFFIX);
		this.context = context;
		this.date = date;
	}
	
	/**
	 * The retry count is only stored here and returned by getRetry; the download steps in this
	 * class do not read it.
	 */
	public DownloadTask(Context context, String url, String path, String date,
			int retry) throws MalformedURLException {
		this(context, url, path, null, date);
		this.retry = retry;

	}

	/**
	 * With a null listener, every callback in this class is skipped.
	 */
	public DownloadTask(Context context, String url, String path, String date)
			throws MalformedURLException {
		this(context, url, path, null, date);
	}

	public void setRetry(int retry) {
		this.retry = retry;
	}

	public int getRetry() {
		return retry;
	}

	public String getUrl() {
		return this.url;
	}

	public boolean isInterrupt() {
		return interrupt;

	}

	public long getDownloadPercent() {
		return downloadPercent;
	}

	/**
	 * Example: 300 bytes resumed plus 200 written this run reports 500.
	 */
	public long getDownloadSize() {
		return downloadSize+previousFileSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getDownloadSpeed() {
		return networkSpeed;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public String getDate() {
		return date;
	}

	public DownloadTaskListener getListener() {

		return listener;
	}

	@Override
	protected void onPreExecute() {
		previousTime = System.currentTimeMillis();

		if (listener != null)
			listener.preDownload(this);
	}

	@Override
	protected Long doInBackground(Void... params) {
		// Stays -1 when download() throws; onPostExecute treats -1 as a failure and reports the
		// stored error.
		long size = -1;
		try {
			size = download();
		} catch (NetworkErrorException e) {
			this.error = e;
		} catch (FileAlreadyExistException e) {
			this.error = e;
		} catch (NoMemoryException e) {
			this.error = e;
		} catch (IOException e) {
			this.error = e;
		} finally {
			// copy() closes the client and sets it to null, so this only closes a client left open
			// by an earlier failure.
			if (client != null) {
				client.close();
			}
		}

		return size;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {

		// Two forms arrive here: (0, totalSize), published once by download() before copying
		// starts, and a single running byte count from each ProgressReportingRandomAccessFile
		// write.
		if (progress.length > 1) {

			totalSize = progress[1];
			// -1 is reported when the response has no content length; the listener gets an error
			// but copying still continues.
			if (totalSize == -1) {
				if (listener != null) {
					error = new DownloadException("Total Size");
					listener.errorDownload(this, error);
				}
			}

		} else {
			totalTime = System.currentTimeMillis() - previousTime;
			downloadSize = progress[0];
			if (totalSize == 0) {
				downloadPercent = 0;
			} else {
				// totalSize is the full length from the first, non-ranged request, so resumed
				// bytes count: 400 resumed + 100 new of 1000 gives 50.
				downloadPercent = ((downloadSize+previousFileSize) * 100) / totalSize;
			}
			// Integer division, so 8192 bytes in 4 ms gives 2048.
			networkSpeed = downloadSize/ totalTime;
			if (listener != null) {
				listener.updateProcess(this);
			}

		}
	}

	@Override
	protected void onPostExecute(Long size) {
		// Success requires a real size, no interrupt and no stored error; otherwise the listener
		// gets either the stored error or a generic DownloadException.
		if (size == -1 || interrupt || error != null) {
			if (error != null) {
				Log.v(TAG, "Download failed." + error.getMessage());
			}
			if (listener != null) {
				if (error == null) {
					error = new DownloadException("Interrupt or -1");
				}
				
					listener.errorDownload(this, error);
				
			}
		} else {
			// Finale runs on its own background thread, so finishDownload is called before the
			// rename and encryption have finished.
			new Finale().execute();
			if (listener != null) {
				listener.finishDownload(this);
			}
		}
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		interrupt = true;
	}

	public class Finale extends AsyncTask<Void, Void, Void>
    {		

		@Override
		protected Void doInBackground(Void... arg0) {
			BufferedInputStream inFileO= null;
			BufferedOutputStream outFileO= null;
			try
			{
				// first rename tempFile into file name, then encrypt it into "<file>.e"
				String formerFileName = file.getAbsolutePath();
				// If the rename fails, opening the input below throws, and the catch returns
				// without encrypting.
				tempFile.renameTo(file);
				inFileO = new BufferedInputStream(new FileInputStream(formerFileName));
				outFileO = new BufferedOutputStream(new FileOutputStream(formerFileName+".e"));
				
				FileEncryptor.main(inFileO, outFileO, "ENCRYPTION_PASSWORD", true);
				file.delete();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}
			// These closes run only on the success path.
			try {inFileO.close();}catch (Exception e) {}
			try {outFileO.close();}catch (Exception e) {}
			return null;
		}
    }
	
	private long download() throws NetworkErrorException, IOException,
			FileAlreadyExistException,NoMemoryException {
		if (DEBUG) {
			Log.v(TAG, "totalSize: " + totalSize);
		}

		boolean netValid = NetworkUtils.isNetworkAvailable(context);
		if (netValid) {

		} else {
			throw new NetworkErrorException("Network blocked.");
		}

		client = AndroidHttpClient.newInstance("Mozilla/4.0");
		httpGet = new HttpGet(url);
		try {
			// This first request has no Range header, so totalSize is the full file length.
			response = client.execute(httpGet);
			totalSize = response.getEntity().getContentLength();

		} catch (Exception e) {
			throw new NetworkErrorException("Network error.");
		}


		// If an encrypted copy of exactly totalSize bytes already exists, the download is skipped;
		// the same check follows for the plain file.
		File test2 = new File(file.getAbsolutePath()+".e");
		if(test2.exists()&& totalSize!=0 && totalSize == test2.length()){
			Log.v(null, "Output file already exists. Skipping download.");
			throw new FileAlreadyExistException(
					"Output file already exists. Skipping download.");
		}
		
		if (file.exists() && totalSize != 0 && totalSize == file.length()) {
			Log.v(null, "Output file already exists. Skipping download.");
			throw new FileAlreadyExistException(
					"Output file already exists. Skipping download.");
		} 
		if (tempFile.exists()) {

			// Resumes from the current temp length: a 4096-byte temp file sends "bytes=4096-".
			httpGet.addHeader("Range", "bytes=" + (tempFile.length()) + "-");

			previousFileSize = tempFile.length();

			// The first client is closed and a fresh one sends the ranged request, replacing
			// response.
			client.close();
			client = AndroidHttpClient.newInstance("Mozilla/4.0");
			response = client.execute(httpGet);

			Log.v(TAG, "File is not complete, download now.");// resume download
			Log.v(TAG, "File length:" + tempFile.length() + " totalSize:"
					+ totalSize);
		}

		long storage = StorageUtils.getAvailableStorage();
		Log.i(null, "storage:" + storage + " totalSize:" + totalSize);
		// check whether have enough storage space.
		if ((totalSize - tempFile.length()) > storage) {
			throw new NoMemoryException("SD card no memory.");
		}

		// Opened "rw" on the existing temp file; copy() seeks to its end so new bytes are appended
		// after the resumed part.
		outputStream = new ProgressReportingRandomAccessFile(tempFile, "rw");
				
		// The two-value form makes onProgressUpdate set totalSize before any byte counts arrive.
		publishProgress(0, (int) totalSize);

		// defaulted to 0
		int downloadedSize = 0;
		
		try {

			InputStream input = response.getEntity().getContent();

			downloadedSize = copy(input, outputStream);
			// The resumed and new bytes must add up to totalSize (4096 + 6144 = 10240). The check
			// is skipped when the length is unknown or the task was interrupted. The IOException
			// is caught below and rethrown as NetworkErrorException.
			if (previousFileSize+downloadedSize != totalSize && totalSize != -1 && !interrupt) {

				
				throw new IOException("Download incomplete: " + downloadedSize
						+ " != " + totalSize);
			}

			if (DEBUG) {
				Log.v(TAG, "Download completed successfully.");
			}
		} catch (Exception e) {
			throw new NetworkErrorException("Network error.");
		}

		// Returns only the bytes written in this run, not the resumed part.
		return downloadedSize;
	}

	/**
	 * Streams input to the end of out until end of stream or interrupt, and returns the number of
	 * bytes copied; it returns -1 if either argument is null.
	 */
	public int copy(InputStream input, ProgressReportingRandomAccessFile out)
			throws IOException, NetworkErrorException {
		if (input == null || out == null) {
			return -1;
		}

		byte[] buffer = new byte[BUFFER_SIZE];

		BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);

		if (DEBUG) {
			Log.v(TAG, "length" + out.length());

		}
		int count = 0, n = 0;
		long errorBlockTimePreviousTime = -1, expireTime = 0;
		try {

			// Appending at the current length keeps any bytes from an earlier run.
			out.seek(out.length());

			while (!interrupt) {

				n = in.read(buffer, 0, BUFFER_SIZE);
				if (n == -1) {
					break;
				}

				out.write(buffer, 0, n);
				count += n;

				// Network availability is checked after every chunk, so losing the connection
				// aborts mid-file.
				boolean netValid = NetworkUtils.isNetworkAvailable(context);
				if (netValid) {

				} else {
					throw new NetworkErrorException("Network blocked.");
				}

				// Stall detection. The first read with zero speed records a timestamp, later
				// zero-speed reads throw once TIME_OUT has passed, and any nonzero speed clears
				// the timestamp.
				if (networkSpeed == 0) {

					if (errorBlockTimePreviousTime > 0) {
						expireTime = System.currentTimeMillis()
								- errorBlockTimePreviousTime;
						if (expireTime > TIME_OUT) {
							throw new ConnectTimeoutException(
									"connection time out.");
						}
					} else {
						errorBlockTimePreviousTime = System
								.currentTimeMillis();
					}

				} else {
					errorBlockTimePreviousTime = -1;
				}
			}

		} finally {
			client.close();
			// Cleared so the finally in doInBackground does not close it again.
			client = null;
			out.close();
			in.close();
			input.close();
		}

		return count;
	}

	private ProgressReportingRandomAccessFile outputStream;

	/**
	 * Counts the bytes written since this file was opened and publishes the running total after
	 * every write.
	 */
	private final class ProgressReportingRandomAccessFile extends
			RandomAccessFile {
		private int progress = 0;

		public ProgressReportingRandomAccessFile(File file, String mode)
				throws IOException {
			super(file, mode);
		}

		@Override
		public void write(byte[] buffer, int offset, int count)
				throws IOException {
			super.write(buffer, offset, count);
			progress += count;
			// The single-value publish goes to the progress branch of onProgressUpdate; resumed
			// bytes are not included, which matches downloadSize.
			publishProgress(progress);
		}
	}

	@Override
	public int compareTo(DownloadTask another) {

		return getUrl().compareTo(another.getUrl());
	}
    
}
