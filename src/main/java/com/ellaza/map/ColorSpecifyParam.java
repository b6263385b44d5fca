/*
 * Bundles a per-segment color index array, an int palette and an int merge mode whose named values
 * sit in ColorMergeMode. ColorfulPolylineOverlay reads the package-private fields directly.
 */
package com.ellaza.map;

import java.util.Arrays;

public class ColorSpecifyParam {
	byte[] segColorIndices;
	int[] pallette;
	int mergeMode;

	public class ColorMergeMode {
		public static final int noMerge = 0;
		public static final int byRGBA = 1;
		public static final int byIndex = 2;
	}

	/**
	 * Keeps the array references as given, without copying, so later changes by the caller show
	 * through.
	 */
	public ColorSpecifyParam(byte[] segColorIndices, int[] pallette, int mergeMode) {
		this.segColorIndices = segColorIndices;
		this.pallette = pallette;
		this.mergeMode = mergeMode;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ColorSpecifyParam [segColorIndices=");
		// Arrays.toString prints null for a null array instead of throwing.
		builder.append(Arrays.toString(segColorIndices));
		builder.append(", pallette=");
		builder.append(Arrays.toString(pallette));
		builder.append(", mergeMode=");
		builder.append(mergeMode);
		builder.append("]");
		return builder.toString();
	}
}
