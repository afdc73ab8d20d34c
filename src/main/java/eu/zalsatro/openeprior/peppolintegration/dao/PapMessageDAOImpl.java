/*
 * Reads and writes rows of PAP_TB_MESSAGE and looks up supplier users in PAP_TB_SUPPLIER through
 * JDBC. Each method takes a new connection from the data source given to setDataSource, so that
 * must be set before any other call. Each statement binds its parameters by position, in the order
 * of the columns in the matching SQL constant. The connection is closed in a finally block whether
 * the statement succeeds or throws.
 */
package eu.zalsatro.openeprior.peppolintegration.dao;

import eu.zalsatro.openeprior.peppolintegration.domain.PapMessageVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

public class PapMessageDAOImpl implements PapMessageDAO {

	/**
	 * Thirteen placeholders are bound by insertMessage in the same order as the column list, so
	 * adding a column means changing both the list and the bindings.
	 */
	public static final String sqlInsertMessage = 
			"INSERT INTO PAP_TB_MESSAGE " +
			"(MSG_ID, MSG_CRE_DT, " +
			"MSG_DOCIDSCHEME, MSG_DOCIDVALUE, " + 
			"MSG_PROCESSSCHEME, MSG_PROCESSVALUE, " + 
			"MSG_SENDERIDSCHEME, MSG_SENDERIDVALUE, " +
			"MSG_RECIPIENTIDSCHEME, MSG_RECIPIENTIDVALUE, " + 
			"MSG_DOCCONTENT, MSG_DIRECTION, MSG_STATUS) " +
			"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
	/**
	 * Changes only the row whose MSG_ID matches. An unknown id updates no row and raises no error.
	 */
	public static final String sqlUpdateFlag = 
			"UPDATE PAP_TB_MESSAGE " +
			"SET MSG_STATUS=? WHERE MSG_ID=?";
	
	/**
	 * Returns the SUP_EPRIOR_USER column for one supplier GLN code and is used by getEPriorUser.
	 */
	public static final String sqlSelectEPriorSupplier = 
			"SELECT SUP_EPRIOR_USER FROM " +
			"PAP_TB_SUPPLIER WHERE SUP_GLN_CODE=?";

	/**
	 * Selects the same thirteen columns in the same order as the insert, so getMessage reads them
	 * back by index 1 to 13.
	 */
	public static final String sqlSelectMessage = 
			"SELECT MSG_ID, MSG_CRE_DT, " +
			"MSG_DOCIDSCHEME, MSG_DOCIDVALUE, " + 
			"MSG_PROCESSSCHEME, MSG_PROCESSVALUE, " + 
			"MSG_SENDERIDSCHEME, MSG_SENDERIDVALUE, " +
			"MSG_RECIPIENTIDSCHEME, MSG_RECIPIENTIDVALUE, " + 
			"MSG_DOCCONTENT, MSG_DIRECTION, MSG_STATUS " +
			"FROM PAP_TB_MESSAGE WHERE MSG_ID=?";

	/**
	 * Every method dereferences this field. While it is null, each call throws
	 * NullPointerException before any SQL runs.
	 */
	public DataSource dataSource;
	
	/* (non-Javadoc)
	 * @see eu.zalsatro.openeprior.peppolintegration.dao.PapMessageDAO#getMessage(int)
	 */
	@Override
	public PapMessageVO getMessage(int msgId) throws SQLException { 
		// Stays null when no row matches, so an unknown id gives the caller null rather than an
		// exception.
		PapMessageVO msg = null;
		Connection c = dataSource.getConnection();
		try {
			PreparedStatement st = c.prepareStatement(sqlSelectMessage);
			// The id is bound as a string, as insertMessage and setStatus bind MSG_ID; for
			// example, 42 is bound as "42".
			st.setString(1, Integer.toString(msgId));
			ResultSet rs = st.executeQuery();
			// Columns 1 to 13 in the order of sqlSelectMessage. The first matching row is read.
			if (rs.next()) {
				msg = new PapMessageVO();
				msg.setMsgId(rs.getString(1));
				msg.setCreationDate(rs.getDate(2));
				msg.setDocumentIdScheme(rs.getString(3));
				msg.setDocumentIdValue(rs.getString(4));
				msg.setProcessScheme(rs.getString(5));
				msg.setProcessValue(rs.getString(6));
				msg.setSenderIdScheme(rs.getString(7));
				msg.setSenderIdValue(rs.getString(8));
				msg.setRecipientIdScheme(rs.getString(9));
				msg.setRecipientIdValue(rs.getString(10));
				msg.setDocContent(rs.getBlob(11));
				msg.setDirection(rs.getString(12));
				msg.setStatus(rs.getString(13));
			}
		} finally {
			c.close();
		}
		return msg;
	}

	/* (non-Javadoc)
	 * @see eu.zalsatro.openeprior.peppolintegration.dao.PapMessageDAO#insertMessage(eu.zalsatro.openeprior.peppolintegration.domain.PapMessageVO)
	 */
	@Override
	public void insertMessage(PapMessageVO msg) throws SQLException {
		Connection c = dataSource.getConnection();
		try {
			PreparedStatement st = c.prepareStatement(sqlInsertMessage);
			st.setString(1, msg.getMsgId());
			st.setDate(2, msg.getCreationDate());
			st.setString(3, msg.getDocumentIdScheme());
			st.setString(4, msg.getDocumentIdValue());
			st.setString(5, msg.getProcessScheme());
			st.setString(6, msg.getProcessValue());
			st.setString(7, msg.getSenderIdScheme());
			st.setString(8, msg.getSenderIdValue());
			st.setString(9, msg.getRecipientIdScheme());
			st.setString(10, msg.getRecipientIdValue());
			st.setBlob(11, msg.getDocContent());
			st.setString(12, msg.getDirection());
			st.setString(13, msg.getStatus());
			st.execute();
		} finally {
			c.close();
		}
	}
	
	/* (non-Javadoc)
	 * @see eu.zalsatro.openeprior.peppolintegration.dao.PapMessageDAO#setStatus(java.lang.String, java.lang.String)
	 */
	@Override
	public void setStatus(String messageId, String status) throws SQLException {
		Connection c = dataSource.getConnection();
		try {
			PreparedStatement st = c.prepareStatement(sqlUpdateFlag);
			st.setString(1, status);
			// The status comes first and the id second, matching SET MSG_STATUS=? WHERE MSG_ID=?.
			st.setString(2, messageId);
			st.execute();
		} finally {
			c.close();
		}
	}
	
	@Override
	public String getEPriorUser(String peppolSupplierGln) throws SQLException {
		// Stays null when the GLN has no supplier row. sendToOpenEPrior treats that null as a
		// failed send.
		String name = null;
		Connection c = dataSource.getConnection();
		try {
			PreparedStatement st = c.prepareStatement(sqlSelectEPriorSupplier);
			st.setString(1, peppolSupplierGln);
			ResultSet rs = st.executeQuery();
			if (rs.next()) {
				name = rs.getString(1);
			}
		} finally {
			c.close();
		}
		return name;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

}
