/*
 * Holds the fixed endpoint addresses the app reads: article feeds, category and search queries, ad
 * pages, the category list, a widget count and the site list, plus social page links. feedURL_cate
 * and feedURL_search end in a query prefix, so callers append the category or search terms. The
 * fields are not final, so any code can reassign them at run time.
 */
package mobi.talvilix.antenna;

public class Define {
	public static String feedURL           = "http://feeds.example/app/";
	public static String feedURL_pop       = "http://feeds.example/app/?mode=pop";
	public static String feedURL_cate      = "http://feeds.example/app/cate.php?cate=";
	public static String feedURL_search    = "http://feeds.example/app/search.php?";
	public static String AD_HEADER    = "http://feeds.example/app/ad.php?mode=header";
	public static String AD_FOOTER    = "http://feeds.example/app/ad.php?mode=footer";
	public static String AD_POPUP     = "http://feeds.example/app/ad.php?mode=popup";
	public static String CATELIST_XML = "http://feeds.example/app/cateList.php";
	public static String WIDGET_FLG_URL = "http://feeds.example/app/updateCount.php";
	public static String BLOGLIST_URL = "http://feeds.example/app/site.php";
	
	// ソーシャル関連
	public static String TWITTER = "";
	public static String FACEBOOK = "https://www.facebook.com/pages/example-page/FACEBOOK_PAGE_ID";
	public static String GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=mobi.telvalio.antenna";
	public static String FACEBOOK_ID = "FACEBOOK_PAGE_ID";
}
