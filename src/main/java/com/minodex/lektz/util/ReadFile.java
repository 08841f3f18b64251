package com.minodex.lektz.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a whole text stream as UTF-8.
 */
public class ReadFile {

	/**
	 * Returns the stream's lines, each ending in '\n', and closes the stream. On a read error the
	 * text read so far is returned.
	 */
	public String getFileContent(InputStream is) {
		StringBuilder contents = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				contents.append(line).append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return contents.toString();
	}
}
