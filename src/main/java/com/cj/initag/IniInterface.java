/*
 * Prefixes the tags use to build page-scope cache attribute names.
 */
package com.cj.initag;

public interface IniInterface {
		public static final String PFILE = "prptflcj2005";
		public static final String PBUNDLE = "prptbndlcj2005";
		public static final String PSYSTEM = "psstmcj2005";
}
