package net.jalnedor.appdriver.sdk.asia.compress;

import java.io.File;
import java.io.FileFilter;

final class TrackingFileFilter implements FileFilter {
	private TrackingThread thread;

	TrackingFileFilter(TrackingThread thread) {
		this.thread = thread;
	}

	public final boolean accept(File file) {
		return file.getName().startsWith("tracking_");
	}
}
