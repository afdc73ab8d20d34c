package eu.zalsatro.openeprior.peppolintegration.dao;

import eu.zalsatro.openeprior.peppolintegration.domain.PapMessageVO;

import java.sql.SQLException;

/**
 * Access to the stored messages (PAP_TB_MESSAGE) and the suppliers (PAP_TB_SUPPLIER).
 */
public interface PapMessageDAO {

	/**
	 * The stored message with this MSG_ID, or null when there is none.
	 */
	public PapMessageVO getMessage(int msgId) throws SQLException;

	public void insertMessage(PapMessageVO msg) throws SQLException;

	public void setStatus(String messageId, String status) throws SQLException;

	/**
	 * The back-office user of the supplier with this GLN, or null when there is none.
	 */
	public String getEPriorUser(String peppolSupplierGln) throws SQLException;

}
