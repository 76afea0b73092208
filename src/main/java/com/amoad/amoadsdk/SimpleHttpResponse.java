/*
 * Reads the status code, header fields and, on request, the text body from an opened
 * HttpURLConnection, then disconnects it. A null connection or any failure while reading yields
 * code 0, an empty header map and empty contents.
 */
package com.amoad.amoadsdk;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SimpleHttpResponse
{
	public int code;
	public Map<String,List<String>> header;
	public String contents;
	public SimpleHttpResponse(HttpURLConnection conn)
	{
		// Defaults to skipping the body.
		this(conn,false);
	}
	public SimpleHttpResponse(HttpURLConnection conn, boolean opt_get_contents)
	{
		if(conn==null)
		{
			this.header=new HashMap<String,List<String>>();
			this.code=0;
			this.contents="";
		}
		else
		{

			StringBuilder sb=new StringBuilder();
			BufferedReader br=null;
			try
			{
				this.code=conn.getResponseCode();
				this.header=conn.getHeaderFields();

				if(opt_get_contents)
				{
					br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
					for(;;)
					{
						String line=br.readLine();
						if(line==null)
						{
							break;
						}
						else
						{

							// readLine strips the line terminator, so each line gets a newline
							// back, including the last.
							sb.append(line).append("\n");
						}
					}
					contents=sb.toString();	// 中身を取得。
				}
				else
				{
					byte[] buf=new byte[512];
					// Drains the unwanted body in 512-byte chunks until end of stream; contents is
					// left null.
					while (conn.getInputStream().read(buf)>0) {}
					Log.v("SimpleHttp", "code="+this.code);
				}
			}
			catch(Throwable e)
			{

				Log.d("AMoAdSdk","受信処理で例外"+e.getMessage());
				this.header=new HashMap<String,List<String>>();
				this.code=0;
				this.contents="";
			}
			finally
			{
				if(br!=null)
				{
					try
					{
						br.close();
					}
					catch(IOException ex)
					{
						Log.d("AMoAdSdk","バッファが閉じれない"+ex.getMessage());
					}
				}
				if(conn!=null)
				{
					// Disconnects after both success and failure.
					conn.disconnect();
				}
				Log.d("HTML","sb.lehgth="+sb.length()+" contents.length="+(contents==null?0:contents.length()));
			}
		}
	}
}
