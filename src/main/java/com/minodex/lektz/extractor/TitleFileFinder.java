/*
 * Resolves the package file path by joining basedir with the name ContainerFinder reads from
 * containerFile. It then resolves the table-of-contents path by joining the href OPFFinder returns
 * to that package file's folder.
 */
package com.minodex.lektz.extractor;

import java.io.File;

public class TitleFileFinder {
	ContainerFinder cf;
	OPFFinder opf;
	String opfFile;
	String ncxFile;

	public TitleFileFinder(String basedir, String containerFile) {
		try {
			cf = new ContainerFinder();
			opfFile = basedir + "/" + cf.getFileName(containerFile);
			String temp = new File(opfFile).getParent();
			opf = new OPFFinder();
			ncxFile = temp + "/" + opf.getFileName(opfFile);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getOPF() {
		return opfFile;
	}

	public String getNCX() {
		return ncxFile;
	}
}
