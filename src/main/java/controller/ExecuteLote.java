/*
 * Runs a batch file written by a report controller: the process name selects
 * /tmp/<name>scriptreport.sql, every line is read into memory, added to one JDBC batch and
 * executed on a new connection, and elapsed time and timestamps are printed. The static start
 * value is shared by both methods and by calculaTempo; each run resets it just before the batch,
 * so the next run's first timing message measures from that point.
 */
package controller;

import connectionfactory.Conexao;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;

public class ExecuteLote {
	/**
	 * Set when the class loads, so the first timing message measures from then.
	 */
	private static long start = System.currentTimeMillis();
	
	/**
	 * Prints only the largest non-zero whole unit: 125000 ms gives sec 125, min 2, hour 0 and
	 * prints 2min; under 1000 ms prints nothing.
	 */
	private static void calculaTempo(long time) 
	{ 
		long sec = (time / 1000); 
		long min = (time / 60000); 
		long hour = (time / 3600000);  
		   
		    if (hour > 0) System.out.println("Total da operacao " + hour + "hs");
			else if (min > 0) System.out.println("Total da operacao " + min + "min");
			else if (sec > 0) System.out.println("Total da operacao " + sec + "s");
	}
		
	/**
	 * Prints the end banner first, then runs the file as a single batch, timing only the batch
	 * itself.
	 */
	public void vExecLot(String vProcess) throws ParseException, SQLException, IOException{

			//Abre a conexao com o banco
			Conexao conn = new Conexao();
			
			 // Measures from class load or from the previous batch start, whichever set start
			 // last.
			 calculaTempo(System.currentTimeMillis() - start);
			 LocalDate dataManipulacao = LocalDate.now();
				    
		     LocalTime horaFim = LocalTime.now();
		     System.out.println("Data Fim :" + dataManipulacao + " <-> "+horaFim);
		     System.out.println("⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕");
			 
			//Arquivo
			File file = new File("/tmp/"+vProcess+"scriptreport.sql");
			
	    	// The whole file is held in memory before any statement runs.
	    	ArrayList<String> vLinhas = new ArrayList<String>();
	    	   
			FileReader fileReader = new FileReader(file);
		    BufferedReader bufferedReader = new BufferedReader(fileReader);
		    String linha = "";
		    while((linha = bufferedReader.readLine()) != null) {
		        vLinhas.add(linha);
		    }
		    // Both readers are closed once the file has been read to the end.
		    fileReader.close();
	        bufferedReader.close();

	        Statement stmt = null;
			try {
				// One statement holds every line of the file, so the whole file is sent as a
				// single batch.
				stmt =conn.connection.createStatement();
				 // Reset here so the next timing message covers only the batch execution.
				 start = System.currentTimeMillis(); 
				for(String s : vLinhas)
				stmt.addBatch(s);
				// A failing batch is thrown to the caller; finally still closes the connection.
				stmt.executeBatch();
				stmt.clearBatch();
				//Executa o tempo decorrido
				calculaTempo(System.currentTimeMillis() - start);
			} finally{
				// The connection is closed even when executeBatch throws.
				conn.close();
			}

	}
	
	//Executa os lotes passando apenas o nome do arquivo de lote
    public void execLote(String vProcess) throws IOException, SQLException {

		// Opens the connection before reading the file, then prints start details, runs the batch
		// and prints end details.
		Conexao conn = new Conexao();
	    calculaTempo(System.currentTimeMillis() - start);
	    LocalDate dataManipulacao = LocalDate.now();
	    LocalTime horaInicio = LocalTime.now();
    
	    //Arquivo
	    File file = new File("/tmp/"+vProcess+"scriptreport.sql");

	    String vRelatorio;
	    // Maps the three controller names to report labels; any other name, including
	    // MasterializeReporIlhas, is labelled DETALHADO.
	    if(vProcess.equals("MasterializeCalig")) vRelatorio = "CALIGRAFIA";
	    else if (vProcess.equals("MasterializeHbIlhas")) vRelatorio = "HABILIDADES";
	    else if (vProcess.equals("MasterializeLetras")) vRelatorio = "LETRAS";
	    else vRelatorio = "DETALHADO";
	    	    
	    System.out.println("-------------- "+file+" --------------");
	    System.out.println("Data Inicio :" + dataManipulacao + " <-> "+horaInicio+" - "+vRelatorio);
	    	
	    ArrayList<String> vLinhas = new ArrayList<String>();
	    	   
		FileReader fileReader = new FileReader(file);
	    BufferedReader bufferedReader = new BufferedReader(fileReader);
	    String linha = "";
	    while((linha = bufferedReader.readLine()) != null) {
	        vLinhas.add(linha);
	        }
	    fileReader.close();
	    bufferedReader.close();
	
	    Statement stmt = null;
		try {
			stmt =conn.connection.createStatement();
			start = System.currentTimeMillis();
	
			for(String s : vLinhas)
			stmt.addBatch(s);
			// A failing statement makes executeBatch throw to the caller, skipping the end
			// messages; the finally block still closes the connection.
			stmt.executeBatch();
			stmt.clearBatch();
			//Executa o tempo decorrido
			calculaTempo(System.currentTimeMillis() - start);
			LocalTime horaFim = LocalTime.now();
			System.out.println("Data Fim :" + dataManipulacao + " <-> "+horaFim+" - "+vRelatorio);
			System.out.println("⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕⁕");
			System.out.println("\n");
		} finally{
			// Closing the connection ends the run whether or not the batch succeeded.
			conn.close();
		}
	
	}
}
