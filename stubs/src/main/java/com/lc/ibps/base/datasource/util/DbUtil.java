// Small replacement of outside code: the type of the database in use.
package com.lc.ibps.base.datasource.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import com.lc.ibps.base.core.util.AppUtil;

public class DbUtil {

	private static volatile String dbType;

	/**
	 * The product name of the database behind the data source, in lower case ("h2", "mysql"),
	 * read once from the connection's metadata.
	 */
	public static String getCurDBtype() {
		if (dbType == null) {
			try (Connection connection = AppUtil.getBean(DataSource.class).getConnection()) {
				dbType = connection.getMetaData().getDatabaseProductName().toLowerCase();
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
		return dbType;
	}
}
