package com.amoad.amoadsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/***
 * 糖衣構文を集めたクラス。
 */
abstract class SyntaxSugar
{
	/***
	 * 文字列の連結を行う。
	 * @param list	連結する文字列の配列。
	 * @return	連結された文字列。
	 */
	public static String S(Object... list)
	{
		// A null array gives an empty string. Null elements are appended as "null".
		String ret = "";
		if(list != null)
		{
			final StringBuilder b = new StringBuilder();
			for(final Object e : list)
			{
				b.append(e);
			}
			ret = b.toString();
		}
		return ret;
	}
	/***
	 * nullの場合でもforでクラッシュしない配列を返す。
	 * @param list	受け取る配列。
	 * @return	nullを渡された場合、長さ１の空の配列を生成して返す。
	 */
	public static <T>T[] A(T... list)
	{
		// A null argument gives a one-element array holding null, so a loop runs once with null.
		// Its runtime type is Object[], so assigning it to a concrete array type such as String[]
		// throws ClassCastException.
		return list == null ? (T[])new Object[1] : list;
	}

	/***
	 * 変数引数をListに変換する。
	 * @param values	変数引数の配列。
	 * @return	変換されたList。
	 */
	public static <T>List<T> L(T... values)
	{
		final List<T> ret = new ArrayList<T>();
		// A null array throws NullPointerException here, unlike S and A.
		for(final T v : values)
		{
			ret.add(v);
		}
		return ret;
	}
	/***
	 * HashMapを生成してMに変換して返す。
	 * @return	new M。
	 */
	public static <K, V> M<K, V> M()
	{
		return new M<K, V>();
	}

	/***
	 * 初期データ付きでHashMapを生成してMに変換して返す。
	 * @return	new M。
	 */
	public static <K, V> M<K, V> M(K key, V value)
	{
		// Returning the map lets further entries be chained, e.g. M("a", 1).$("b", 2).
		return new M<K, V>().$(key, value);
	}

	/***
	 * TreeMapを生成してOMに変換して返す。
	 * @return	new OM。
	 */
	public static <K, V> OM<K, V> OM()
	{
		return new OM<K, V>();
	}

	/***
	 * 初期データ付きでTreeMapを生成してOMに変換して返す。
	 * @return	new OM。
	 */
	public static <K, V> OM<K, V> OM(K key, V value)
	{
		return new OM<K, V>().$(key, value);
	}

	/***
	 * シンタックスシュガー拡張を施したHashMapクラス。
	 * @param <K>	鍵の型。
	 * @param <V>	値の型。
	 */
	public static class M<K, V> extends HashMap<K, V>
	{
		/***
		 * データの追加を行う。
		 * @param key	鍵。
		 * @param value	値。
		 * @return	HashMap自身。
		 */
		public <T>M<K, V> $(K key, T value)
		{
			// The cast is unchecked. A value of another type is stored as is and fails only when
			// read back as V.
			this.put(key, (V)value);
			return this;
		}

		/***
		 * 指定された鍵の値をStringとして取得する。
		 * @param key	鍵。
		 * @return	指定された鍵の値をStringに変換したもの。
		 */
		public String asString(K key)
		{
			return Cast.toString(this.get(key));
		}
		/***
		 * 指定された鍵の値をIntegerとして取得する。
		 * @param key	鍵。
		 * @return	指定された鍵の値をIntegerに変換したもの。
		 */
		public Integer asInteger(K key)
		{
			return Cast.toInteger(this.get(key));
		}
		/***
		 * 指定された鍵の値をIntegerとして取得する。この時に、上手く変換が行かない場合は
		 * ログ出力を行わず、処理を続行する。
		 * @param key	鍵。
		 * @param valueOnFailed	変換が失敗した場合の返す値。
		 * @return	指定された鍵の値をIntegerに変換したもの。
		 */
		public Integer asInteger(K key, Integer valueOnFailed)
		{
			return Cast.forceInteger(this.get(key), false, valueOnFailed);
		}
		/***
		 * 指定された鍵の値をBooleanとして取得する。
		 * @param key	鍵。
		 * @return	指定された鍵の値をBooleanに変換したもの。
		 */
		public Boolean asBoolean(K key)
		{
			return Cast.toBoolean(this.get(key));
		}
		/***
		 * 指定された鍵の値をBooleanとして取得する。この時に、上手く変換が行かない場合は
		 * ログ出力を行わず、処理を続行する。
		 * @param key	鍵。
		 * @param valueOnFailed	変換が失敗した場合の返す値。
		 * @return	指定された鍵の値をBooleanに変換したもの。
		 */
		public Boolean asBoolean(K key, Boolean valueOnFailed)
		{
			return Cast.forceBoolean(this.get(key), false, valueOnFailed);
		}
	}

	/***
	 * シンタックスシュガー拡張を施したTreeMapクラス。
	 * @param <K>	鍵の型。
	 * @param <V>	値の型。
	 */
	public static class OM<K, V> extends TreeMap<K, V>
	{
		private static final long serialVersionUID = -4279628749187817949L;
		/***
		 * データの追加を行う。
		 * @param key	鍵。
		 * @param value	値。
		 * @return	TreeMap自身。
		 */
		public <T>OM<K, V> $(K key, T value)
		{
			// Keys are kept in natural sort order, so they must be mutually comparable. A null key
			// throws NullPointerException.
			this.put(key, (V)value);
			return this;
		}
	}
}
