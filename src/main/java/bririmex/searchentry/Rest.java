/*
 * Reads two remote services over plain URL streams: searchBySRS sends a query and parses the text
 * reply into accession and description pairs, and getEntry fetches one entry's full text. Both
 * reset the run flag and error text first, read line by line while checking the flag, and report
 * failures only through the error text, so callers read getErrorMessage after the call.
 */
package bririmex.searchentry;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Rest extends ProgressManager{

	/**
	 * Pieces of the search and entry URLs, plus the line prefixes that mark accession and
	 * description lines in the search reply.
	 */
	private static String
		STR_URL_SRS = "http://srs.ebi.ac.uk/srsbin/cgi-bin/wgetz",
		STR_URL_ENTRY = "http://www.ebi.ac.uk/Tools/dbfetch/dbfetch/",
		STR_QUERY_GET_ENTRY = "embl/",
		STR_QUERY_SRS1 = "?-id+noSession+[",
		STR_QUERY_SRS2 = "]+-ascii+-f+acc%20description",
		STR_QUERY_SRS_COUNT = "+-bv+1+-lv+",
		STR_SEPARATOR = ";",
		STR_RESULT_SRS1 = "AC ",
		STR_RESULT_SRS2 = "DE ";
	
	/**
	 * Maximum number of hits requested from the search service, sent as the last query parameter.
	 */
	public static int
		MAX_RETURN_COUNT = 100;
	
	public static String
		KEY_ACCESSION_NO = "accession_no",
		KEY_RESULT_DATA = "result_data";

	Rest(Context prameterContext)
	{
		super(prameterContext);
	}
	
	public ArrayList<Map<String,String>> searchBySRS(String searchiQuery)
	{
		ArrayList<Map<String,String>> returnStrs = new ArrayList<Map<String,String>>();
		URL targetUrl = null;
		DataInputStream reader = null;
		setRunableFlag(true);
		setErrorMessage("");
		// The caller's text is wrapped in the fixed prefix and suffix, then the hit limit is
		// appended, which is 100 unless MAX_RETURN_COUNT is changed.
		String query = STR_QUERY_SRS1 + searchiQuery +
						STR_QUERY_SRS2 + STR_QUERY_SRS_COUNT +
						String.format("%d",MAX_RETURN_COUNT);
		try {
			targetUrl = new URL(STR_URL_SRS+query);
			reader = new DataInputStream(targetUrl.openStream());

			String wkStr = reader.readLine();
			while(wkStr != null){
				// Every line checks the run flag, and a cancel empties the list so no partial
				// result is returned.
				Thread.sleep(1);
				if(isRunable() == false){
					returnStrs.clear();
					break;
				}
				if(wkStr.length() <= 0)
					{
					wkStr = reader.readLine();
					}
				else{
					wkStr = wkStr.trim();
					// For example, "AC AB000001; DE first part" splits on the semicolon into
					// accession AB000001 and description "first part", and a following line "DE
					// more" makes it "first part more".
					if(wkStr.indexOf(STR_RESULT_SRS1) == 0){
						String[] wkStrs = wkStr.split(STR_SEPARATOR);
						Map<String,String> data = new HashMap<String,String>();
						data.put(
								KEY_ACCESSION_NO,
								wkStrs[0].substring(STR_RESULT_SRS1.length()).trim());
						String desc = "";
						if(wkStrs.length > 1){
							if(wkStrs[1].indexOf(STR_RESULT_SRS2) > 0){
								desc = wkStrs[1].substring(STR_RESULT_SRS2.length()).trim();
							}
						}
						// Collect the following DE lines; the first other line is handled by the outer loop
						while(true){
							wkStr = reader.readLine();
							if(wkStr != null){
								wkStr = wkStr.trim();
								if(wkStr.indexOf(STR_RESULT_SRS2) == 0){
									desc += " " + wkStr.substring(STR_RESULT_SRS2.length()).trim();
									}
								else
								{
									break;
								}
							}
							else
							{
								break;
							}
						}
						data.put(KEY_RESULT_DATA, desc);
						returnStrs.add(data);
					}
					else
					{
						wkStr = reader.readLine();
					}
				}
			}
			// An empty list with no other error gets the no-result message, which also covers a
			// cancelled search.
			if(returnStrs.size() <= 0){
				if(getErrorMessage() == ""){
					setErrorMessage(
						getContext().getString(R.string.msgNoResultList));
				}
			}
		}catch(UnknownHostException eh){
			// The host-lookup failure must be caught before the IOException branch because it is a
			// subclass, and its exception message is appended to the communication error text.
			String message = getContext().getString(R.string.msgComError);
			if(eh.getMessage() != null){
				message += eh.getMessage();
			}
			setErrorMessage(message);
		}catch(IOException ei){
			setErrorMessage(getContext().getString(R.string.msgComError));
		}catch(Exception ep){
			// Anything else, including an interrupted sleep, gives the generic error message.
			setErrorMessage(getContext().getString(R.string.msgError));
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException ei) {
					if(getErrorMessage() == ""){
						setErrorMessage(getContext().getString(R.string.msgError));
					}
				}
			}
		}
	return returnStrs;
	}

	@Override
	public String getEntry(String accessionNo) 
	{
		String returnStr = "";
		URL targetUrl = null;
		DataInputStream reader = null;
		setRunableFlag(true);
		setErrorMessage("");
		String query = STR_QUERY_GET_ENTRY + accessionNo;
		try {
			targetUrl = new URL(STR_URL_ENTRY+query);
			reader = new DataInputStream(targetUrl.openStream());

			String wkStr = reader.readLine();
			while(wkStr != null){
				Thread.sleep(1);
				if(isRunable() == false){
					returnStr = "";
					break;
				}
				// Lines are joined with CRLF, and a cancel returns an empty string instead of a
				// partial entry.
				returnStr += wkStr + STR_NEW_LINE;
				wkStr = reader.readLine();
			}
		}catch(UnknownHostException eh){
			String message = getContext().getString(R.string.msgComError);
			if(eh.getMessage() != null){
				message += eh.getMessage();
			}
			setErrorMessage(message);
		}catch(IOException ei){
			setErrorMessage(getContext().getString(R.string.msgComError));
		}catch(Exception ep){
			setErrorMessage(getContext().getString(R.string.msgError));
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException ei) {
					if(getErrorMessage() == ""){
						setErrorMessage(getContext().getString(R.string.msgError));
					}
				}
			}
		}
	return returnStr;
	}

}
