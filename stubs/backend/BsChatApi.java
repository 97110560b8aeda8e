/*
 * Stand-in for the app's back end (the servers behind BsHttpUrls and WskHttpUrls): the chat server on portal.example:10003 (/api/...): sessions, private and group messages, groups and their members and settings.
 */
package backend;

public class BsChatApi {

	public static void routes(BackEnd be) {
	}
}
