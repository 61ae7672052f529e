/*
 * Rebuilds the TAB3 report table: it empties the table, restarts the SEQ3 sequence, reads content,
 * ability, path and user-progress rows, and writes one INSERT per row through WriteLog under the
 * process name MasterializeCalig. Nothing is inserted here; vGeraRelat returns the process name,
 * and ExecuteLote.execLote, given that name, reads /tmp/<name>scriptreport.sql and runs each line
 * as a batch statement. The row fields are static, so all instances share them and each row
 * overwrites the previous values.
 */
package controller;

import connectionfactory.Conexao;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import model.SeqTabelaRelatorio;
import model.TabRelatorioExec;

public class ControllerMatHabilhaslCalig  {
	private static String vContentName;
	private static String vStarsCount;
	private static String vHabilityId;
	private static String vHabilityName;
	private static String vPathId;
	private static String vUserId;
	private static String vSeqTabela;
	private static String vTabExecucao;
	private static String vProcessLote = "MasterializeCalig";
		
	/**
	 * Holds no state of its own; all work happens in vGeraRelat.
	 */
	public ControllerMatHabilhaslCalig(){	
	}
	
	//Duplica as aspas simples para o valor entrar como literal SQL
	private static String esc(String v) {
		// Quotes the value and doubles its single quotes, e.g. O'Neil becomes 'O''Neil'; null input
		// returns NULL, unquoted, so the column gets SQL NULL.
		return v == null ? "NULL" : "'" + v.replace("'", "''") + "'";
	}
	
	/**
	 * Runs truncate, sequence restart and query on one connection, in that order, and returns the
	 * process name to pass on to ExecuteLote.
	 */
	public String vGeraRelat() throws SQLException, IOException {	
		
		//*******Abre a conexao com o banco.
		Conexao conProd = new Conexao(); 
		// The finally block closes the connection whether the steps below succeed or throw.
		try {
		
			//*******Seleta a tabela de execucao.
			TabRelatorioExec tabExc = TabRelatorioExec.TAB3;
			vTabExecucao = tabExc.getTabExecucao();
		
			//*******Seleta o contador de jogada
			SeqTabelaRelatorio seqTab =SeqTabelaRelatorio.SEQ3;
			vSeqTabela = seqTab.getSeqTabela();	
		
			//******* Bloco Trunca TAbela Execucao
			Statement stmt1 = conProd.connection.createStatement();
			String sql1 = new StringBuilder("truncate table ").append( vTabExecucao).toString();
			// Truncate runs as its own statement, so the table is emptied at once, before any
			// INSERT from this run is written.
			stmt1.executeUpdate(sql1);
			stmt1.close(); 
		
			//******* Bloco Trunca TabSequence --contador
			Statement stmt2 = conProd.connection.createStatement();
			// Restarting the sequence makes the nextval calls in the written INSERTs yield 1, 2, 3
			// and so on when the batch is later run.
			String sqlTrunc = new StringBuilder("ALTER SEQUENCE ").append( vSeqTabela).append(" RESTART WITH 1").toString();
			stmt2.executeUpdate(sqlTrunc);
			stmt2.close();
		
			//******* Inicio do processo de carga 
			WriteLog wLog = new WriteLog(); //Instancia o arquivo de log...
			//******* Bloco de lsitagem de Alunos
			String sqlDAlunos = " SELECT DISTINCT game_structure.content_name,"
					+ "	up.starscount AS stars_count,"
					+ "	game_structure.ability_id,"
					+ "	game_structure.ability_name,"
					+ "	game_structure.pathid,"
					+ "	up.userid"
					+ "   FROM ( SELECT co.id AS content_id,"
					+ "            co.name AS content_name,"
					+ "            ab.id AS ability_id,"
					+ "            ab.name AS ability_name,"
					+ "            s.pathid,"
					+ "            s.id AS stage_id"
					+ "           FROM ilhas.path pa,"
					+ "            ilhas.stage s,"
					+ "            ilhas.ability ab,"
					+ "            ilhas.stageability sa,"
					+ "            ilhas.content co,"
					+ "            ilhas.stagecontent sc"
					+ "          WHERE s.pathid = pa.id AND sa.stageid = s.id AND sa.abilityid = ab.id AND sc.stageid = s.id AND sc.contentid = co.id) game_structure"
					+ "     LEFT JOIN ilhas.userprogress up ON up.abilityid = game_structure.ability_id AND up.stageid = game_structure.stage_id"
					+ "  WHERE (game_structure.content_name IN ( SELECT tb_checks_phonema_ltr.content_name"
					+ "           FROM report.tb_checks_phonema_ltr)) AND (game_structure.ability_id IN ( SELECT DISTINCT sa.abilityid"
					+ "           FROM ilhas.stage st,"
					+ "            ilhas.stagetype stgy,"
					+ "            ilhas.stageability sa,"
					+ "            ilhas.ability ab,"
					+ "            ilhas.path p"
					+ "          WHERE (st.pathid = ANY (ARRAY[1000, 2000, 3000, 4000])) AND stgy.id = st.stagetypeid AND sa.stageid = st.id AND sa.abilityid = ab.id AND st.pathid = p.id))";
		
	    	// The query has no parameters; it is prepared only to be executed. Because
	    	// userprogress is LEFT JOINed, stars_count and userid come back null for stages nobody
	    	// has progress on, and esc turns them into NULL. The ability filter keeps only
	    	// abilities linked to stages whose pathid is one of the four listed values.
	    	PreparedStatement stmtTblx = conProd.connection.prepareStatement(sqlDAlunos);
			ResultSet rsTblx = stmtTblx.executeQuery();
		
			//Grava no arquivo de lote um INSERT por linha do Resultset
			while (rsTblx.next()) { 
				vContentName = rsTblx.getString("content_name");
				vStarsCount = rsTblx.getString("stars_count");
				vHabilityId = rsTblx.getString("ability_id");
				vHabilityName = rsTblx.getString("ability_name");
				// pathid comes from the inner join of stage and path, so it is not null here.
				vPathId = rsTblx.getString("pathid");
				vUserId = rsTblx.getString("userid");
				// Table and sequence names are inserted as they are; each value goes through esc.
				// For content A, no stars, ability 3, name X, path 1000 and no user, the line is
				// INSERT INTO <table> (...) VALUES
				// (nextval('<seq>'),'A',NULL,'3','X','1000',NULL); and PostgreSQL casts the quoted
				// numbers to the column types.
				String sql2 = new StringBuilder("INSERT INTO ").append( vTabExecucao).append( " (id,content_name,stars_count,ability_id,ability_name,pathid,userid) VALUES (nextval('"+vSeqTabela+"'),")
						.append( esc(vContentName)+","+esc(vStarsCount)+","+esc(vHabilityId)+","+esc(vHabilityName)+","+esc(vPathId)+","+esc(vUserId)+");").toString();
						// ExecuteLote runs each line of the batch file as one statement, so each
						// INSERT must stay on one line.
						wLog.writeLog(vProcessLote,sql2);		
			}
		
			// Result set and statement are closed before return; the connection is closed in
			// finally.
			rsTblx.close();
			stmtTblx.close();
			return vProcessLote; 
		} finally {
			conProd.close();
		}
	}
	
}
