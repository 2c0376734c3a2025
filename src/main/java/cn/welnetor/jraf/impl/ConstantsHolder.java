/*
 * Shared string constants for the query handler: result codes written into responses, SQL
 * fragments for assembling statements, operator markers, and the XML tag, attribute and
 * session-key names used to read request documents.
 */
package cn.welnetor.jraf.impl;

final class ConstantsHolder {
	static final String RST_SUCCESS = "0", RST_ERROR = "-1", 
						RST_ERROR2 = "-2";
	static final String SQL_SELECT = "SELECT ", SQL_FROM=" FROM ",
						SQL_WHERE=" WHERE ", SQL_WHERE1EQ0=" WHERE 1=0",
						SQL_AND = " AND ", SQL_1EQ0="1=0",
						SQL_ORDERBY = " ORDER BY ",
						SQL_GROUPBY = " GROUP BY ";
	/**
	 * Operator markers come from a field's "op" attribute; the three wildcard forms choose where
	 * '%' is added to the bound value and render as LIKE.
	 */
	static final String OP_LIKE = "%*",
						OP_RLIKE = "*%",
						OP_LIKES = "%%",
						OP_NOTEQ = "<>",
						OP_LS = "<", OP_LSEQ = "<=",
						OP_GT = ">", OP_GTEQ = ">=";
	final static String TAG_QUERY = "Query",
						TAG_FIELD = "Field";
	final static String ATR_ROWACC = "rowacc";
	final static String EMPTY = "",
						TRUE = "true";
	final static String TAG_OPRID = "OprID",
						TAG_SYSNAME = "SysName",
						TAG_ACTION = "Action",
						TAG_REQUEST = "Request",
						TAG_DATA = "Data",
						TAG_RESPONSE = "Response",
						TAG_HINT = "Hint",
						TAG_ERROR = "Error";
	final static String ATR_RESULT = "result";
	final static String SESS_LOADFIELDSRES = "Sys.loadFields.response";
}
