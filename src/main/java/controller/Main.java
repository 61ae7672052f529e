/*
 * Passes each controller's vGeraRelat result to one shared ExecuteLote in turn; an exception from
 * any load leaves main and skips the later loads.
 */
package controller;

import java.io.IOException;
import java.sql.SQLException;

//Roda as quatro cargas na ordem das tabelas TAB1..TAB4
public class Main {
	public static void main(String[] args) throws SQLException, IOException {
		ExecuteLote lote = new ExecuteLote();
		lote.execLote(new ControllerMatReportIlhas().vGeraRelat());
		lote.execLote(new ControllerMatHabilhasltr().vGeraRelat());
		lote.execLote(new ControllerMatHabilhaslCalig().vGeraRelat());
		lote.execLote(new ControllerMatHabilhas().vGeraRelat());
	}
}
