/*
 * Opens a new PostgreSQL connection on each call, to the host in DB_HOST on port 5432 with the
 * user and password from DB_USER and DB_PASSWORD, and turns any driver failure into an unchecked
 * RuntimeException.
 */
package connectionfactory;

import java.sql.Connection;
import java.sql.DriverManager;

public class ConnectionFactoryHM {	
	
	/**
	 * Read once when the class loads, so a later change to DB_HOST is not seen by
	 * createConnection.
	 */
	private static String url = System.getenv().getOrDefault("DB_HOST", "db.example");
	
	public static Connection createConnection(){
	    
	    String stringDeConexao = new StringBuilder("jdbc:postgresql://").append( url).append(":5432/reports-hm").toString();
		String usuario = System.getenv().getOrDefault("DB_USER", "DB_USER");
		String senha = System.getenv().getOrDefault("DB_PASSWORD", "DB_PASSWORD");
		Connection conexao = null;
		try {			 
			conexao = DriverManager.getConnection(stringDeConexao, usuario, senha);
                } catch (Exception e) {
			throw new RuntimeException(e);
		}
		return conexao;
	}
}
