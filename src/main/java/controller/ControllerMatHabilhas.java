package controller;

import connectionfactory.Conexao;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import model.SeqTabelaRelatorio;
import model.TabRelatorioExec;

public class ControllerMatHabilhas  {
	private static String vContentName;
	private static String vStarsCount;
	private static String vHabilityId;
	private static String vHabilityName;
	private static String vUserId;
	private static String vSeqTabela;
	private static String vTabExecucao;
	private static String vProcessLote = "MasterializeHbIlhas";
		
	public ControllerMatHabilhas(){	
	}
	
	//Duplica as aspas simples para o valor entrar como literal SQL
	private static String esc(String v) {
		// Quotes the value and doubles its single quotes, e.g. O'Neil becomes 'O''Neil'; null input
		// returns NULL, unquoted, so the column gets SQL NULL.
		return v == null ? "NULL" : "'" + v.replace("'", "''") + "'";
	}
	
	/**
	 * Empties the execution table and restarts its sequence, then only writes one INSERT per query
	 * row through WriteLog. No row is inserted here; the table stays empty until ExecuteLote runs
	 * the batch for the returned name, which execLote labels HABILIDADES.
	 */
	public String vGeraRelat() throws SQLException, IOException {	
		
		//*******Abre a conexao com o banco.
		Conexao conProd = new Conexao(); 
		try {
		
			//*******Seleta a tabela de execucao.
			TabRelatorioExec tabExc = TabRelatorioExec.TAB4;
			vTabExecucao = tabExc.getTabExecucao();
		
			//*******Seleta o contador de jogada
			SeqTabelaRelatorio seqTab =SeqTabelaRelatorio.SEQ4;
			vSeqTabela = seqTab.getSeqTabela();	
		
			//******* Bloco Trunca TAbela Execucao
			Statement stmt1 = conProd.connection.createStatement();
			String sql1 = new StringBuilder("truncate table ").append( vTabExecucao).toString();
			stmt1.executeUpdate(sql1);
			stmt1.close(); 
		
			//******* Bloco Trunca TabSequence --contador
			Statement stmt2 = conProd.connection.createStatement();
			// Restarting at 1 makes the nextval calls in the batch number the rows 1, 2, 3... in file
			// order, so this must happen before the batch runs.
			String sqlTrunc = new StringBuilder("ALTER SEQUENCE ").append( vSeqTabela).append(" RESTART WITH 1").toString();
			stmt2.executeUpdate(sqlTrunc);
			stmt2.close();
		
			//******* Inicio do processo de carga 
			WriteLog wLog = new WriteLog(); //Instancia o arquivo de log...
			//******* Bloco de lsitagem de Alunos
			String sqlDAlunos = "SELECT DISTINCT game_structure.content_name,"
					+ "	up.starscount AS stars_count,"
					+ "	game_structure.ability_id,"
					+ "	game_structure.ability_name,"
					+ "	up.userid"
					+ "   FROM ( SELECT co.id AS content_id,"
					+ "            co.name AS content_name,"
					+ "            ab.id AS ability_id,"
					+ "            ab.name AS ability_name,"
					+ "            s.id AS stage_id"
					+ "           FROM ilhas.path pa,"
					+ "            ilhas.stage s,"
					+ "            ilhas.ability ab,"
					+ "            ilhas.stageability sa,"
					+ "            ilhas.content co,"
					+ "            ilhas.stagecontent sc"
					+ "          WHERE s.pathid = pa.id AND sa.stageid = s.id AND sa.abilityid = ab.id AND sc.stageid = s.id AND sc.contentid = co.id) game_structure"
					+ "     LEFT JOIN ilhas.userprogress up ON up.abilityid = game_structure.ability_id AND up.stageid = game_structure.stage_id"
					+ "  WHERE (game_structure.content_name IN ( SELECT tb_checks_phoneme.content_name"
					+ "           FROM report.tb_checks_phoneme)) AND (game_structure.ability_id = ANY (ARRAY[6, 7, 8, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35]))"
					+ "  ORDER BY up.userid";
	    	// LEFT JOIN keeps stages with no progress row, so stars_count and userid come back null
	    	// there. ORDER BY userid sorts ascending, which puts those null rows last. DISTINCT
	    	// collapses repeated combinations of the five columns.
	    	PreparedStatement stmtTblx = conProd.connection.prepareStatement(sqlDAlunos);
			ResultSet rsTblx = stmtTblx.executeQuery();
		
			//Grava no arquivo de lote um INSERT por linha do Resultset
			while (rsTblx.next()) { 
				vContentName = rsTblx.getString("content_name");
				vStarsCount = rsTblx.getString("stars_count");
				vHabilityId = rsTblx.getString("ability_id");
				vHabilityName = rsTblx.getString("ability_name");
				vUserId = rsTblx.getString("userid");
				// id is left to nextval, so it is assigned when ExecuteLote runs the statement. Every
				// other value goes in as the literal, or NULL, that esc returns.
				String sql2 = new StringBuilder("INSERT INTO ").append( vTabExecucao).append( " (id,content_name,stars_count,ability_id,ability_name,userid) VALUES (nextval('"+vSeqTabela+"'),")
						.append( esc(vContentName)+","+esc(vStarsCount)+","+esc(vHabilityId)+","+esc(vHabilityName)+","+esc(vUserId)+");").toString();
						wLog.writeLog(vProcessLote,sql2);		
			}
		
			rsTblx.close();
			stmtTblx.close();
			return vProcessLote; 
		} finally {
			conProd.close();
		}
	}
	
}
