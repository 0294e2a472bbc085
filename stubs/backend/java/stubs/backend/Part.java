package stubs.backend;

/**
 * The endpoints of one part of the app's jobs, served by the backend stand-in from a file of their own. A part
 * is created by {@link Backend} with the backend it belongs to, keeps its own data in memory, and has operator
 * calls for what only the server's side makes.
 */
public interface Part {

    /**
     * @param request the request, its endpoint key the last segment of its path
     * @return the answer, or null when this part does not serve the endpoint
     */
    Backend.Reply handle(Backend.Request request);
}
