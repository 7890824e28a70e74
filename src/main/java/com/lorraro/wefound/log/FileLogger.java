package com.lorraro.wefound.log;

import android.os.Environment;

import com.lorraro.wefound.WeFoundEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class FileLogger {
	private static Logger logger;
	
	static {
		// Runs on first use of this class, so WeFoundEnvironment.appContext must already be set.
		logger = Logger.getLogger(WeFoundEnvironment.appContext.getPackageName());
	}
	
	private static boolean isExternalStorageMounted() {
	    return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
	}
	
	public static boolean logToDefaultFile(String logData) {
		StringBuilder sb = new StringBuilder();
		//Append folder path
		if(isExternalStorageMounted()) { //External storage
			File logFolder = null;
			try {
				logFolder = new File(WeFoundEnvironment.logDirPath);
				if(!logFolder.exists()) logFolder.mkdirs();
			} catch(Exception ex) {
				AppLog.info(ex.toString());
				return false;
			}
			// No separator is appended here, unlike the internal-storage branch.
			sb.append(WeFoundEnvironment.logDirPath);
		} else { //Internal storage
			sb.append(Environment.getDataDirectory().getAbsolutePath());
			sb.append(File.separator);
		}
		//Append file name
		sb.append(WeFoundEnvironment.logFileNamePattern);
		return logToFile(sb.toString(), logData);
	}
	
	public static boolean logToFile(String fileName, String logData) {
		//Always log at INFO level
	    logger.setLevel(Level.INFO);
	    try {
	      // Create a file handler that write log record to a file 
	      FileHandler fileHandler = new FileHandler(fileName, 256*1024, 1, true);
	      fileHandler.setLevel(Level.INFO);

	      // Create a simple formatter and add it to file handler
	      SimpleFormatter formatter = new SimpleFormatter();
	      fileHandler.setFormatter(formatter);

	      // Add the handler to logger
	      logger.addHandler(fileHandler);
	      logger.info(logData);
	      // Removed and closed right after the single record so handlers do not accumulate on the
	      // shared logger.
	      logger.removeHandler(fileHandler); //Remove handler
	      fileHandler.close(); //Close
	      return true;
	    } catch(IOException ex) {
	    	ex.printStackTrace();
	    	AppLog.info(ex.toString());
	    } catch(Exception e) {
	    	AppLog.info(e.toString());
	    }
	    // Any failure while opening or writing ends up here as false.
	    return false;
	}

}
