/*
 * Two static helpers: fileGetContents downloads a URL as text in a given charset, and archive
 * strips scripts and ad-like blocks from article markup through a fixed series of regular
 * expression replacements. DetailActivity runs archive on captured page markup before showing it.
 */
package mobi.talvilix.antenna;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTPリクエスト関連
 * 
 */
public class HtmlRequest {

	/**
	 * Each line gets a trailing newline, so "a\nb" comes back as "a\nb\n". On any failure,
	 * including an unknown charset, it prints the error and returns null rather than partial text,
	 * so callers need a null check.
	 */
	public static StringBuffer fileGetContents(String Addr,String enc) {

		StringBuffer buff = new StringBuffer();
		try {
			URL url = new URL(Addr);
			InputStream is = url.openStream();
			InputStreamReader isr = new InputStreamReader(is, enc);
			BufferedReader in = new BufferedReader(isr);
			String s = null;
	
			while ((s = in.readLine()) != null) {
				buff.append(s).append("\n");
			}
			in.close();
		}
		catch (Exception e) {
			System.out.println(e.toString());
			buff = null;
		}
	
		return buff;
	}
	

	/**
	 * Order matters: whole script blocks are removed first, so the later tag replacements only see
	 * script tags left without a matching close, and their content stays in the page inside a
	 * hidden div. Each removal is lazy and ends at the first matching close tag; e.g.
	 * <aside><aside>x</aside>y</aside> leaves y</aside>.
	 */
	public static String archive(String html) {
		
		// スクリプトタグ除去
		String regex = "(?m)<script(.*?)</script>";
		Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
		
		// キャリア広告
		Matcher matcher1 = pattern.matcher(html);
		html = matcher1.replaceAll("");
		
		// asideタグ消す
		pattern = Pattern.compile("(?m)<aside(.*?)</aside>", Pattern.DOTALL);
		Matcher matcher4 = pattern.matcher(html);
		html = matcher4.replaceAll("");

		pattern = Pattern.compile("(?m)<ins(.*?)</ins>", Pattern.DOTALL);
		Matcher matcher2 = pattern.matcher(html);
		html = matcher2.replaceAll("");

		// NEND
		pattern = Pattern.compile("(?m)<div id=\"nend_ad(.*?)</div>", Pattern.DOTALL);
		Matcher matcher5 = pattern.matcher(html);
		html = matcher5.replaceAll("");
		
		// adcon
		pattern = Pattern.compile("(?m)<div id=\"adcon(.*?)</div>", Pattern.DOTALL);
		Matcher matcher6 = pattern.matcher(html);
		html = matcher6.replaceAll("");

		
		pattern = Pattern.compile("(?m)<script type=\"text/javascript\">(.*?)</script>", Pattern.DOTALL);
		Matcher matcher3 = pattern.matcher(html);
		html = matcher3.replaceAll("");
		
		// 残ったscriptタグを非表示のdivに置換
		pattern = Pattern.compile("(?m)<script[^>]+>", Pattern.DOTALL);
		Matcher matcher7 = pattern.matcher(html);
		html = matcher7.replaceAll("<div style=\"display:none;\">");
		
		pattern = Pattern.compile("(?m)</script>", Pattern.MULTILINE);
		Matcher matcher8 = pattern.matcher(html);
		html = matcher8.replaceAll("</div>");
		
		// カテゴリ以降を除去
		pattern = Pattern.compile("<td>カテゴリ</td>.+", Pattern.DOTALL);
		Matcher matcher9 = pattern.matcher(html);
		html = matcher9.replaceAll("");
		
		// アマゾンストア
		pattern = Pattern.compile("<div class=\"section-box\">(.*?)</div>", Pattern.DOTALL);
		Matcher matcher10 = pattern.matcher(html);
		html = matcher10.replaceAll("");
		
		// Youtubeのsrcに//とか奴がいんの
		pattern = Pattern.compile("src=\"//www.youtube.com", Pattern.MULTILINE);
		Matcher matcher11 = pattern.matcher(html);
		html = matcher11.replaceAll("src=\"http://www.youtube.com");
		
		return html;
	}
}
