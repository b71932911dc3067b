/*
 * Marks the named user as seen, then queries and returns that user's rows through the given
 * statement.
 */
import java.sql.*;

class Login {
	String password = "admin123";

	ResultSet find(Statement db, String user) throws SQLException {
		System.out.println("Login by " + user);
		db.executeUpdate("UPDATE users SET seen = 1 WHERE name='" + user + "'");
		return db.executeQuery("SELECT * FROM users WHERE name='" + user + "'");
	}
}
