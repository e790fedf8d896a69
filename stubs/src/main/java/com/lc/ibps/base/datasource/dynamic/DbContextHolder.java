// Small replacement of outside code: the data source chosen for the current thread.
package com.lc.ibps.base.datasource.dynamic;

/**
 * The alias and database type of the data source the current thread works on. This build has
 * one data source; the alias is held for the thread and dropped by {@link #clearDataSource()}.
 */
public class DbContextHolder {

	private static final ThreadLocal<String[]> DATA_SOURCE = new ThreadLocal<>();

	/**
	 * Chooses the data source of the alias for this thread; a null alias chooses the main one.
	 */
	public static void setDataSource(String alias, String dbType) {
		if (alias == null) {
			DATA_SOURCE.remove();
		} else {
			DATA_SOURCE.set(new String[] { alias, dbType });
		}
	}

	public static void clearDataSource() {
		DATA_SOURCE.remove();
	}
}
