package com.ellaza.map;

import java.util.Locale;

public final class Vector2DF
{
	public float x;
	public float y;
	
	/**
	 * 构造一个零向量
	 */
	public Vector2DF(){
		x = 0.0f;
		y = 0.0f;
	}
	
	/**
	 * 构造一个拥有两个坐标的向量
	 * 
	 * @param x x坐标
	 * @param y y坐标
	 */
	public Vector2DF(float x, float y){
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Copies the components of other; later changes to either vector do not affect the other.
	 */
	public Vector2DF(Vector2DF other){
		this.x = other.getX();
		this.y = other.getY();
	}
	
	/**
	 * 获得x坐标
	 * 
	 * @return x坐标
	 */
	public float getX(){
		return this.x;
	}
	
	/**
	 * 获得y坐标
	 * 
	 * @return y坐标
	 */
	public float getY(){
		return this.y;
	}
	
	/**
	 * 获得该向量的大小
	 * 
	 * @return 该向量的大小
	 */
	public float getLength(){
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 将该向量赋值为某一向量，注意此方法会改变原向量
	 * 
	 * @param other 某一向量
	 * @return 与该向量大小相等的向量
	 */
	public Vector2DF set(Vector2DF other){
		this.x = other.getX();
		this.y = other.getY();
		return this;
	}
	
	/**
	 * 将该向量赋值为某一向量，注意此方法会改变原向量
	 * 
	 * @param x x坐标
	 * @param y y坐标
	 * @return 与该向量大小相等的向量
	 */
	public Vector2DF set(float x, float y){
		this.x = x;
		this.y = y;
		return this;
	}
	
	/**
	 * 向量与某一向量相加，注意此方法会改变原向量
	 * 
	 * @param other 另一向量
	 * @return 相加后的向量
	 */
	public Vector2DF add(Vector2DF other){
		x += other.getX();
		y += other.getY();
		return this;
	}
	
	/**
	 * 两个向量相减
	 * 
	 * @param lVector 被减向量
	 * @param rVector 减向量
	 * @return 两向量之差
	 */
	public static Vector2DF subtract(Vector2DF lVector, Vector2DF rVector){
		return new Vector2DF(lVector.x - rVector.x, lVector.y - rVector.y);
	}
	
	/**
	 * 获得两向量之间的距离
	 * 
	 * @param lhs 向量1
	 * @param rhs 向量2
	 * @return 两向量之间的距离
	 */
	public static float getDistance(Vector2DF lhs, Vector2DF rhs){
		return Vector2DF.subtract(lhs, rhs).getLength();
	}
	
	/**
	 * 求两向量间的有向角，正数表示逆时针方向(数学坐标系下)
	 * 
	 * @param lVector 向量1
	 * @param rVector 向量2
	 * @return 两向量间的角，单位：弧度
	 */
	public static float getSignedAngleBetween(Vector2DF lVector, 
			Vector2DF rVector){
		Vector2DF uLVector = getNormalized(lVector);
		Vector2DF uRVector = getNormalized(rVector);
		double angle = Math.atan2(uRVector.y, uRVector.x) 
				- Math.atan2(uLVector.y, uLVector.x);
		// The difference of two directions lies in (-2pi, 2pi); it is brought into (-pi, pi].
		if (angle > Math.PI) {
			angle -= 2 * Math.PI;
		} else if (angle <= -Math.PI) {
			angle += 2 * Math.PI;
		}
		return (float) angle;
	}
    
	/**
     * 求向量的单位向量
     * 
     * @param vector 某一向量
     * @return 与该向量同方向的单位向量
     */
    public static Vector2DF getNormalized(Vector2DF vector){
    	float length = vector.getLength();
    	if(length == 0.0f){
    		return new Vector2DF();
    	}
		return new Vector2DF(vector.x / length, vector.y / length); 
    }
    
    @Override
    public String toString(){
    	return String.format(Locale.getDefault(), 
    			"Vector2DF (%.4f, %.4f)", x, y);
    }
}
