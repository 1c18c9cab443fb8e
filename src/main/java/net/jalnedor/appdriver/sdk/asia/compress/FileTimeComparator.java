package net.jalnedor.appdriver.sdk.asia.compress;

import java.io.File;
import java.util.Comparator;

final class FileTimeComparator implements Comparator {
	private TrackingThread thread;

	FileTimeComparator(TrackingThread thread) {
		this.thread = thread;
	}

	public final int compare(Object first, Object second) {
		return Long.compare(((File) first).lastModified(), ((File) second).lastModified());
	}
}
