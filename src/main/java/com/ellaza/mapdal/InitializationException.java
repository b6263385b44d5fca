package com.ellaza.mapdal;

/** Thrown when a map object is made before NativeEnv.init. */
public class InitializationException extends Exception
{
	/**
	 * A checked exception, so code that makes map objects has to handle it.
	 */
	public InitializationException(String message)
	{
		super(message);
	}
}
