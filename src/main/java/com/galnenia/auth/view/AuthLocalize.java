/*
 * Loads a key=value string table for one language from an asset named from the fname prefix and
 * langCode. Lookups go by MsgId enum name or by raw key. Constructing it also sets the shared
 * AuthViewConst font sizes for that language, which dialogs built afterward read. A missing file
 * or read error is printed and leaves the table empty, so every lookup then returns null.
 */
package com.galnenia.auth.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class AuthLocalize {

	private HashMap<String, String> localizeHash;

	public AuthLocalize(Activity activity, String fname, String langCode) {

		localizeHash = new HashMap<String, String>();

		// ロシア語、フランス語はフォントサイズを調整する。
		if( langCode.equals("ru") ||
				langCode.equals("fr")){
			AuthViewConst.FONT_DEFAULT = 8;
			AuthViewConst.FONT_SMALL = 6;
		} else {
			AuthViewConst.FONT_DEFAULT = 10;
			AuthViewConst.FONT_SMALL = 8;
		}

		try {
			AssetManager as = activity.getAssets();
			// assetsフォルダ内のファイルを取得するときは、.open()を使う。
			InputStream is = null;

			try {

				is = as.open(fname + "asoauth_string_"+langCode+".txt");

				// InputStreamReader without a charset decodes with the platform default.
				BufferedReader bf = new BufferedReader(new InputStreamReader(is));
				String line;

				while (true) {

					line = bf.readLine();
					if (line == null) {
						break;
					}

					// "K=v" maps K to v. "K=" drops its trailing empty part and "K=a=b" splits
					// into three parts, so both map K to "".
					String[] splited = line.split("=");
					if( splited.length == 2){
						localizeHash.put(splited[0], splited[1]);
					}
					else{
						localizeHash.put(splited[0], "");
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					is.close();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String GetString(MsgId msgId) {
		// The key is the enum constant's name, e.g. MsgId.MSG_CANCEL looks up "MSG_CANCEL".
		return localizeHash.get(msgId.name());
	}

	public String GetString(String msgId) {
		return localizeHash.get(msgId);
	}

}
