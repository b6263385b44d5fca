package com.ellaza.navi;

/** A route of the navigation side, handed in by the library's caller. */
public interface RouteBase
{
	/** The native route that the engine draws. */
	long getRouteBase();
}
