/*
 * Sorts files by last-modified time, oldest first; equal times compare as 0.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import java.io.File;
import java.util.Comparator;

final class FileTimeComparator implements Comparator<File> {
	public final int compare(File first, File second) {
		return Long.compare(first.lastModified(), second.lastModified());
	}
}
