package com.elvetor.wad;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the recordings LibWadc writes: files ending in ".aac", in any case.
 */
public class Mp4Filter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(".aac");
	}
}
