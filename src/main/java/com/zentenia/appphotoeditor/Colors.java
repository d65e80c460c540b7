package com.zentenia.appphotoeditor;

import java.util.Arrays;
import java.util.List;

/**
 * Colour tables for the lips and lashes strips, as hex without '#'. The strip index is the list
 * index: lips index 0 is "no colour" and is never read, lashes index 0 is black.
 */
public class Colors {

	private static final List<String> LIPS_COLORS = Arrays.asList(
			"000000",
			"C2185B", "D81B60", "E91E63", "EC407A", "F06292", "AD1457", "880E4F", "B71C1C", "C62828", "D32F2F",
			"E53935", "F44336", "EF5350", "E57373", "FF5252", "FF1744", "D50000", "A52A2A", "8B0000", "800020",
			"9B111E", "B03060", "C71585", "DB7093", "FF69B4", "FF1493", "E75480", "F4A6B4", "F7CAC9", "E8A0A0",
			"D98880", "CD5C5C", "BC8F8F", "C08081", "A0522D", "8B4513", "B5651D", "CC7722", "E2725B", "FF7F50",
			"FA8072", "E9967A", "F08080", "FF6347", "FF4500", "800080", "8E4585", "9932CC", "702963", "5D3954",
			"673147", "4B0082", "722F37", "3D0C02");

	private static final List<String> EYELASHES_COLORS = Arrays.asList(
			"000000", "3B2314", "5C4033", "8B4513", "1A237E", "0D47A1", "1976D2", "006064", "1B5E20", "2E7D32",
			"4A148C", "6A1B9A", "880E4F", "B71C1C", "37474F", "546E7A", "9E9E9E", "FFD700", "C0C0C0", "FFFFFF");

	public static List<String> getLipsColors() {
		return LIPS_COLORS;
	}

	public static List<String> getEyeLashesColors() {
		return EYELASHES_COLORS;
	}
}
