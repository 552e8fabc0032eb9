package com.mitavex.KPJHealth.Utils;

import android.os.Environment;
import android.os.StatFs;

/** Free space of the device's storage. */
public class MemoryUtil {

	public static class InternalStorage {
		/** Free internal storage in MB. */
		public long FreeMemory() {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			return stat.getAvailableBytes() / (1024 * 1024);
		}
	}
}
