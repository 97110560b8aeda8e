/*
 * Stand-in for the app's back end (the servers behind BsHttpUrls and WskHttpUrls): the customer-service server support.example:2088 (/wsk/...) and its socket.io endpoint on :2081: talks, customers, work orders, tags, knowledge base.
 */
package backend;

public class WskApi {

	public static void routes(BackEnd be) {
	}
}
