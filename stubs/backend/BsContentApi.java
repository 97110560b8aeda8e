/*
 * Stand-in for the app's back end (the servers behind BsHttpUrls and WskHttpUrls): news, activities (actions), dynamics and supply/demand needs, with their comments, praises, collects and readers.
 */
package backend;

public class BsContentApi {

	public static void routes(BackEnd be) {
	}
}
