/*
 * Holds a category's name and ID as public strings, each with a setter and getter.
 */
package mobi.talvilix.antenna;

public class CateItem {
	public String _name;
	public String _id;

	public void setName(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public void setID(String id) {
		_id = id;
	}

	public String getID() {
		return _id;
	}

}
