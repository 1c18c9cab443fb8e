/*
 * Accepts only files whose names start with "tracking_", matched case-sensitively.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import java.io.File;
import java.io.FileFilter;

final class TrackingFileFilter implements FileFilter {
	public final boolean accept(File file) {
		return file.getName().startsWith("tracking_");
	}
}
