/*
 * Parses the raw city resource into provinces, one per line, each carrying its cities as child
 * Areas. A read error is printed and the provinces parsed before it are returned, so callers may
 * get a short list but never null.
 */
package com.torretro.boss.area;

import android.content.Context;

import com.torretro.boss.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 读取地区数据res/raw/city：每行"省:城市,城市,..."。
 */
public class AreaDBhelper {

	private Context context;

	public AreaDBhelper(Context context) {
		this.context = context;
	}

	/**
	 * 全部省份，各带下属城市
	 */
	public ArrayList<Area> getProvince() {
		ArrayList<Area> provinces = new ArrayList<Area>();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.city), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				int i = line.indexOf(':');
				// Lines with no colon, or with the colon first so that the name is empty, are
				// skipped.
				if (i <= 0) {
					continue;
				}
				Area province = new Area(line.substring(0, i).trim());
				// Blank entries, for example from "A:x,,y" or a trailing comma, are dropped.
				for (String city : line.substring(i + 1).split(",")) {
					if (city.trim().length() > 0) {
						province.getCities().add(new Area(city.trim()));
					}
				}
				provinces.add(province);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return provinces;
	}
}
