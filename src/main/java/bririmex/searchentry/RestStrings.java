/*
 * Builds URL-encoded fragments for a REST search: a query that joins the non-empty search phrases
 * with their chosen operators, and a field prefix picked by index.
 */
package bririmex.searchentry;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Set strings to generate REST query.
 *
 */
public class RestStrings {
	static public String[] divisionSelection = {"embl-all", "embl-description", "embl-acc"};
	static public String[] logicalString = {"&", "|"};

	static public int MIN_LENGTH = 2;
	static public String REG_INPUT = "[A-Za-z0-9\\_\\-\\/\\:\\,]+";
	
	public String setXMLQuery(ArrayList<SearchItemBean> items) {
		String str = "";
		String logicalStr = "";
		int itemCount = items.size();
		int count = 0;
		
		for (int j = 0; j < itemCount; j++) {
			SearchItemBean item = items.get(j);
			if (item.getSearchPhrase() != null && item.getSearchPhrase().length() > 0) {
				// Each phrase is preceded by the operator of the previous included row, so empty
				// rows leave no stray operator; rows "a" (0) and "b" give %22a%22%26%22b%22.
				if (count > 0) {
			    	str = str + logicalStr;
		    	}
				str = str + (URLEncoder.encode("\"" + item.getSearchPhrase().trim() + "\""));
				logicalStr = URLEncoder.encode(RestStrings.logicalString[item.getLogical()]);
				count++;
			}
		}
	    
		return str;
	}

	public String setDBSelectitonQuery(int id) {
		return URLEncoder.encode(RestStrings.divisionSelection[id] + ":");
	}
}
