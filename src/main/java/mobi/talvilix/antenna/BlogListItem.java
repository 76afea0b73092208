/*
 * Holds one blog entry's fields as public strings, each with a plain setter and getter. Mode is
 * "1" when the blog is checked and "0" otherwise, and ID is the blog's blog_list row id.
 */
package mobi.talvilix.antenna;

public class BlogListItem {
	public String _title;
	public String _description;
	public String _cate;
	public String _link;
	public String _rss;
	public String _mode;
	public String _id;

	public void setTitle(String title) {
		_title = title;
	}

	public String getTitle() {
		return _title;
	}

	public void setDescription(String description) {
		_description = description;
	}

	/**
	 * Returns the value stored by setDescription. There is no separate thumb field.
	 */
	public String getThumb() {
		return _description;
	}

	public void setRss(String rss) {
		_rss = rss;
	}

	public String getRss() {
		return _rss;
	}

	public void setCate(String cate) {
		_cate = cate;
	}

	public String getCate() {
		return _cate;
	}

	public void setLink(String link) {
		_link = link;
	}

	public String getLink() {
		return _link;
	}
	
	public void setMode(String mode){
		_mode = mode;
	}
	
	public String getMode(){
		return _mode;
	}
	
	public void setID(String id){
		_id = id;
	}
	
	public String getID(){
		return _id;
	}

}
