package connectionfactory;

import java.sql.Connection;
import java.sql.SQLException;

public class  Conexao {
	public Connection connection;
	
	/**
	 * ConnectionFactoryHM throws when it cannot connect, so connection is never null here.
	 */
	public  Conexao(){
		connection = ConnectionFactoryHM.createConnection();
	}
	
	public void close() throws SQLException{
		connection.close();
	}
}
