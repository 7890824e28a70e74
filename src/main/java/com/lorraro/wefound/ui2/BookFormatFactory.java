/*
 * Chooses reader implementations and cover images from a book file's suffix. Only .xeb and .txt
 * are recognized, and .xeb is checked first. Any other name makes every method return null.
 * getReadState creates one object that serves as both the storage and the progress of the
 * ReadState. The two cover methods first make sure the large or small thumbnail directory exists.
 * They then copy a bundled raw image to a fixed file name inside it and return whatever
 * copyRawResource returns, or null when the directory cannot be created.
 */
package com.lorraro.wefound.ui2;

import com.lorraro.cnappwefound.R;
import com.lorraro.util.AssetUtils;
import com.lorraro.util.FileCopier;
import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.reading.BookReader;
import com.lorraro.wefound.reading.ReaderFactory;
import com.lorraro.wefound.reading.ReadState;
import com.lorraro.wefound.reading.local.LocalBookReader;
import com.lorraro.wefound.reading.local.XebReaderStub;
import com.lorraro.wefound.reading.xeb.XebBookSource;
import com.lorraro.wefound.reading.xeb.XebReader;

import java.io.File;

public class BookFormatFactory implements ReaderFactory {
	
	@Override
	public BookReader createReader(String file) {
		if (FileCopier.hasSuffix(file, ".xeb")) {
			return new XebBookSource();
		}
		else if (FileCopier.hasSuffix(file, ".txt")) {
			return new LocalBookReader();
		}
		return null;
	}

	@Override
	public ReadState getReadState(String file) {
		ReadState state = null;
		if (FileCopier.hasSuffix(file, ".xeb")) {
			XebReader reader = new XebReader();
			state = new ReadState();
			// The same reader instance is stored as both storage and progress, so both views share
			// one object's state.
			state.storage = reader;
			state.progress = reader;
		}
		else if (FileCopier.hasSuffix(file, ".txt")) {
			XebReaderStub reader = new XebReaderStub();
			state = new ReadState();
			state.storage = reader;
			state.progress = reader;
		}
		return state;
	}

	@Override
	public String getBookCover(String file) {
		if (FileCopier.hasSuffix(file, ".xeb")) {
			FileCopier copier = new FileCopier(WeFoundEnvironment.appContext);
			// The directory returned by ensureDirectory is only checked for null. The target path
			// is built from largeThumbDirName itself, for example
			// "<largeThumbDirName>/xebcover.png", so every .xeb book gets the same file name.
			String coverDir = copier.ensureDirectory(WeFoundEnvironment.largeThumbDirName);
			if (coverDir != null) {
				String coverFile = String.format("%s%s%s", WeFoundEnvironment.largeThumbDirName, File.separator, "xebcover.png");
				return AssetUtils.copyRawResource(WeFoundEnvironment.appContext, R.raw.xeb_file, coverFile);
			}
		} else if (FileCopier.hasSuffix(file, ".txt")) {
			FileCopier copier = new FileCopier(WeFoundEnvironment.appContext);
			String coverDir = copier.ensureDirectory(WeFoundEnvironment.largeThumbDirName);
			if (coverDir != null) {
				// For .txt files, the path is "<largeThumbDirName>/txtcover.png", copied from the
				// large txt raw resource.
				String coverFile = String.format("%s%s%s", WeFoundEnvironment.largeThumbDirName, File.separator, "txtcover.png");
				return AssetUtils.copyRawResource(WeFoundEnvironment.appContext, R.raw.txt_file, coverFile);
			}			
		}
		return null;
	}
	
	/**
	 * Returns a copied small cover image path. It follows getBookCover but uses the
	 * small thumbnail directory and resources.
	 */
	@Override
	public String getBookThumbnail(String file) {
		if (FileCopier.hasSuffix(file, ".xeb")) {
			FileCopier copier = new FileCopier(WeFoundEnvironment.appContext);
			String coverDir = copier.ensureDirectory(WeFoundEnvironment.smallThumbDirName);
			if (coverDir != null) {
				String coverFile = String.format("%s%s%s", WeFoundEnvironment.smallThumbDirName, File.separator, "xebcover.png");
				return AssetUtils.copyRawResource(WeFoundEnvironment.appContext, R.raw.xeb_file_small, coverFile);
			}
		} else if (FileCopier.hasSuffix(file, ".txt")) {
			FileCopier copier = new FileCopier(WeFoundEnvironment.appContext);
			String coverDir = copier.ensureDirectory(WeFoundEnvironment.smallThumbDirName);
			if (coverDir != null) {
				String coverFile = String.format("%s%s%s", WeFoundEnvironment.smallThumbDirName, File.separator, "txtcover.png");
				return AssetUtils.copyRawResource(WeFoundEnvironment.appContext, R.raw.txt_file_small, coverFile);
			}			
		}
		return null;
	}



}
