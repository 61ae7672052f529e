package connectionfactory;

import java.sql.Connection;
import java.sql.DriverManager;

public class ConnectionFactoryHM {	
	
	private static String url = "db.example";
	
	public static Connection createConnection(){
	    
	    String stringDeConexao = new StringBuilder("jdbc:postgresql://").append( url).append(":5432/reports-hm").toString();
		String usuario = "DB_USER";
		String senha = "DB_PASSWORD";
		Connection conexao = null;
		try {			 
			conexao = DriverManager.getConnection(stringDeConexao, usuario, senha);
                } catch (Exception e) {
			e.printStackTrace();
		}
		return conexao;
	}
}
