/*
 * Accepts only names ending in lowercase .txt, marking ExpressionSync's phrase files.
 */
package com.elvator.account.sync;

import java.io.File;
import java.io.FilenameFilter;

class TxtFilter implements FilenameFilter {
	public boolean accept(File dir, String filename) {
		return filename.endsWith(".txt");
	}
}
