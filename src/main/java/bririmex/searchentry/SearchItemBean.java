/*
 * Holds one search row's input; the int fields start at zero and the phrase is null until set.
 */
package bririmex.searchentry;

/**
 * JavaBeans class of search items.
 *
 */
public class SearchItemBean {
	private int item = 0;
	private int match = 0;
	private String searchPhrase = null;
	/**
	 * Index into RestStrings.logicalString: 0 joins with &, 1 with |.
	 */
	private int logical = 0;
	
	public int getItem() {
		return item;
	}
	
	public int getMatch() {
		return match;
	}
	
	public String getSearchPhrase() {
		return searchPhrase;
	}
	
	public int getLogical() {
		return logical;
	}
	
	public void setItem(int item) {
		this.item = item;
	}
	
	public void setMatch(int match) {
		this.match = match;
	}
	
	public void setSearchPhrase(String searchPhrase) {
		this.searchPhrase = searchPhrase;
	}
	
	public void setLogical(int logical) {
		this.logical = logical;
	}
}
