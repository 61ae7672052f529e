/*
 * Rebuilds the TAB1 student report table: it empties the table, restarts the SEQ1 sequence,
 * queries one row per active student in an active school licensed for a product whose name
 * contains Ilhas, and writes one INSERT per row through WriteLog under the name
 * MasterializeReporIlhas. Each row carries school, city, state, class, grade, manager and student
 * name, plus a play count. The returned name is what ExecuteLote uses to find and run the batch
 * file. The row fields are static and shared, so each row overwrites the last.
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

public class ControllerMatReportIlhas  {
	private static String vIdEscola;
	private static String vEscola;
	private static String vIdMunicipio;
	private static String vMunicipio;
	private static String vIdEstado;
	private static String vSiglaEstado;
	private static String vNameEstado;
	private static String vTurmaId;
	private static String vTurma;
	private static String vSerieId;
	private static String vProfessor;
	private static String vJogo;
	private static String vAluno;
	private static String vUserId;
	private static String vSeqTabela;
	private static String vTabExecucao;
	/**
	 * Holds the count of the latest row read; getInt sets it for every row, so the initial 0 never
	 * reaches an INSERT.
	 */
	private static int vQtdeJogada = 0;
	private static String vProcessLote = "MasterializeReporIlhas";
		
	/**
	 * Holds no state of its own; all work happens in vGeraRelat.
	 */
	public ControllerMatReportIlhas(){	
	}
	
	//Duplica as aspas simples para o valor entrar como literal SQL
	private static String esc(String v) {
		// Quotes the value and doubles its single quotes, e.g. O'Neil becomes 'O''Neil'; null input
		// returns NULL, unquoted, so the column gets SQL NULL.
		return v == null ? "NULL" : "'" + v.replace("'", "''") + "'";
	}
	
	/**
	 * Truncates, restarts the sequence, then queries and writes the batch on one connection, and
	 * returns the process name.
	 */
	public String vGeraRelat() throws SQLException, IOException {	
		
		//*******Abre a conexao com o banco.
		Conexao conProd = new Conexao(); 
		// The finally block closes the connection even when a statement or the log write throws.
		try {
		
			//*******Seleta a tabela de execucao.
			TabRelatorioExec tabExc = TabRelatorioExec.TAB1;
			// TAB1 and SEQ1 are the table and sequence this report owns; its INSERTs name both.
			vTabExecucao = tabExc.getTabExecucao();
		
			//*******Seleta o contador de jogada
			SeqTabelaRelatorio seqTab =SeqTabelaRelatorio.SEQ1;
			vSeqTabela = seqTab.getSeqTabela();	
		
			//******* Bloco Trunca TAbela Execucao
			Statement stmt1 = conProd.connection.createStatement();
			String sql1 = new StringBuilder("truncate table ").append( vTabExecucao).toString();
			// The table is emptied before the batch is written, so the batch run later starts from
			// an empty table.
			stmt1.executeUpdate(sql1);
			stmt1.close(); 
		
			//******* Bloco Trunca TabSequence --contador
			Statement stmt2 = conProd.connection.createStatement();
			String sqlTrunc = new StringBuilder("ALTER SEQUENCE ").append( vSeqTabela).append(" RESTART WITH 1").toString();
			// Restarting the sequence makes the later nextval calls number the rows from 1.
			stmt2.executeUpdate(sqlTrunc);
			stmt2.close();
		
			//******* Inicio do processo de carga 
			WriteLog wLog = new WriteLog(); //Instancia o arquivo de log...
			//******* Bloco de lsitagem de Alunos
			String sqlDAlunos = "SELECT DISTINCT sc.id AS escola_id,"
					+ "	upper(sc.name::text) AS escola,"
					+ "	ci.id AS id_municipio,"
					+ "	upper(ci.name::text) AS municipio,"
					+ "	st.id AS id_estado,"
					+ "	st.fu AS sigla_estado,"
					+ "	upper(st.name::text) AS estado,"
					+ "	cla.id AS turma_id,"
					+ "	upper(cla.name::text) AS turma,"
					+ "	cla.gradeid AS serie_id,"
					+ "	upper(ma.name::text) AS professor,"
					+ "	'TODOS'::text AS jogo,"
					+ "	replace(upper(u.name::text), ''''::text, ''::text) AS aluno,"
					+ "	su.userid,"
					+ "	( SELECT max(test.qtde) AS qtde"
					+ "           FROM ( SELECT DISTINCT count(*) AS qtde"
					+ "                   FROM ilhas.userlog um"				
					+ "                  WHERE um.creationdatetime >= '2018-01-01 00:00:00'::timestamp without time zone"
					+ "		 		AND um.creationdatetime < '2018-10-16 00:00:00'::timestamp without time zone AND um.userid = su.userid"
					+ "                UNION"
					+ "                 SELECT count(*) AS qtde"
					+ "                   FROM ilhas.usermatch um"				
					+ "                  WHERE um.creationdatetime >= '2018-01-01 00:00:00'::timestamp without time zone"
					+ "		 		AND um.creationdatetime < '2018-10-16 00:00:00'::timestamp without time zone AND um.userid = su.userid"
					+ "                UNION"				
					+ "                 SELECT DISTINCT count(*) AS qtde"
					+ "                   FROM ilhas.userprogress um"
					+ "                  WHERE um.creationdatetime >= '2018-01-01 00:00:00'::timestamp without time zone"
					+ "		 		AND um.creationdatetime < '2018-10-16 00:00:00'::timestamp without time zone AND um.userid = su.userid) test) AS qtde"
					+ "   FROM web.\"user\" u"
					+ "     LEFT JOIN web.studentuser su ON su.userid = u.id"
					+ "     LEFT JOIN web.school sc ON sc.id = su.schoolid"
					+ "     LEFT JOIN web.city ci ON ci.id = sc.cityid"
					+ "     LEFT JOIN web.class cla ON cla.id = su.classid"
					+ "     LEFT JOIN web.manager ma ON ma.id = cla.managerid"
					+ "     JOIN web.state st ON st.id = ci.stateid"
					+ "     JOIN web.schoollicence schce ON schce.schoolid = sc.id"
					+ "  WHERE su.active = true AND (schce.productid IN ( SELECT product.id"
					+ "           FROM web.product"
					+ "          WHERE upper(product.name::text) ~~ upper('%Ilhas%'::text))) AND sc.active = true";
	    	// qtde is the largest of three counts of the student's rows in userlog, usermatch and
	    	// userprogress within a fixed creation-time window; UNION drops equal counts first, so
	    	// counts 5, 12 and 5 give the set 5 and 12 and a maximum of 12. Apostrophes are
	    	// removed from the student name, and the product name is matched with ~~, the LIKE
	    	// operator. The inner joins to state and licence drop any user with no school or city,
	    	// even though those tables are LEFT JOINed.
	    	PreparedStatement stmtTblx = conProd.connection.prepareStatement(sqlDAlunos);
			ResultSet rsTblx = stmtTblx.executeQuery();
		
			//Grava no arquivo de lote um INSERT por linha do Resultset
			while (rsTblx.next()) {
				// The labels are upper case while the query returns lower-case names; JDBC matches
				// column labels without regard to case.
				vIdEscola = rsTblx.getString("ESCOLA_ID"); 
				vEscola = rsTblx.getString("ESCOLA");
				vIdMunicipio = rsTblx.getString("ID_MUNICIPIO");
				vMunicipio = rsTblx.getString("MUNICIPIO");
				vIdEstado = rsTblx.getString("ID_ESTADO");
				vSiglaEstado = rsTblx.getString("SIGLA_ESTADO");
				vNameEstado = rsTblx.getString("ESTADO");
				vTurmaId = rsTblx.getString("TURMA_ID");
				vTurma = rsTblx.getString("TURMA");
				vSerieId = rsTblx.getString("SERIE_ID");
				vProfessor = rsTblx.getString("PROFESSOR");
				vJogo = rsTblx.getString("JOGO");
				vAluno = rsTblx.getString("ALUNO");
				vUserId = rsTblx.getString("USERID");
				// getInt returns 0 for an SQL NULL.
				vQtdeJogada = rsTblx.getInt("QTDE");
				// Text values go through esc; the count is an int and is written quoted as it
				// stands, e.g. 12 becomes '12', which PostgreSQL casts to the column type.
				String sql2 = new StringBuilder("INSERT INTO ").append( vTabExecucao).append( " (id,escola_id,escola,id_municipio,municipio,id_estado,sigla_estado,estado,turma_id,turma,serie_id,professor,jogo,aluno,userid,qtde) VALUES (nextval('"+vSeqTabela+"'),")
						.append( esc(vIdEscola)+","+esc(vEscola)+","+esc(vIdMunicipio)+","+esc(vMunicipio)+","+esc(vIdEstado)+","+esc(vSiglaEstado)+","+esc(vNameEstado)+","+esc(vTurmaId)+","+esc(vTurma)+","+esc(vSerieId)+","+esc(vProfessor)+","+esc(vJogo)+","+esc(vAluno)+","+esc(vUserId)+",'"+vQtdeJogada+"');").toString();
						// One INSERT per line, since ExecuteLote runs each line of the file as a
						// separate batch statement.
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
