package com.prirovio.ads;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

// A text file in the app's files dir, kept for when no list arrives
public class OfflineStore {

	File file;

	public OfflineStore(String name) {
		file = new File(AppState.resolveFilePath(name));
	}

	public void save(String text) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}

	// "" when nothing was saved
	public String load() throws Exception {
		if (!file.exists())
			return "";
		FileInputStream in = new FileInputStream(file);
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
