/*
 * Holds the reader's display settings and fills them from the default shared preferences. Each
 * stored label is matched against a string-array resource, and the matching index picks the font
 * size, theme, colours and page-turn effect. Theme backgrounds and the note icon are written as
 * PNG files the first time they are needed and reused by path after that. loadSettings runs each
 * loader in turn, while setFontSize saves a new size label and updates fontSize.
 */
package com.lorraro.wefound.reading.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lorraro.cnappwefound.R;
import com.lorraro.util.FileCopier;
import com.lorraro.wefound.WeFoundEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ReadingSettings
{
	/**
	 * fontSize is a value from reading_fontsize_values, and fontSizeIndex is its index in the
	 * label array.
	 */
	public int fontSize = 0;
	public int fontSizeIndex = 0;
	
	public String fontPath = "";
	
	public int fontColor = 0;
	public int titleColor = 0;
	
	public String portraitImagePath = "";
	public String landscapeImagePath = "";

	public int themeImageFolderId = 0;
	/**
	 * Index of the matching label in reading_theme_labels; it stays 0 until a label matches.
	 */
	public int themeIndex = 0;
	
	public String noteIconPath = "";

	/**
	 * Set to 0 when the first turn-effect label is chosen and to 1 for any other label.
	 */
	public int pageTurnEffect = 1;

	public int pageLimit = 1000;

	private String themeImagePath(Context context, int themeIndex, boolean portrait)
	{
		// The name combines the two-digit theme index with 1 for portrait or 2 for landscape, so
		// theme 3 in portrait gives theme031.png inside themeDirName.
		String pathTemplate = String.format("%s%stheme%02d%01d.png", WeFoundEnvironment.themeDirName, File.separator, themeIndex, portrait ? 1 : 2);
		String imagePath = null;

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		FileCopier copier = new FileCopier(context);

		try
		{
			// An image is scaled and saved only when no file exists yet for this theme and
			// orientation.
			File imageFile = copier.findFile(pathTemplate);

			if (imageFile == null)
			{
				copier.makeDirs(WeFoundEnvironment.themeDirName);

				File outputFile = copier.createFile(pathTemplate);
				if (outputFile != null)
				{
					TypedArray images = context.getResources().obtainTypedArray(R.array.reading_theme_image_bg);
					// The theme index also picks the drawable from reading_theme_image_bg, so that
					// array must be in the same order as the theme labels.
					Bitmap origImageBitmap = BitmapFactory.decodeResource(images.getResources(), images.getResourceId(themeIndex, 0));
					images.recycle();

					// longSide is always the longer screen side and shortSide the shorter, so the
					// portrait image is shortSide wide and longSide tall whatever the current rotation.
					int longSide = metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;
					int shortSide = metrics.heightPixels > metrics.widthPixels ? metrics.widthPixels : metrics.heightPixels;

					// The image is stretched to the exact size without keeping its aspect ratio:
					// on a 720 by 1280 screen, portrait gives 720 by 1280 and landscape gives 1280
					// by 720.
					Bitmap scaleBitmap = Bitmap.createScaledBitmap(origImageBitmap, portrait ? shortSide : longSide,
							portrait ? longSide : shortSide, false);

					OutputStream stream = new FileOutputStream(outputFile);
					try
					{
						scaleBitmap.compress(Bitmap.CompressFormat.PNG, 85, stream);

						stream.flush();
					}
					finally
					{
						stream.close();
					}

					scaleBitmap.recycle();
					
					imageFile = outputFile;
				}
			}
			
			// If no file was found or created, the relative template path is returned instead; an
			// IOException returns null.
			if(imageFile != null)
				imagePath = imageFile.getPath();
			else
				imagePath = pathTemplate;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return imagePath;
	}
	
	public void loadSettings(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		fontPath = prefs.getString("font_path", "");
		
		String[] labels = context.getResources().getStringArray(R.array.reading_page_labels_turneffect);
		// With no stored choice the second label is the default, which gives pageTurnEffect 1, so
		// the array needs at least two labels. A stored label that matches no entry leaves
		// pageTurnEffect unchanged.
		String label = prefs.getString("default_list", (labels != null && labels.length > 0) ? labels[1] : "");

		for (int i = 0; i < labels.length; i++)
		{
			if(label.equalsIgnoreCase(labels[i]))
			{
				pageTurnEffect = (i == 0) ? 0 : 1;
				break;
			}
		}

		loadFontSize(context);
		loadTheme(context);

		noteIconPath = String.format("%s%snote.png", WeFoundEnvironment.themeDirName, File.separator);

		FileCopier copier = new FileCopier(context);

		try
		{
			// The icon is copied out of the drawable resources only when no file exists yet.
			File imageFile = copier.findFile(noteIconPath);

			if (imageFile == null)
			{
				copier.makeDirs(WeFoundEnvironment.themeDirName);

				File outputFile = copier.createFile(noteIconPath);
				if (outputFile != null)
				{
					Bitmap origImageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.reading_note_icon);
					
					OutputStream stream = new FileOutputStream(outputFile);
					try
					{
						origImageBitmap.compress(Bitmap.CompressFormat.PNG, 85, stream);

						stream.flush();
					}
					finally
					{
						stream.close();
					}

					origImageBitmap.recycle();
					
					imageFile = outputFile;
				}
			}
			
			// If the file could not be created, noteIconPath keeps the relative template path.
			if(imageFile != null)
				noteIconPath = imageFile.getPath();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// After an IOException the icon path is empty rather than the template path.
			noteIconPath = "";
		}
	}
	
	/**
	 * newFontSize is an index into both keys and values: the label at that index is saved and the
	 * field stores the size value at that index.
	 */
	public void setFontSize(Context context, int newFontSize)
	{
		int[] values = context.getResources().getIntArray(R.array.reading_fontsize_values);
		String[] keys = context.getResources().getStringArray(R.array.reading_fontsize_labels);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes the label to preferences synchronously, before fontSize changes in memory.
		prefs.edit().putString("font_size", keys[newFontSize]).commit();
		
		fontSize = values[newFontSize];
	}
	
	public void loadFontSize(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String[] labels = context.getResources().getStringArray(R.array.reading_fontsize_labels);
		int[] sizes = context.getResources().getIntArray(R.array.reading_fontsize_values);
		
		// With no stored size, the default is the middle label at index (length + 1) / 2 - 1, so
		// five labels give index 2 and four give index 1. A label that matches nothing leaves both
		// size fields unchanged.
		String label = prefs.getString("font_size", (labels != null && labels.length > 0) ? labels[(labels.length + 1)/2 - 1] : "");

		for (int i = 0; i < labels.length; i++)
		{
			if(label.equalsIgnoreCase(labels[i]))
			{
				fontSize = sizes[i];
				fontSizeIndex = i;
				
				break;
			}
		}
	}
	
	public void loadFontPath(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		fontPath = prefs.getString("font_path", "");
	}
	
	public void loadTheme(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String label;
		String[] labels = context.getResources().getStringArray(R.array.reading_theme_labels);
		// With no stored theme the first label is used; a label that matches nothing leaves every
		// theme field as it was.
		label = prefs.getString("save_theme", (labels != null && labels.length > 0) ? labels[0] : "");

		for (int i = 0; i < labels.length; i++)
		{
			if(label.equalsIgnoreCase(labels[i]))
			{
				Resources res = context.getResources();
				
				TypedArray colors = res.obtainTypedArray(R.array.reading_theme_colors_font);
				// The font colour, title colour and folder arrays are read at the label's index,
				// so they must follow the label order; a missing entry gives 0.
				fontColor = colors.getColor(i, 0);
				colors.recycle();
				
				colors = res.obtainTypedArray(R.array.reading_theme_colors_title);
				titleColor = colors.getColor(i, 0);
				colors.recycle();
				
				TypedArray images = res.obtainTypedArray(R.array.reading_theme_image_folder);
				themeImageFolderId = images.getResourceId(i, 0);
				images.recycle();
				
				String portraitPath = themeImagePath(context, i, true);
				String landscapePath = themeImagePath(context, i, false);
				
				// ChangeReadingTask compares themeIndex with its earlier value to decide whether
				// to reapply the theme.
				themeIndex = i;
				portraitImagePath = portraitPath;
				landscapeImagePath = landscapePath;
				
				break;
			}
		}
	}
}
