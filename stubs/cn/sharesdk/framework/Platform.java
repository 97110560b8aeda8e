/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (outside service; no registry serves the
 * SDK). A share target, known by its name.
 */
package cn.sharesdk.framework;

public class Platform {

	private String name;

	/**
	 * Takes any name here; ShareSDK's Platform is abstract and gets its name from getName().
	 */
	public Platform(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
