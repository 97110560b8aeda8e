/*
 * Stand-in for the app's back end (the servers behind BsHttpUrls and WskHttpUrls): associations (teams): search, detail, create, follow, join and approval, members, roles and admins, fees, search settings, approvals of group chats and activities.
 */
package backend;

public class BsAssociationApi {

	public static void routes(BackEnd be) {
	}
}
