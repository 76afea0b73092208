/*
 * Holds one saved favorite as plain strings, filled from a favorite table row in
 * FavoriteActivity.load and read by FavoriteAdapter and the click handlers. _id is the row's _id
 * column as text, which delete turns back into a number. The fields are public, so the setters are
 * not the only way they change.
 */
package mobi.talvilix.antenna;

/**
 * RSSの記事項目
 * 
 */
public class FavoriteItem {
	public String _title;
	public String _thumb;
	public String _site;
	public String _link;
	public String _pubDate;
	public String _cate;
	public String _tag;
	public String _acc;
	public String _id;
	
	public void setTitle(String param) {
		_title = param;
	}
	public String getTitle() {
		return _title;
	}
	public void setThumb(String param) {
		_thumb = param;
	}
	public String getThumb() {
		return _thumb;
	}
	public void setSite(String param) {
		_site = param;
	}
	public String getSite() {
		return _site;
	}
	public void setPubDate(String param) {
		_pubDate = param;
	}
	public String getPubDate() {
		return _pubDate;
	}
	public void setLink(String param) {
		_link = param;
	}
	public String getLink() {
		return _link;
	}
	public void setCate(String param) {
		_cate = param;
	}
	public String getCate() {
		return _cate;
	}
	public void setTag(String param) {
		_tag = param;
	}
	public String getTag() {
		return _tag;
	}
	
	public void setID(String param) {
		_id = param;
	}
	public String getID() {
		return _id;
	}
}
