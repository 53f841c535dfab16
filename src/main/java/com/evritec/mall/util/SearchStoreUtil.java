/*
 * Four parallel string lists, names, ids, kinds and type, holding one set of search results or
 * history entries. Each list starts empty, and each setter replaces it wholesale. The class does
 * not keep the lists aligned, so keeping index i consistent across all four is up to the caller.
 */
package com.evritec.mall.util;

import java.util.ArrayList;

/**
 * 一组搜索结果 (或历史记录)
 */
public class SearchStoreUtil {
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> ids = new ArrayList<String>();
	private ArrayList<String> kinds = new ArrayList<String>();
	private ArrayList<String> type = new ArrayList<String>();

	public ArrayList<String> getNames() {
		return names;
	}

	public void setNames(ArrayList<String> names) {
		this.names = names;
	}

	public ArrayList<String> getIds() {
		return ids;
	}

	public void setIds(ArrayList<String> ids) {
		this.ids = ids;
	}

	public ArrayList<String> getKinds() {
		return kinds;
	}

	public void setKinds(ArrayList<String> kinds) {
		this.kinds = kinds;
	}

	public ArrayList<String> getType() {
		return type;
	}

	public void setType(ArrayList<String> type) {
		this.type = type;
	}
}
