/*
 * Holds the appearance settings for a callout bubble: title and subtitle text sizes, normal and
 * highlighted colors, left and right icon ids, and an anchor stored as a Vector2DF. All fields are
 * public and mutable. The only constructor is private, so outside this class an instance can only
 * be made by reflection or native code.
 */
package com.ellaza.map;

/**
 * 自定义气泡.
 */
public final class CalloutStyle {
	/** 标题文字大小 */
	public int titleSize; 
	/** 副标题文字大小 */
	public int subtitleSize; 
	/** 标题文字颜色 */
	public int titleColor; 
	/** 副标题文字颜色 */
	public int subtitleColor; 
	/** 标题文字选中颜色 */
	public int titleColorHighlighted; 
	/** 副标题文字选中颜色 */
	public int subtitleColorHighlighted; 
	/** 气泡左图标 */
	public int leftIcon; 
	/** 气泡右图标 */
	public int rightIcon; 
	/** 气泡锚点 */
	public Vector2DF anchor; 

	/**
	 * The anchor arrives as two floats and is wrapped in a new Vector2DF, so anchor is non-null
	 * right after construction.
	 */
	private CalloutStyle(int titleSize, int subtitleSize, int titleColor,
			int subtitleColor, int titleColorHighlighted,
			int subtitleColorHighlighted, int leftIcon, int rightIcon, 
			float anchorX, float anchorY) {
		this.titleSize = titleSize;
		this.subtitleSize = subtitleSize;
		this.titleColor = titleColor;
		this.subtitleColor = subtitleColor;
		this.titleColorHighlighted = titleColorHighlighted;
		this.subtitleColorHighlighted = subtitleColorHighlighted;
		this.leftIcon = leftIcon;
		this.rightIcon = rightIcon;
		this.anchor = new Vector2DF(anchorX, anchorY);
	}
    
	@Override
	public String toString() {
		// Lists every field in declaration order; anchor uses its own toString, and prints null if
		// the field was later set to null.
		StringBuilder builder = new StringBuilder();
		builder.append("CalloutStyle [titleSize=");
		builder.append(titleSize);
		builder.append(", subtitleSize=");
		builder.append(subtitleSize);
		builder.append(", titleColor=");
		builder.append(titleColor);
		builder.append(", subtitleColor=");
		builder.append(subtitleColor);
		builder.append(", titleColorHighlighted=");
		builder.append(titleColorHighlighted);
		builder.append(", subtitleColorHighlighted=");
		builder.append(subtitleColorHighlighted);
		builder.append(", leftIcon=");
		builder.append(leftIcon);
		builder.append(", rightIcon=");
		builder.append(rightIcon);
		builder.append(", anchor=");
		builder.append(anchor);
		builder.append("]");
		return builder.toString();
	}

}
