/*
 * Stand-in for the app's back end (the servers behind BsHttpUrls and WskHttpUrls): one route's work.
 */
package backend;

public interface Handler {

	/** Answers one request; may throw Resp.NoSession (answered with 302) or any exception (500). */
	Resp handle(Req req) throws Exception;
}
