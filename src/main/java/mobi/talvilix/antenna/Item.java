/*
 * Holds one article from the feed as plain strings; CateXmlParser.parse fills title, thumb,
 * pubDate, site, link and acc from the matching child tags of an item element. The site value
 * decides whether the item passes the blog list filter. Fields never set stay null, and all fields
 * are public.
 */
package mobi.talvilix.antenna;

/**
 * RSSの記事項目
 * 
 */
public class Item {
	public String _title;
	public String _thumb;
	public String _name;
	public String _link;
	public String _pubDate;
	public String _cate;
	public String _tag;
	public String _site;
	public String _acc;
	
	public void setTitle(String param) {
		_title = param;
	}
	public String getTitle() {
		return _title;
	}
	public void setName(String param) {
		_name = param;
	}
	public String getName() {
		return _name;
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
	public void setAcc(String param) {
		_acc = param;
	}
	public String getAcc() {
		return _acc;
	}
}
