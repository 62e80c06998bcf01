/*
 * Holds tabular data as a list of rows, each a sorted map, so the entries within a row follow key
 * order. Row indexes are zero-based; methods without an index use row 0, and the Last variants use
 * size minus one. Reads go through getValue, which returns null for out-of-range rows or
 * non-String values, and getString turns that null into an empty string.
 */
package com.peldelia.server.sample.config;

import com.peldelia.util.Logs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class DataTable implements Serializable {
	
	private static final long serialVersionUID = 7043002408153867724L;
	private List<SortedMap<Object, Object>> table = new ArrayList<SortedMap<Object, Object>>();

	public void clear() {
		table.clear();
	}

	public SortedMap<Object, Object> addRow() {
		SortedMap<Object, Object> row = new TreeMap<Object, Object>();
		table.add(row);
		return row;
	}

	public SortedMap<Object, Object> addRow(TreeMap<Object, Object> row) {
		table.add(row);
		return row;
	}

	public void setValue(String key, String value) {
		setValue(key, value, 0);
	}
	
	public void setValueLast(String key, String value) {
		setValue(key, value, table.size() - 1);
	}

	// A null value is stored as an empty string. rowNum must be in range or List.get throws, so on
	// an empty table both setValue and setValueLast fail.
	public void setValue(String key, String value, int rowNum) {
		if (value == null) {
			value = "";
		}
		SortedMap<Object, Object> row = table.get(rowNum);
		row.put(key, value);
	}

	public SortedMap<Object, Object>[] getRows() {
		return table.toArray(new SortedMap[0]);
	}

	public SortedMap<Object, Object> getRow() {
		return getRow(0);
	}
	
	public SortedMap<Object, Object> getRowLast() {
		return getRow(table.size() - 1);
	}

	public List<SortedMap<Object, Object>> getTable() {
		return table;
	}

	public int getRowCount() {
		return table.size();
	}

	// Unlike setValue, an out-of-range index is logged and null is returned instead of throwing.
	public SortedMap<Object, Object> getRow(int rowNum) {
		SortedMap<Object, Object> row = null;
		try {
			row = table.get(rowNum);
		} catch (Exception e) {
			Logs.getLogger().error("获取第" + rowNum + "行数据出错", e);
		}
		return row;
	}

	public String getValue(String key, int rowNum) {
		String val = null;
		if (table == null || rowNum < 0 || table.size() <= rowNum)
			return null;
		try {
			// A non-String value makes the cast fail, and the failure is reported as null.
			val = (String) getRow(rowNum).get(key);
		} catch (Exception e) {
			val = null;
		}

		return val;
	}

	/**
	 * 获取第一行的值
	 * 
	 * @param key
	 * @return
	 */
	public String getValue(String key) {
		return getValue(key, 0);
	}
	
	/**
	 * 获取最后一行的值
	 * 
	 * @param key
	 * @return
	 */
	public String getValueLast(String key) {
		// On an empty table this asks for row -1, which the range check in getValue turns into
		// null.
		return getValue(key, table.size() - 1);
	}

	/**
	 * 获取第一行的值
	 * 
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		return getString(key, 0);
	}
	
	public String getStringLast(String key) {
		return getString(key, table.size() - 1);
	}

	public String getString(String key, int rowNum) {
		String tmp = getValue(key, rowNum);
		if (tmp == null) {
			tmp = "";
		}
		return tmp;
	}

	public boolean deleteRow(SortedMap<Object, Object> row) {
		return table.remove(row);
	}

}
