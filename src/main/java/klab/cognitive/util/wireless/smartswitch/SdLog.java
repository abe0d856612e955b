package klab.cognitive.util.wireless.smartswitch;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Logger.
 * Writes log files to the "WirelessSwitcher" directory on external storage.
 */
public class SdLog{
	/**
	 * Resolved once when the class loads. The trailing slash is needed because callers append file
	 * names with no separator.
	 */
	private static final String LOGDIR = Environment.getExternalStorageDirectory().getPath() + "/WirelessSwitcher/";
	/**
	 * Off by default. Only put() checks this flag; pullLog and clearLog work while logging is
	 * disabled.
	 */
	private static boolean enable = false;

	/**
	 * Check SD file.
	 * 
	 * @param filename
	 * @return true: file / false: not file
	 */
	private static boolean isfile(final String filename){
		return isfile(new File(filename));
	}
	private static boolean isfile(final File f){
		return f.isFile();
	}

	/**
	 * Make SD dir.
	 * 
	 * @param dirname
	 * @return true: directory exists or was made
	 * @throws IOException
	 */
	private static boolean mkdir_p(final String dirname) throws IOException{
		return mkdir_p(new File(dirname));
	}
	/**
	 * Returns true or throws; it never returns false. An existing directory is accepted as is.
	 */
	private static boolean mkdir_p(final File f) throws IOException{
		if(!f.exists()){
			if(!f.mkdirs()){
				WirelessData.errLog("mkdir_p throw1");
				throw new IOException("File.mkdirs() failed.");
			}
		}else if(!f.isDirectory()){
			WirelessData.errLog("mkdir_p throw2");
			throw new IOException("Cannot create path. ["+f.toString()+"] already exists and is not a directory.");
		}

		return true;
	}

	/**
	 * Pull SD file.
	 * 
	 * @param logfile
	 * @return SD file contents
	 */
	private static ArrayList pull(final String logfile){
		/* Check */
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			/* Failed read SD */
			return null;
		}else if(!isfile(logfile)){
			/* No data */
			return null;
		}
		// Returns null if storage is unmounted or the file is missing. An empty file gives an
		// empty list. A read error gives the lines read so far.
		ArrayList ary = null;

		try {
			ary = new ArrayList();
			
			/* Read log from SD */
			BufferedReader br = new BufferedReader(
									new InputStreamReader(
										new FileInputStream(logfile)));
			/* Buffer data to */
			String strLine;
			try {
				// readLine strips line terminators, so the stored lines have none.
				while((strLine=br.readLine()) != null){
					ary.add(strLine);
				}
			} finally {
				/* Close data */
				br.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}

		return ary;
	}

	/**
	 * Sdcard Log pull.
	 * 
	 * @param logname : LogFile Name
	 */
	public static ArrayList pullLog(String logname){
		// logname is taken as a path relative to LOGDIR, for example "a.txt" becomes LOGDIR +
		// "a.txt".
		return	pull(LOGDIR+logname);
	}

	/**
	 * Put SD file.
	 * 
	 * @param logfile
	 * @param msg
	 * @param append Overwrite: false / Append: true
	 */
	private static void put(String logfile, final String msg, boolean append){
		if(!enable){
			return;
		}

		/* Check */
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			/* Failed read SD */
			return;
		}

		// The directory must exist before FileOutputStream opens the file, or the open fails. msg
		// is written as given and no newline is added, so callers supply their own separators.
		try {
			/* Make dir for Log */
			mkdir_p(LOGDIR);
			
			/* Write msg to SD */
			BufferedWriter bw = new BufferedWriter(
									new OutputStreamWriter(
										new FileOutputStream(logfile, append),"UTF-8"),
												1024);

			try {
				bw.write(msg);
			} finally {
				/* Close data */
				bw.close();
			}
		} catch (IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Sdcard Log put.
	 * 
	 * @param logname : LogFile Name
	 * @param msg  : Log Message
	 * @param app  : Overwrite: false / Append: true
	 */
	public static void putLog(String logname, final String msg, boolean app){
		put(LOGDIR+logname, msg, app);
	}

	/**
	 * Log clear.
	 * @param file Target-File
	 * @return true: deleted / false: not deleted
	 */
	private static boolean clear(String file){
		/* Check */
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			/* Failed read SD */
			return false;
		}else if(!isfile(file)){
			/* No Log file */
			return false;
		}

		// Returns false when storage is unmounted, when the path is not a regular file, or when
		// the delete fails.
		return new File(file).delete();
    }

	/**
	 * Sdcard Log clear.
	 * @param logname
	 */
	public static void clearLog(String logname){
		clear(LOGDIR+logname);
	}

	public static void setenable(){
		enable = true;
	}

	public static void setdisable(){
		enable = false;
	}

	/* Check "SD log" */
	public static boolean isenable(){
		return enable;
	}
}
