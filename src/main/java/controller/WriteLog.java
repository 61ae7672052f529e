package controller;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class WriteLog {
	//Processos que ja tiveram o arquivo de lote recomecado por esta instancia
	private Set<String> vProcessos = new HashSet<String>();
	
	//Grava uma linha no arquivo de lote /tmp/<processo>scriptreport.sql lido pelo ExecuteLote
	public void writeLog(String vProcess, String vLinha) throws IOException {
		// The first line of a process starts its file afresh, so a rerun does not load the last
		// run's rows again; later lines are appended.
		boolean vAppend = !vProcessos.add(vProcess);
		FileWriter fileWriter = new FileWriter("/tmp/"+vProcess+"scriptreport.sql", vAppend);
		try {
			fileWriter.write(vLinha + "\n");
		} finally {
			fileWriter.close();
		}
	}
}
