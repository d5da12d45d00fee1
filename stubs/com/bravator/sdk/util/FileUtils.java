package com.bravator.sdk.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the ad SDK's file helper.
 */
public class FileUtils {
	public static void saveToFile(InputStream in, String path) throws IOException {
		try (OutputStream out = new FileOutputStream(path)) {
			in.transferTo(out);
		}
	}
}
