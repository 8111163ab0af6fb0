/*
 * Filters files by case-insensitive name ending, for both Swing file choosers and java.io
 * directory listing. Folders pass the File check so choosers can still navigate, but the name-only
 * check applies endings to everything.
 */
package com.fennenex.comm.util.io;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

public class FileSelFilter extends FileFilter implements java.io.FileFilter, FilenameFilter{
	private final String[] exs;
	private final String desc;
	
	public FileSelFilter(String[] exs, String desc) {
		this.exs = (exs == null ? new String[0] : exs);
		this.desc = desc;
		
		int i = this.exs.length;
		while (-- i >= 0) {
			// Lowercases the caller's own array in place, so later name checks match regardless of
			// case.
			exs[i] = exs[i].toLowerCase();
		}
	}
	
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		for (String s : this.exs) {
			if (name.endsWith(s)) {
				return true;
			}
		}
		return false;
	}
	
	public String getDescription() { return this.desc; }
	
	/**
	 * No directory check here: only the name ending decides.
	 */
	public boolean accept(File dir, String name) {
		name = name.toLowerCase();
		
		for (String s : this.exs) {
			if (name.endsWith(s)) {
				return true;
			}
		}
		
		return false;
	}
}
