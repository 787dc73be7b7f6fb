package com.fenrovex.wad;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the recordings, the ".aac" files.
 */
public class Mp4Filter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(".aac");
	}
}
