package connectionfactory;

import java.sql.Connection;
import java.sql.SQLException;

public class  Conexao {
	public Connection connection;
	
	/**
	 * connection is null when ConnectionFactoryHM could not connect, because no exception reaches
	 * this constructor.
	 */
	public  Conexao(){
		new ConnectionFactoryHM();
		connection = ConnectionFactoryHM.createConnection();
	}
	
	public void close() throws SQLException{
		connection.close();
	}
}
